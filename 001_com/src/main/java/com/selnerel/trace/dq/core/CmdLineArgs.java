/*
 * Collects the tool's options from the command line and from an optional configuration file, and
 * holds them in static state. The public parseArgs resets the flags and cleans and validates the
 * command-line tokens into clArgs. It then picks a configuration file and reads its
 * whitespace-separated tokens into cfgArgs. The private parseArgs turns those tokens into static
 * flags and sets up DeviceConfiguration, MemoryManager, BinaryUtilitiesManager and CpuTrace. Every
 * lookup searches clArgs first and falls back to cfgArgs, so the command line wins. The accessors
 * need a prior parseArgs call, because both lists are null until then.
 */
package com.selnerel.trace.dq.core;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.trace.dq.util.binutil.BinaryUtilitiesManager;
import com.selnerel.trace.dq.util.mem.MemoryManager;
import com.selnerel.trace.dq.util.mem.MemorySourceCmdLine;
import com.selnerel.trace.dq.validate.CpuTrace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CmdLineArgs {

    /**
     * Option names accepted without a value pattern; getCleanedArgs and validateArgs test tokens
     * against these through validOptionsMap, which holds each name with and without a leading
     * hyphen.
     */
    static private final String[] VALID_OPTIONS = new String[] { "cfg", "nocfg", "idle", "mdi", "probe", "dev", "asid", "mmid", "showasid", "showmmid", "respasid", "respmmid", "noidle", "all",
            "first", "last", "memelf", "stat", "debug", "help", "h", "?", "fr", "binutil", "olpath", "op", "tm", "raw", "raw2", "raw3", "cm", "mrange", "sym", "dasm", "src", "info", "buff", "nots",
            "test", "nosync", "mdi", "so", "memonly", "file", "trace", "mem", "auto", "hdiport", "debuginfo", "allmem", "coe", "notcf", "of", "vers", "port", "nooutput", "notext", "maxwords", "nointr",
            "skipbl", "system1", "system2", "align", "prestart", "profile", "tmfmt", "tmval", "hack", "showtm", "swap64", "dasmgnu", "vat", "cputrace", "validate", "memory", "skipelfs", "notraceat",
            "ignoreopcodes", "targetconfig", "showtmoframenum", "outbin", "forcesrc", "ftc", "fvp", "showrtl", "dont-verify-data", "outbinfile", "fail-on-tcf-errors", "buildinfo", "oldtm" };

    /**
     * Valid options that getDocumentedOptions leaves out; every entry must also be in
     * VALID_OPTIONS or removing it has no effect.
     */
    static private final String[] UNDOCUMENTED_OPTIONS = new String[] { "of", "help", "h", "?", "hack", "nooutput", "test", "maxwords", "file", "auto", "debuginfo", "debug", "hdiport", "memonly", "stat",
            "idle", "trace", "swap64", "cputrace", "validate", "memory", "skipelfs", "notraceat", "ignoreopcodes", "targetconfig", "tmval", "outbin", "showrtl", "dont-verify-data", "forcesrc", "fvp",
            "outbinfile", "buildinfo", "probe", "port", "dev" };

    /**
     * Builds a fresh set on each call, the valid options minus the undocumented ones, so callers
     * may change the result freely.
     */
    public static Set<String> getDocumentedOptions() {
        Set<String> options = new HashSet<String>(Arrays.asList(VALID_OPTIONS));
        options.removeAll(Arrays.asList(UNDOCUMENTED_OPTIONS));
        return options;
    }

    /**
     * Cleaned command-line tokens, searched before cfgArgs by every lookup helper.
     */
    private static ArrayList<String> clArgs;
    /**
     * Tokens read from the configuration file; the validate path of the private parseArgs may
     * append asid or mmid here.
     */
    private static ArrayList<String> cfgArgs;
    public static boolean isTerse;
    /**
     * Replaced by the value of a tmfmt= token when one is given; init restores this default.
     */
    public static String terseIncludes = "lmrd";
    public static int hack = 0;
    public static boolean showTf = false;
    public static boolean isSwapRaw32 = false;
    /**
     * Path of the configuration file last read by readCfgFileArguments, or empty after init.
     */
    static String configFileName = "";
    public static int debugLevel = 0;
    public static boolean tmValues = false;

    /**
     * Runs first in each public parseArgs call, so flags from an earlier parse do not leak into
     * the next one; clearing cfgFile keeps the debug report from naming a stale file.
     */
    private static void init() {
        hack = 0;
        showTf = false;
        isSwapRaw32 = false;
        configFileName = "";
        terseIncludes = "lmrd";
        debugLevel = 0;
        isTerse = true;
        tmValues = false;
        skipElfFiles = false;
        isShowTmoModeFrame = false;
        cfgFile = null;
    }

    /**
     * Accepts a plain decimal long, or any token containing x, whose text from index 2 on is read
     * as hex: "0x1F" and "42" give true, "fr" gives false. Any parse or substring failure is
     * caught and yields false.
     */
    private static boolean isNumber(String text) {
        try {
            if (text.contains("x")) {
                Long.parseLong(text.substring(2), 16);
            } else {
                Long.parseLong(text);
            }
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Returns a new list holding the command-line tokens followed by the config tokens, so the
     * caller cannot change the stored lists through it.
     */
    public static ArrayList<String> getArgList() {
        ArrayList<String> tmp = new ArrayList<String>(clArgs);
        tmp.addAll(cfgArgs);
        return tmp;
    }

    /**
     * Verbatim echo of the configuration file, each line indented by three spaces, for the debug
     * report; traceDqFileUsesAsid appends its note here too.
     */
    private static StringBuilder configFileContent;

    /**
     * Returns an empty array when -nocfg is present in either list or the file does not exist.
     * Otherwise lines are trimmed, full-line and trailing # comments dropped, and the rest split
     * on whitespace: "  -src 0 1  # cores" gives "-src", "0", "1".
     */
    private static String[] readCfgFileArguments(Path p) {
        ArrayList<String> result = new ArrayList<String>();
        configFileContent = new StringBuilder();
        if (!argIsPresent("nocfg") && Files.exists(p)) {
            try {
                configFileName = p.toString();
                String line = null;
                BufferedReader reader = new BufferedReader(new FileReader(p.toFile()));
                while ((line = reader.readLine()) != null) {
                    // Echoing happens before the blank and comment check, so the report shows the
                    // file exactly as written.
                    configFileContent.append("   ");
                    configFileContent.append(line);
                    configFileContent.append("\n");
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    // Check for comment #
                    int c = line.indexOf("#");
                    if (c > -1) {
                        line = line.substring(0, c);
                    }
                    String[] parts = line.split("\\s+");
                    for (int i = 0; i < parts.length; ++i) {
                        result.add(parts[i]);
                    }
                }
                reader.close();
            } catch (IOException e) {
                // On a read failure the stack trace is printed and the tokens gathered so far are
                // still returned.
                e.printStackTrace();
            }
            return result.toArray(new String[result.size()]);
        }
        return new String[0];
    }

    /**
     * Reads only the first line of root/trace.dq and returns true when it contains use_asid in any
     * case, adding a note to configFileContent. That builder must already exist, which the callers
     * ensure by reading the config file first.
     */
    private static boolean traceDqFileUsesAsid(String root) {
        BufferedReader reader = null;
        try {
            Path traceDq = Paths.get(root, "trace.dq");
            if (Files.exists(traceDq)) {
                try {
                    String line = null;
                    reader = new BufferedReader(new FileReader(traceDq.toFile()));
                    if ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (line != null && line.toLowerCase().contains("use_asid")) {
                            configFileContent.append("   ");
                            configFileContent.append("asid (extracted from found trace.dq file)");
                            configFileContent.append("\n");
                            return true;
                        }
                    }
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Order matters: the command line is cleaned and validated before any configuration file is
     * read, so -nocfg, -cfg and -olpath are visible when the file is chosen. With no arguments at
     * all, dq.cfg in the working directory is required. An explicit -cfg comes next, and otherwise
     * dq.cfg in the offline directory is used when one is given. Throws on any invalid token or a
     * missing required file; prelim is passed on to the private parseArgs.
     */
    public static void parseArgs(String[] cmdLineArgs, boolean prelim) throws Exception {
        init();
        cfgArgs = new ArrayList<String>();
        clArgs = getCleanedArgs(cmdLineArgs, false); // First validate command line arguments
        validateArgs(clArgs);
        if (cmdLineArgs.length == 0) {
            cfgFile = Paths.get(".", "dq.cfg"); // Check for dq.cfg file in directory
            if (!Files.exists(cfgFile)) {
                StringBuilder errors = new StringBuilder();
                errors.append("No command line parameters specified and no 'dq.cfg' file found.\n");
                errors.append("Use -help to print command line help information.\n");
                throw new Exception(errors.toString());
            } else {
                // Java evaluates arguments left to right, so the file is read, and
                // configFileContent recreated, before traceDqFileUsesAsid appends its note.
                cfgArgs = getCleanedArgs(readCfgFileArguments(cfgFile), traceDqFileUsesAsid(".")); // Now read in arguments from "dq.cfg"
            }
        }
        // argIsPresent also searches cfgArgs, so a cfg token inside a dq.cfg loaded just above
        // also selects this branch.
        if (argIsPresent("cfg")) {// If -cfg parameter, use that parameter first
            String op = getOfflineFilePath();
            if (op != null)
                validateOfflinePath();
            cfgFile = null;
            // A relative -cfg path is resolved against the offline directory: op "/runs/a" with
            // cfg "my.cfg" gives /runs/a/my.cfg. Path.resolve returns an absolute cfg path
            // unchanged.
            cfgFile = Paths.get(getArgument("cfg"));
            if (op != null && !op.isEmpty())
                cfgFile = Paths.get(op).resolve(cfgFile);
            if (!Files.exists(cfgFile)) {
                throw new Exception("Specified configuration file not found: " + cfgFile.toString());
            } else {
                // The && short-circuit means trace.dq is consulted only when an offline path
                // exists.
                cfgArgs = getCleanedArgs(readCfgFileArguments(cfgFile), op != null && traceDqFileUsesAsid(op));
            }
        } else {
            String op = getOfflineFilePath(); // Use the offline path directory for the config file
            if (op != null && !op.isEmpty()) {
                validateOfflinePath();
                cfgFile = Paths.get(op, "dq.cfg");
                // readCfgFileArguments returns no tokens when this dq.cfg is absent, so a missing
                // file here is not an error.
                cfgArgs = getCleanedArgs(readCfgFileArguments(cfgFile), traceDqFileUsesAsid(op));
            }
        }
        // Set only after the config tokens are loaded, so a -debug in the configuration file takes
        // effect.
        setDebugLevel();
        MipsDequeEngine.debug(1, "Setting debugging level to " + debugLevel);
        validateArgs(cfgArgs);
        MipsDequeEngine.debug(2, "Command Line Parameters:");
        MipsDequeEngine.debug(2, "   " + clArgString());
        MipsDequeEngine.debug(2, "");
        // This refers to the static field cfgFile, which the blocks above assign and init()
        // clears between calls.
        if (cfgFile != null && Files.isRegularFile(cfgFile)) {
            MipsDequeEngine.debug(1, "Using dq configuration file: " + cfgFile.toString());
            String tmp = getConfigFileContents();
            if (tmp.length() > 0) {
                MipsDequeEngine.debug(2, "Configuration file contents:");
                MipsDequeEngine.debug(2, getConfigFileContents());
            } else {
                MipsDequeEngine.debug(2, "No configuration file content found");
            }
            MipsDequeEngine.debug(2, "");
        } else {
            MipsDequeEngine.debug(2, "No Configuration File Found");
        }
        parseArgs(prelim);
    }

    /**
     * The configuration file picked by the latest public parseArgs; null when none was chosen.
     */
    private static Path cfgFile = null;
    static ArrayList<String> validOptionsMap = new ArrayList<String>();

    static {
        for (int opt = 0; opt < VALID_OPTIONS.length; ++opt) {
            validOptionsMap.add(VALID_OPTIONS[opt]);
            validOptionsMap.add("-" + VALID_OPTIONS[opt]);
        }
    }

    /**
     * Strips one leading hyphen and drops tokens that become empty, such as a lone "-". Option
     * names match case-sensitively, and other tokens such as paths and values are kept as typed.
     * Example: {"-src", "0", "-"} gives ["src", "0"], and "asid" is appended once when bUseAsid is
     * true.
     */
    public static ArrayList<String> getCleanedArgs(String[] dirtyArgs, boolean bUseAsid) {
        ArrayList<String> cleanArgs = new ArrayList<String>();
        for (String tmp : dirtyArgs) {
            String arg = tmp;
            if (tmp.startsWith("-")) {
                arg = tmp.substring(1);
            }
            if (arg.isEmpty()) {
                continue;
            }
            if (validOptionsMap.contains(arg)) {
                cleanArgs.add(arg.toLowerCase());
            } else {
                cleanArgs.add(arg);
            }

        }
        if (bUseAsid && !cleanArgs.contains("asid"))
            cleanArgs.add("asid");
        return cleanArgs;
    }

    /**
     * Number tokens and the token after of or binutil skip the name check. Any other token must be
     * an option name or look like a file, range, path or key=value setting, such as "100..200",
     * "my.cfg" or "vat=a"; anything else, like "foo", throws.
     */
    public static void validateArgs(ArrayList<String> argList) throws Exception {
        for (int i = 0; i < argList.size(); ++i) {
            String argi = argList.get(i);
            if (isNumber(argi)) {
                continue;
            } else if (argi.contentEquals("of")) {
                ++i;
                continue;
            } else if (argi.contentEquals("binutil")) {
                // binutil needs a following value that is not itself an option: "-binutil -sym"
                // throws.
                if ((i == argList.size() - 1) || validOptionsMap.contains(argList.get(i + 1))) {
                    throw new Exception("Invalid Argument: '" + argi + "' requires additional parameter.");
                }
                ++i;
                continue;
            } else if (validOptionsMap.contains(argi) ||
                argi.endsWith("rtd") ||
                argi.endsWith(".mem") ||
                argi.endsWith(".rtt") ||
                argi.endsWith(".tcf") ||
                argi.endsWith(".elf") ||
                argi.contains("..") ||
                argi.contains(File.separator) ||
                argi.contains(":") ||
                argi.contains("/") ||
                argi.contains("|") ||
                argi.contains("+") ||
                argi.endsWith(".cfg") ||
                argi.contentEquals(".") ||
                argi.contains("=")) {
            } else {
                throw new Exception("Invalid Argument: " + argi + ".");
            }
        }
    }

    /**
     * Set from -skipelfs only on the validate path; when true, getCommandLineElfFiles returns an
     * empty list.
     */
    public static boolean skipElfFiles = false;

    /**
     * DeviceConfiguration is reset and the binary-utility caches and memory sources cleared before
     * the vat=, memory= and targetconfig: tokens are applied, so repeated parses rebuild rather
     * than stack these entries. A preliminary pass leaves the CpuTrace settings untouched.
     */
    private static void parseArgs(boolean prelim) throws Exception {

        DeviceConfiguration.reset();
        if (argIsPresent("oldtm")) {
            isTerse = false;
        }

        String tmp = xGetParam("tmfmt=");
        if (tmp != null && !tmp.isEmpty()) {
            terseIncludes = tmp;
        }

        if (argIsPresent("hack")) {
            // getIntArgument gives -1, with a console message, when the value after -hack is
            // missing or not an integer.
            hack = getIntArgument("hack");
        }

        if (argIsPresent("showtm")) {
            showTf = true;
        }

        if (argIsPresent("swap64")) {
            isSwapRaw32 = true;
        }

        if (argIsPresent("showtmoframenum")) {
            isShowTmoModeFrame = true;
        }

        // Assigned on every call, so -tmval has to be present on each parse for tmValues to stay
        // true.
        tmValues = argIsPresent("tmval");

        BinaryUtilitiesManager.getInstance().clearAllCaches();
        MemoryManager.getInstance().deleteAllMemorySources();

        parseVatEntries();
        parseMemoryEntries();
        parseTcEntries();

        if (!prelim) {
            CpuTrace.reset();
            CpuTrace.setNoTraceAt(null, 0);
            CpuTrace.setIgnoreOpcodes(null);
        }

        // Only a full parse with both -validate and -dasm sets up CpuTrace, using the first entry
        // of getSourceList as the core, or 0 when the list is empty.
        if (!prelim && argIsPresent("validate") && CmdLineArgs.argIsPresent("dasm")) {
            int src = 0;
            ArrayList<Integer> sl = getSourceList();
            if (sl != null && !sl.isEmpty()) {
                src = sl.get(0);
            }
            CpuTrace.setNoTraceAt(CmdLineArgs.xGetParam("notraceat="), src);
            CpuTrace.setIgnoreOpcodes(CmdLineArgs.xGetParam("ignoreopcodes="));
            CpuTrace.verifyData = !CmdLineArgs.argIsPresent("dont-verify-data");
            CpuTrace.showRtl = CmdLineArgs.argIsPresent("showrtl");

            // Needs an offline path from -olpath or -op. Its last directory name is checked for
            // mmid and asid, so "/runs/test_asid" appends asid to cfgArgs and resolveASID then
            // returns true.
            Path olpath = Paths.get(CmdLineArgs.getOfflineFilePath());
            String dir = olpath.getFileName().toString().toLowerCase();
            if (dir.contains("mmid")) {
                CmdLineArgs.cfgArgs.add("mmid");
            }
            if (dir.contains("asid")) {
                CmdLineArgs.cfgArgs.add("asid");
            }

            tmp = CmdLineArgs.xGetParam("cputrace=");
            if (tmp.isEmpty()) {
                // Without cputrace=, the file name comes from the core: src 2 gives
                // "rtl_css0_cpu2.trace", resolved inside the offline directory.
                tmp = "rtl_css0_cpu" + Integer.toString(src) + ".trace";
            }
            Path p = olpath.resolve(tmp);
            CpuTrace t = new CpuTrace(p);
            // The same CpuTrace object is registered with both managers; MemoryManager keys it by
            // the trace file path.
            BinaryUtilitiesManager.getInstance().createTarget(t);
            MemoryManager.getInstance().createTarget(p.toString(), t);
            skipElfFiles = CmdLineArgs.argIsPresent("skipelfs");
        }
    }

    /**
     * Each vat= token from either list, command line first, is split on commas, and each piece is
     * passed to MemoryManager in order: "vat=a,b" adds "a" then "b".
     */
    private static void parseVatEntries() throws Exception {
        ArrayList<ArgLocation> vats = xGetArgLocations("vat=");
        for (ArgLocation v : vats) {
            String[] entries = v.getParam().split(",");
            for (String entry : entries) {
                MemoryManager.getInstance().addVatEntry(entry);
            }
        }
    }

    /**
     * The prefix ends in ':' rather than '='; xGetArgLocations passes that last character on to
     * ArgLocation, and validateArgs accepts such tokens because they contain ':'.
     */
    private static void parseTcEntries() throws Exception {
        ArrayList<ArgLocation> locs = xGetArgLocations("targetconfig:");
        for (ArgLocation l : locs) {
            String entry = l.getParam();
            DeviceConfiguration.addTcOverride(entry);
        }
    }

    /**
     * All memory= tokens feed one MemorySourceCmdLine, which is registered once with both managers
     * under the name "-memory parameter"; nothing is created when there are none.
     */
    private static void parseMemoryEntries() throws Exception {
        ArrayList<ArgLocation> locs = xGetArgLocations("memory=");
        if (locs.isEmpty()) {
            return;
        }

        MemorySourceCmdLine memsrc = new MemorySourceCmdLine();

        for (ArgLocation l : locs) {
            memsrc.add(l.getParam());
        }
        BinaryUtilitiesManager.getInstance().createTarget(memsrc);
        MemoryManager.getInstance().createTarget("-memory parameter", memsrc);
    }

    /**
     * A bare -debug, one followed by no token, or one followed by a non-integer gives level 1:
     * "-debug 3" gives 3, "-debug sym" gives 1.
     */
    private static void setDebugLevel() {
        debugLevel = 0;
        if (argIsPresent("debug")) {
            debugLevel = getIntArgument("debug", 1);
        }
    }

    public static boolean isAlign() {
        return argIsPresent("align");
    }

    public static boolean isDebugInfo() {
        return argIsPresent("debuginfo");
    }

    /**
     * Any of the three raw variants selects raw output.
     */
    public static boolean outputRAWFormat() {
        return argIsPresent("raw") || argIsPresent("raw2") || argIsPresent("raw3");
    }

    public static boolean outputMDIFormat() {
        return argIsPresent("mdi");
    }

    public static boolean resolveSymbols() {
        return argIsPresent("sym");
    }

    public static boolean resolveDasm() {
        return argIsPresent("dasm");
    }

    public static boolean filterIdle() {
        return argIsPresent("noidle");
    }

    public static boolean decodeAll() {
        return argIsPresent("all");
    }

    public static boolean continueOnError() {
        return argIsPresent("coe");
    }

    public static boolean formatTM() {
        return argIsPresent("tm");
    }

    public static boolean info() {
        return argIsPresent("info");
    }

    public static boolean buff() {
        return argIsPresent("buff");
    }

    public static boolean fetchCmTrace() {
        return argIsPresent("cm");
    }

    public static boolean filterTimeStamps() {
        return argIsPresent("nots");
    }

    public static boolean filterIpcSyncs() {
        return argIsPresent("nosync");
    }

    public static boolean noTcfGeneration() {
        return argIsPresent("notcf");
    }

    public static boolean outputToFile() {
        return argIsPresent("of");
    }

    public static boolean includeAllMemFiles() {
        return argIsPresent("allmem");
    }

    /**
     * Matches by file-name suffix through xGetFileByExtension, so the first readable token ending
     * in .mem wins.
     */
    public static File getMemImgFile() {
        return xGetFileByExtension(".mem");
    }

    public static File getTraceDataFile() {
        // The suffix has no dot, so any readable token ending in rtd matches.
        return xGetFileByExtension("rtd");
    }

    public static File getTimeStampFile() {
        return xGetFileByExtension("rtt");
    }

    public static boolean isProfile() {
        return argIsPresent("profile");
    }

    public static boolean statusOnly() {
        return argIsPresent("stat");
    }

    /**
     * Returns -1 when -maxwords is absent.
     */
    public static int getMaxWords() {
        return getIntArgument("maxwords");
    }

    /**
     * system1 and system2 add 12 and 13 first. The tokens after src are then read in the list
     * where src was found: "cm" adds 15 and numbers 0 to 15 are added, until the first other token
     * stops the scan. "-src 1 0x3 cm fr" gives [1, 3, 15]. With src present but nothing collected,
     * [0] is returned; without src, only the system entries are returned, possibly none.
     */
    public static ArrayList<Integer> getSourceList() {
        ArrayList<Integer> retList = new ArrayList<Integer>();

        if (argIsPresent("system1")) {
            retList.add(12);
        }
        if (argIsPresent("system2")) {
            retList.add(13);
        }

        ArgLocation srcIndex = xGetArgIndex("src");
        if (srcIndex.index > -1) {
            for (int i = srcIndex.index + 1; i < srcIndex.list.size(); ++i) {
                if (srcIndex.list.get(i).toLowerCase().contentEquals("cm")) {
                    retList.add(15);
                } else {
                    int val = extractCoreNum(srcIndex.list.get(i));
                    if (val > -1) {
                        retList.add(val);
                    } else {
                        break;
                    }
                }
            }
            if (retList.isEmpty()) {
                retList.add(0);
            }
            return retList;
        } else {
            return retList;
        }

    }

    public static boolean forceMemElf() {
        return argIsPresent("memelf");
    }

    /**
     * Works on the raw argument array, so it can run before parseArgs; it strips one hyphen and
     * matches help, h or ? exactly and case-sensitively.
     */
    public static boolean requestingHelp(String[] list) {
        for (String s : list) {
            String tmp = s;
            if (tmp.startsWith("-")) // Strip a leading hyphen
            {
                tmp = tmp.substring(1);
            }
            if (tmp.contentEquals("help")) {
                return true;
            }
            if (tmp.contentEquals("h")) {
                return true;
            }
            if (tmp.contentEquals("?")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like requestingHelp, it inspects raw arguments and needs no prior parse.
     */
    public static boolean requestingBuildInfo(String[] list) {
        for (String s : list) {
            String tmp = s;
            if (tmp.startsWith("-")) // Strip a leading hyphen
            {
                tmp = tmp.substring(1);
            }
            if (tmp.contentEquals("buildinfo")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any raw argument, after one hyphen is stripped, equals one of keys exactly.
     */
    public static boolean requestingMoreHelp(String[] keys, String[] list) {
        for (String s : list) {
            String tmp = s;
            if (tmp.startsWith("-")) // Strip a leading hyphen
            {
                tmp = tmp.substring(1);
            }
            for (String k : keys) {
                if (tmp.contentEquals(k)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for missing paths and for directories, so callers only get regular files.
     */
    private static File getExistingFile(String name) {
        File f = new File(name);
        if (f.exists() && f.isFile()) {
            return f;
        }
        return null;
    }

    public static File getConfigFile() {
        return xGetFileByExtension(".tcf");
    }

    /**
     * Reads the first four bytes and compares them with the ELF magic 0x7f 'E' 'L' 'F'. A file
     * shorter than four bytes leaves zeros in the buffer and fails the check, and read errors give
     * false.
     */
    public static boolean isElfFile(File candidate) {
        try {
            if (!candidate.exists() && !candidate.isFile()) {
                return false;
            }
            FileInputStream is = new FileInputStream(candidate);
            byte[] magic = new byte[4];
            is.read(magic);
            is.close();
            if (magic[0] != 0x7f || magic[1] != 'E' || magic[2] != 'L' || magic[3] != 'F') {
                return false;
            }

            return true;

        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Command-line tokens win; the config tokens are searched only when none of them names an ELF
     * file.
     */
    public static File getElfFile() {
        File elfFile = xGetElfFile(clArgs);
        if (elfFile == null) {
            elfFile = xGetElfFile(cfgArgs);
        }
        return elfFile;
    }

    /**
     * Takes the token after fr, or else the first command-line token containing "..". start..end,
     * start..+count and an open start.. or lone start are accepted, with fractional frames
     * allowed. The end is made exclusive by adding one, and both ends are scaled by
     * MipsDequeEngine.frameMultiplier. Any parse failure returns null.
     */
    public static FrameRange getFrameRange() {
        ArgLocation loc = xGetArgIndex("fr");
        int i = loc.index;
        if (i == -1) { // Scan for a frame range containing ".."
            for (i = 0; i < clArgs.size(); ++i) {
                if (clArgs.get(i).contains("..")) {
                    loc = new ArgLocation(clArgs, i);
                    break;
                }
            }
            if (i == clArgs.size()) {
                return null; // Could not find range.
            }
        } else { // Get index of frame range
            ++i;
        }
        String[] parts = loc.list.get(i).split("\\.\\.");
        try {
            double startFrame = 0;
            double endFrame = 0;
            startFrame = Double.parseDouble(parts[0]);

            if (parts.length == 1 || loc.list.get(i).endsWith("..")) {
                endFrame = -1;
            }

            else if (parts[1].startsWith("+")) {
                endFrame = startFrame + Double.parseDouble(parts[1].substring(1));
            } else {
                endFrame = Double.parseDouble(parts[1]);

            }
            // Examples before scaling: "10..20" gives end 21, "5..+3" gives end 9, and an open end
            // of -1 becomes 0.
            ++endFrame;
            return new FrameRange((long) (startFrame * MipsDequeEngine.frameMultiplier), (long) (endFrame * MipsDequeEngine.frameMultiplier));
        } catch (Exception ex) {
        }
        return null;
    }

    public static boolean memRange() {
        return argIsPresent("mrange");
    }

    /**
     * Exact match against the cleaned tokens of either list; prefixed settings such as tmfmt=lm
     * need xGetParam instead.
     */
    public static boolean argIsPresent(String testArg) {
        ArgLocation loc = xGetArgIndex(testArg);
        return loc.index != -1;
    }

    /**
     * An absent or invalid -vers gives -1 from getIntArgument, which is raised to 0.
     */
    public static int getTcfVersion() {
        return Math.max(0, getIntArgument("vers"));
    }

    /**
     * First tries the spaced form "ftc 3"; if that gives -1, it tries the joined form, where token
     * "ftc3" yields 3. "ftc=3" leaves "=3", which fails to parse and gives -1.
     */
    private static int getFilterTc(String param) {
        int tc = getIntArgument(param);
        if (tc == -1) {
            String p = xGetParam(param);
            if (p == null || p.isEmpty()) {
                return -1;
            }
            try {
                tc = Integer.parseInt(p);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return tc;
    }

    /**
     * ftc takes precedence; fvp is consulted only when ftc yields -1.
     */
    public static int getFilterTc() {
        int tc = getFilterTc("ftc");
        if (tc == -1 ) {
            tc = getFilterTc("fvp");
        }
        return tc;
    }

    public static boolean resolveASID() {
        return argIsPresent("asid") || argIsPresent("mmid");
    }

    public static boolean formatForTest() {
        return argIsPresent("test");
    }

    public static boolean noInterrupt() {
        return argIsPresent("nointr");
    }

    /**
     * Throws unless the offline path names an existing directory.
     */
    public static void validateOfflinePath() throws Exception {
        String s = getOfflineFilePath();
        if (Files.isDirectory(Paths.get(s))) {

        } else {
            throw new Exception("Specified offline path directory does not exist: " + s);
        }
    }

    /**
     * The value after olpath is preferred over the one after op; null when neither is given or has
     * a following token.
     */
    public static String getOfflineFilePath() {
        String s = getArgument("olpath");
        if (s == null) {
            s = getArgument("op");
        }
        return s;
    }

    public static String getOutputFilePath() {
        return getArgument("of");
    }

    public static int getLastNFrames() {
        return Math.max(0, getIntArgument("last"));
    }

    public static int getFirstNFrames() {
        return Math.max(0, getIntArgument("first"));
    }

    /**
     * Returns a comma unless csv is present, in which case the token after it is used, or null
     * when csv is the last token.
     */
    public static String getCsvDelimiter() {
        if (!argIsPresent("csv")) {
            return ",";
        }
        return getArgument("csv");
    }

    /**
     * Returns {directory ending in a separator, file name or null}, or an empty array without
     * -binutil. "/opt/tools" as a directory gives {"/opt/tools/", null}, "/opt/tools/objdump"
     * gives {"/opt/tools/", "objdump"}, and a bare "objdump" gives {"", "objdump"}. validateArgs
     * makes sure a value follows binutil after a successful parse.
     */
    public static String[] getBinUtilPath() {
        String[] result = new String[2];
        if (argIsPresent("binutil")) {
            String path = getArgument("binutil");
            if (Files.isDirectory(Paths.get(path))) { // Path is a directory
                if ((path).endsWith(File.separator)) { // Path ends with /
                    result[0] = path;
                    result[1] = null;
                } else { // Path doesn't end with /
                    result[0] = path + File.separator;
                    result[1] = null;
                }
            } else { // Path is not a directory, but could be a file with a relative pathname
                Path part;
                part = Paths.get(path);
                if (part != null) {
                    Path parent = part.getParent();
                    if (parent != null) {
                        result[0] = parent.toString() + File.separator;
                        Path fn = part.getFileName();
                        if (fn != null) {
                            result[1] = fn.toString();
                        }
                    } else {
                        result[0] = "";
                        Path fn = part.getFileName();
                        if (fn != null) {
                            result[1] = fn.toString();
                        }
                    }
                } else {
                    return new String[0];
                }
            }
            return result;
        } else {
            return new String[0];
        }
    }

    /**
     * Reads the token after trace, so -trace must be present with a value. A token containing
     * "all" gives (-1, -1), and "last N" gives (-1, N). Ranges follow getFrameRange without the +1
     * or scaling: "100..+50" gives (100, 150) and "100.." gives (100, -1).
     */
    public static FrameRange getSoFrameRange() {
        ArgLocation loc = xGetArgIndex("trace");
        int i = loc.index + 1;
        if (loc.list.get(i).contains("all")) {
            return new FrameRange(-1, -1);
        } else if (loc.list.get(i).contains("last")) {
            ++i;
            try {
                return new FrameRange(-1, (long) (Double.parseDouble(loc.list.get(i))));
            } catch (NumberFormatException e) {
                return null;
            }

        } else {
            String[] parts = loc.list.get(i).split("\\.\\.");
            try {
                double startFrame = 0;
                double endFrame = 0;
                startFrame = Double.parseDouble(parts[0]);

                if (parts.length == 1 || loc.list.get(i).endsWith("..")) {
                    endFrame = -1;
                }

                else if (parts[1].startsWith("+")) {
                    endFrame = startFrame + Double.parseDouble(parts[1].substring(1));
                } else {
                    endFrame = Double.parseDouble(parts[1]);

                }
                return new FrameRange((long) startFrame, (long) endFrame);
            } catch (Exception ex) {
            }
            return null;
        }
    }

    /**
     * Returns null when mem is absent. "mem auto" gives a single (0, 0) range. Otherwise each
     * following token containing ".." becomes one range; the list ends at the first token without
     * "..", and an empty list is possible. Any malformed range makes the whole result null.
     */
    public static ArrayList<AddressRange> getSoMemRange() {
        ArgLocation loc = xGetArgIndex("mem");
        if (loc.index != -1) {
            if (loc.index + 1 < loc.list.size()) {
                if (loc.list.get(loc.index + 1).toLowerCase().contentEquals("auto")) {
                    ArrayList<AddressRange> alist = new ArrayList<AddressRange>();
                    alist.add(new AddressRange(0, 0)); // End and Start == 0 means auto scan..
                    return alist;
                }
            }
        } else {
            return null;
        }

        for (int i = 0; i < loc.list.size(); ++i) {
            if (loc.list.get(i).contentEquals("mem") && loc.list.size() > i + 1) {
                if (loc.list.get(i + 1).contains("auto")) {
                    ArrayList<AddressRange> alist = new ArrayList<AddressRange>();
                    alist.add(new AddressRange(0, 0)); // End and Start == 0 means auto scan..
                    return alist;
                } else {
                    ArrayList<AddressRange> alist = new ArrayList<AddressRange>();
                    int j = 1;
                    while ((i + j) < loc.list.size() && loc.list.get(i + j).contains("..")) {
                        String[] parts = loc.list.get(i + j).split("\\.\\.");
                        try {
                            long startAddr = 0;
                            long endAddr = 0;

                            // Start Address
                            try {
                                // The start must carry a hex prefix: "0x80000000" parses from
                                // index 2, while a decimal start like "4096" is rejected and the
                                // whole call returns null.
                                if (parts[0].toLowerCase().contains("x")) {
                                    startAddr = Long.parseLong(parts[0].substring(2), 16);
                                } else {
                                    throw new NumberFormatException("Could not parse start address: " + parts[0]);
                                }
                            } catch (Exception ex) {
                                return null;
                            }

                            // End Address
                            if (parts[1].toLowerCase().startsWith("+0x")) {
                                try {
                                    endAddr = startAddr + Long.parseLong(parts[1].substring(3), 16);
                                } catch (NumberFormatException e) {
                                    throw e;
                                }
                            } else if (parts[1].toLowerCase().startsWith("+")) {
                                try {
                                    endAddr = startAddr + Long.parseLong(parts[1].substring(1), 10);
                                } catch (NumberFormatException e) {
                                    throw e;
                                }
                            } else if (parts[1].toLowerCase().contains("x")) {
                                endAddr = Long.parseLong(parts[1].substring(2), 16);
                            } else {
                                throw new NumberFormatException("Could not parse end address: " + parts[1]);
                            }

                            // Reversed bounds are swapped, so "0x2000..0x1000" yields (0x1000,
                            // 0x2000).
                            if (startAddr > endAddr) {
                                long tmp = startAddr;
                                startAddr = endAddr;
                                endAddr = tmp;
                            }

                            alist.add(new AddressRange(startAddr, endAddr));
                        } catch (Exception ex) {
                            return null;
                        }
                        ++j;
                    }
                    return alist;
                }
            }
        }
        return null;
    }

    public static String getSaveOfflinePathName() {
        return getArgument("file");
    }

    public static boolean isSaveOffline() {
        return argIsPresent("so");
    }

    public static boolean isSaveOfflineMemory() {
        return argIsPresent("memonly");
    }

    public static boolean isOutputBinary() {
        return argIsPresent("outbin");
    }

    public static boolean isOutputBinaryFile() {
        return argIsPresent("outbinfile");
    }

    /**
     * Sets one bit per core number from 0 to 15 found after src, scanning every following token
     * rather than stopping like getSourceList, so cm and non-numbers are ignored. "-src 0 2" gives
     * mask 5; with no cores it returns 0xffffff.
     */
    public static long getSoCoresMask() {
        long coreMask = 0;
        ArgLocation loc = xGetArgIndex("src");
        if (loc.index > -1) {
            for (int i = loc.index + 1; i < loc.list.size(); ++i) {
                int srcNum = extractCoreNum(loc.list.get(i));
                if (srcNum > -1) {
                    coreMask |= (1 << srcNum);
                }
            }
        }

        if (coreMask > 0) {
            return coreMask;
        }
        return 0xffffff;
    }

    /**
     * Tokens containing 0x or 0X are parsed as hex from index 2: "0xA" gives 10. Values outside 0
     * to 15 and unparseable text give -1.
     */
    private static int extractCoreNum(String arg) {
        int val = -1;
        try {
            if (arg.contains("0x") || arg.contains("0X")) {
                val = Integer.parseInt(arg.substring(2), 16);
            } else {
                val = Integer.parseInt(arg);
            }
        } catch (Exception ex) {
            return -1;
        }
        if ((val >= 0) & (val <= 15)) {
            return val;
        }
        return -1;
    }

    /**
     * Leaves out of and its following file name from the echoed command line used in the debug
     * report.
     */
    public static String clArgString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < clArgs.size(); ++i) {
            if (clArgs.get(i).equals("of")) {
                ++i;
            } else {
                sb.append(clArgs.get(i));
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Null until a configuration file has been read by readCfgFileArguments.
     */
    public static String getConfigFileContents() {
        if (configFileContent == null) {
            return null;
        } else {
            return configFileContent.toString();
        }
    }

    /**
     * Returns the token right after the first occurrence, from the same list where the option was
     * found, even if that token is another option name. Returns null when the option is absent or
     * is the last token.
     */
    public static String getArgument(String arg) {
        ArgLocation loc = xGetArgIndex(arg);
        if (loc.index != -1) { // Take the argument following the option
            if ((loc.index + 1 < loc.list.size())) {
                return loc.list.get(loc.index + 1);
            }
        }
        return null;
    }

    /**
     * An absent option silently gives -1. A present option without a value prints a message, and
     * Integer.parseInt(null) then throws NumberFormatException, so a second message is printed and
     * -1 is returned.
     */
    public static int getIntArgument(String arg) {
        String p = getArgument(arg);
        if (p == null) {
            if (!argIsPresent(arg)) {
                // Missing parameter is okay for this
                return -1;
            }
            ConsoleOut.println("Missing parameter for argument '" + arg + "'");
        }
        int val = -1;
        try {
            val = Integer.parseInt(p);
            return (val);
        } catch (NumberFormatException e) {
            ConsoleOut.println("Error trying to parse '" + p + "' argument for " + arg + ": " + e.getMessage());
        }
        return val;
    }

    /**
     * Absent, valueless or non-integer options all give def, with no console output.
     */
    public static int getIntArgument(String arg, int def) {
        String p = getArgument(arg);
        if (p == null) {
            return def;
        }
        int val = -1;
        try {
            val = Integer.parseInt(p);
            return (val);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int getPort() {
        return getIntArgument("port");
    }

    /**
     * Every token of both lists is tested by content through isElfFile, not by extension.
     * File.equals compares path strings, so "a.elf" and "./a.elf" would both be kept.
     */
    public static ArrayList<File> getCommandLineElfFiles() {
        ArrayList<File> elfs = new ArrayList<File>();

        if (skipElfFiles) {
            return elfs;
        }

        for (int i = 0; i < clArgs.size(); ++i) {
            File candidate = new File(clArgs.get(i));
            if (isElfFile(candidate) && !elfs.contains(candidate)) {
                elfs.add(candidate);
            }
        }
        for (int i = 0; i < cfgArgs.size(); ++i) {
            File candidate = new File(cfgArgs.get(i));
            if (isElfFile(candidate) && !elfs.contains(candidate)) {
                elfs.add(candidate);
            }
        }
        return elfs;
    }

    public static boolean isShowTmoModeFrame = false;

    // Returns 1 for the DA disassembler, 0 for the GNU disassembler
    public static int getDisassembler() {
        int dasm = 1; // Default to DA
        // A DQDASM environment value of da or gun, in any case, returns at once, overriding both
        // the system property and -dasmgnu.
        String envDasm = System.getenv("DQDASM");
        if (envDasm != null && !envDasm.isEmpty()) {
            if (envDasm.toLowerCase().equals("da")) {
                return 1;
            } else if (envDasm.toLowerCase().equals("gnu")) {
                return 0;
            }

        }
        // The property is matched case-sensitively, and -dasmgnu below still overrides it: with
        // DQDASM=da as a property and -dasmgnu, the result is 0.
        String propDasm = System.getProperty("DQDASM");
        if (propDasm != null) {
            if (propDasm.equals("da")) {
                dasm = 1;
            }
            if (propDasm.equals("gnu")) {
                dasm = 0;
            }
        }

        if (CmdLineArgs.argIsPresent("dasmgnu")) {
            dasm = 0;
        }

        return dasm;
    }

    /**
     * Exact first match; when there is none, the ArgLocation has a null list and index -1, so
     * callers must check index before touching list.
     */
    private static ArgLocation xxGetArgIndex(String arg, ArrayList<String> list) {
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).contentEquals(arg)) {
                return new ArgLocation(list, i);
            }
        }
        return new ArgLocation(null, -1);
    }

    /**
     * Collects every token starting with the prefix, handing ArgLocation the prefix's last
     * character, such as '=' or ':'.
     */
    private static ArrayList<ArgLocation> xGetArgLocations(String arg, ArrayList<String> list) {
        ArrayList<ArgLocation> result = new ArrayList<ArgLocation>();
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).startsWith(arg)) {
                result.add(new ArgLocation(list, i, arg.substring(arg.length() - 1)));
            }
        }
        return result;
    }

    /**
     * Command-line matches come before config matches, so entries are applied in that order.
     */
    private static ArrayList<ArgLocation> xGetArgLocations(String arg) {
        ArrayList<ArgLocation> result = new ArrayList<ArgLocation>();
        result.addAll(xGetArgLocations(arg, clArgs));
        result.addAll(xGetArgLocations(arg, cfgArgs));
        return result;
    }

    /**
     * cfgArgs is consulted only when the command line lacks the option, which gives the command
     * line precedence.
     */
    private static ArgLocation xGetArgIndex(String arg) {
        ArgLocation loc = xxGetArgIndex(arg, clArgs);
        if (loc.index == -1) {
            loc = xxGetArgIndex(arg, cfgArgs);
        }
        return loc;
    }

    /**
     * An absolute match is returned if readable; an unreadable absolute match ends the search of
     * this list with null. A relative name is resolved against the offline path, or the working
     * directory when none is set: olpath "/runs/a" and "t.rtd" give /runs/a/t.rtd, and an
     * unreadable relative match lets the scan continue.
     */
    private static File xxGetFileByExtension(String ext, ArrayList<String> list) {
        for (int i = 0; i < list.size(); ++i) {
            String fname = list.get(i);
            if (fname.endsWith(ext)) {
                Path p = Paths.get(fname);
                if (p.isAbsolute()) {
                    if (Files.isReadable(p)) { // Is full path readable?
                        return p.toFile();
                    }
                    // Non-readable absolute paths are not matches
                    return null;
                } else {
                    p = Paths.get(getOfflineFilePath() != null ? getOfflineFilePath() : "", fname);
                    if (Files.isReadable(p)) {
                        return p.toFile();
                    }
                }
            }
        }
        return null;
    }

    private static File xGetFileByExtension(String ext) {
        File tmp = null;

        tmp = xxGetFileByExtension(ext, clArgs);
        if (tmp == null) {
            tmp = xxGetFileByExtension(ext, cfgArgs);
        }
        return tmp;
    }

    private static File xGetElfFile(ArrayList<String> list) {
        for (int i = 0; i < list.size(); ++i) {
            String argi = list.get(i);
            // && binds tighter than ||, so a token qualifies if it ends in .elf, or if it contains
            // a separator and no dot at all: "bin/app" qualifies, "./bin/app" does not.
            if (argi.endsWith(".elf") || (argi.contains(File.separator) || argi.contains("/")) && !argi.contains(".")) {
                File f = getExistingFile(argi);
                if (f != null && isElfFile(f)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Prefix match returning the first token that starts with testArg, or index -1.
     */
    private static ArgLocation xxGetParam(String testArg, ArrayList<String> list) {
        for (int i = 0; i < list.size(); ++i) {
            String argi = list.get(i);
            if (argi.startsWith(testArg)) {
                return new ArgLocation(list, i);
            }
        }
        return new ArgLocation(null, -1);
    }

    /**
     * Returns def when no token starts with the prefix; otherwise the remainder is parsed, and a
     * NumberFormatException is not caught: prefix "n=" with token "n=12" gives 12.
     */
    public static int xGetIntParam(String testArg, int def) {
        ArgLocation loc = xxGetParam(testArg, clArgs); // Check command line first
        if (loc.index == -1) {
            loc = xxGetParam(testArg, cfgArgs);
        }
        if (loc.index == -1) {
            return def;
        } else {
            return Integer.parseInt(loc.list.get(loc.index).substring(testArg.length()));
        }
    }

    /**
     * Returns "" both when the setting is absent and when it has an empty value. The command line
     * is checked first: xGetParam("cputrace=") on "cputrace=cpu1.trace" gives "cpu1.trace".
     */
    public static String xGetParam(String testArg) {
        ArgLocation loc = xxGetParam(testArg, clArgs); // Check command line first
        if (loc.index == -1) {
            loc = xxGetParam(testArg, cfgArgs);
        }
        if (loc.index == -1) {
            return "";
        }
        return loc.list.get(loc.index).substring(testArg.length());
    }
}
