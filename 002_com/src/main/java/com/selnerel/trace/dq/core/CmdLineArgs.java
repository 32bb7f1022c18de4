package com.selnerel.trace.dq.core;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.trace.dq.util.binutil.BinaryUtilitiesManager;
import com.selnerel.trace.dq.util.mem.MemoryManager;
import com.selnerel.trace.dq.util.mem.MemorySourceCmdLine;
import com.selnerel.trace.dq.validate.CpuTrace;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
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
import java.util.List;
import java.util.Set;

/**
 * All state is static. parseArgs rebuilds it from the command line, DQR_ARGS and a config file,
 * and every lookup searches command line arguments before config file arguments.
 */
public class CmdLineArgs
{
	/** A list of all valid command line options/arguments (preceding '-' has been removed) */
	private static final String[] VALID_OPTIONS = {"cfg", "nocfg","idle", "mdi", "probe", "dev", "asid", "mmid",
		"showasid", "showmmid","respasid", "respmmid", "noidle", "all","first","last",
		"memelf", "stat", "debug", "help", "h", "?", "fr", "binutil", "olpath", "op", "tm",
		"raw", "raw2", "raw3", "raw4", "systrace", "stf", "cm", "mrange",
		"sym","dasm", "src", "info", "buff", "nots", "test", "nosync", "mdi", "so", "memonly", "file", "trace",
		"mem", "auto", "hdiport", "debuginfo", "allmem", "coe", "notcf", "of",	"vers",
		"port", "nooutput", "maxwords", "nointr", "skipbl", "system1", "system2", "align",
		"prestart", "profile", "tmfmt", "tmval", "hack", "showtm", "swap64",
		"dasmgnu", "vat", "cputrace", "validate", "memory", "skipelfs", "notraceat",
		"targetconfig", "showtmoframenum", "outbin","forcesrc", "ftc", "fvp","showrtl", "dont-verify-data",
		"dont-verify-inst", "outbinfile", "fail-on-tcf-errors", "buildinfo", "libinfo", "verinfo","oldtm",
		"endpoints", "syncs", "cs", "configsummary", "vprogress", "sanitycheck", 
		"sc_endmargin", "sc_allowmemerrors", "sc_allowoverflow", "cc", 
		"df1", "df2", "mf128", "mf64", "mf32", "mf16",
		"mf8", "mf0", "mfh", "mfd", "nopcv", "noiwod", "core", "clipboard",
		"detect-wrap", "detect-evp-bug", "numvp", "validate-no-pc-data-trace", "allsrc", "tdm", "cdm", "notext", "showpom",
		"donotconsolidate", "nosourceline", "nosymbols"};

	private static final String[] UNDOCUMENTED_OPTIONS = {"of", "help", "h", "?",
		"hack", "nooutput", "test", "maxwords", "file", "auto", "debuginfo",
		"debug", "hdiport", "memonly", "stat",
		"idle", "trace", "swap64", "cputrace", "validate",
		"memory", "skipelfs", "notraceat", "targetconfig", "tmval", "outbin", "showrtl", "dont-verify-data",
		"forcesrc", "fvp","outbinfile", "buildinfo", "probe", "port", "dev", "vprogress", 
		"sanitycheck", "sc_endmargin", "sc_allowmemerrors", "sc_allowoverflow",
		"cc", "mf8", "mf16", "mf32", "mf64", "mf128", "mf0", "dont-verify-inst",
		"clipboard", "detect-wrap", "detect-evp-bug", "numvp", "validate-no-pc-data-trace", 
		"notext", "donotconsolidate", "nosourceline", "nosymbols"};
	
	/**
	 * @return Set of all valid command line options except the undocumented ones.
	 */
	public static Set<String> getDocumentedOptions()
	{
		// An option listed in both arrays is dropped, and a duplicate such as "mdi" ends up only
		// once.
		Set<String> options = new HashSet<>(Arrays.asList(VALID_OPTIONS));
		options.removeAll(Arrays.asList(UNDOCUMENTED_OPTIONS));
		return options;
	}
	
	/** A list of the command line arguments given directly to the program. */
	private static ArrayList<String> clArgs;
	/** A list of the arguments read in from the specified config file. */
	private static ArrayList<String> cfgArgs;
	
	/** Set true to skip all ELF files found on the command line */
	public static boolean skipElfFiles = false;
	/** Set true to "show TMO messages" */
	public static boolean showTmMessages;
	/** Set true to echo TMO "Mode" TM messages */
	public static boolean isShowTmoModeFrame = false;
	/** If true, use abbreviated TM formatting */
	public static boolean isTerse;
	/** Indicates which tm subtypes to include its the terse message format */
	public static String terseIncludes;
	/** If true, swap TM 32-bit words */
	public static boolean isSwapRaw32;
	/** Denotes name of configuration file read in */
	static String configFileName = "";
	/** Used in conjunction constant dqr debugging mode (debugging enabled with "-debug" command line parameter) */
	public static int debugLevel = 0;
	/** Set true when the "tmval" argument is present */
	public static boolean tmValues;
	/** Value of the "hack" argument */
	public static int hack;
	
	/** Clear out command line options (in preparation for next build) */
	private static void init()
	{
		// Defaults are restored on every parseArgs call: terse TM format with "lmrd" subtypes
		// unless "oldtm" or "tmfmt=" say otherwise.
		hack = 0;
		showTmMessages = false;
		isSwapRaw32 = false;
		configFileName = "";
		cfgFile = null;
		terseIncludes = "lmrd";
		debugLevel = 0;
		isTerse = true;
		tmValues = false;
		skipElfFiles = false;
		isShowTmoModeFrame = false;
	}
	
	/** Storage for configuration file content */
	private static StringBuilder configFileContent;
	
	/**
	 * Check whether the given string is a number
	 * @param str String to be evaluated
	 * @return True if string is a number
	 */
	private static boolean isNumber(String str)
	{
		try
		{
			// Any string containing "x" is read as hex after its first two characters, so "0x1F"
			// counts as 31. The range is that of long.
			if(str.contains("x"))
			{
				Long.parseLong(str.substring(2), 16);
			}
			else
			{
				Long.parseLong(str);
			}
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	public static ArrayList<String> getArgList()
	{
		// Command line arguments come first, then config file arguments, in a new list on each
		// call.
		ArrayList<String> tmp = new ArrayList<String>(clArgs);
		tmp.addAll(cfgArgs);
		return tmp;
	}
		
	/**
	 * Read in and parse the configuration file.
	 * @param p File to be read and parsed
	 * @return Array of strings equivalent to command line arguments found in configuration file.
	 */
	private static String[] readCfgFileArguments(Path p)
	{
		ArrayList<String> result = new ArrayList<>();

		// configFileContent is replaced on every call, even when the file is skipped, so only the
		// last config read is reported.
		configFileContent = new StringBuilder();

		// If the file exists and there was no "nocfg" override given on command line.
		if((!argIsPresent("nocfg")) && (Files.exists(p)))
		{
			try
			{
				configFileName = p.toString();
				BufferedReader reader = new BufferedReader(new FileReader(p.toFile()));
				String line;
				while ((line = reader.readLine()) != null)
				{
					// Every raw line, comments included, is kept with a three-space indent for the
					// debug dump of the config file.
					configFileContent.append("   ");
					configFileContent.append(line);
					configFileContent.append("\n");
					line = line.trim();

					if((line.isEmpty())||(line.startsWith("#")))
						continue;
					// Clean-up line
					int c = line.indexOf("#");
					// This cuts a trailing comment; "asid  # use asids" keeps only "asid".
					if(c > -1)
						line = line.substring(0,c);

					// Strip white space and retain the elements to be added to the array list
					String[] parts = line.split("\\s+");
					for(int i=0; i < parts.length; i++)
					{
						result.add(parts[i]);
					}
				}
				reader.close();
			}
			catch(IOException e)
			{
				// On a read error the stack trace is printed, and the arguments read so far are
				// still returned.
				e.printStackTrace();
			}
			return result.toArray(new String[result.size()]);
		}
		// With "nocfg" or a missing file there are no arguments, and configFileName keeps its
		// value from init().
		return new String[0];
	}
	
	/**
	 * Only the first line of root/trace.dq decides, matched case-insensitively for "use_asid". A
	 * missing or empty file, or a read error, gives false. A match also appends a note to
	 * configFileContent, so this must run after the config file has been read.
	 */
	private static boolean traceDqFileUsesAsid(String root)
	{
		BufferedReader reader = null;
		try
		{
			Path traceDq = Paths.get(root, "trace.dq");

			// If the file doesn't exist then return false because trace.dq
			// is irrelevant.
			if(!Files.exists(traceDq))
			{
				return false;
			}
						
			reader = new BufferedReader(new FileReader(traceDq.toFile()));
			try
			{
				String line;

				// If there are no lines in trace.dq then we return false.
				if((line = reader.readLine()) == null)
				{
					return false;
				}

				// Only the first line is checked for the use_asid option
				line = line.trim();
				if ((line != null) && (line.toLowerCase().contains("use_asid")))
				{
					// Update command line arguments passed to config
					configFileContent.append("   ");
					configFileContent.append("asid (extracted from found trace.dq file)");
					configFileContent.append("\n");

					return true;
				}
				
				// The first line doesn't mention use_asid so there is no asid.
				return false;
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Parses the command line arguments, any arguments given in the "DQR_ARGS" environment
	 * variable and the arguments of the configuration file (dq.cfg or the file given with
	 * "-cfg", resolved against the offline path if one is given).
	 * 
	 * Exception thrown if any nonsensical combinations of arguments present.
	 * @param cmdLineArgs Arguments passed to application
	 * @param prelim True to perform preliminary (and not final) parsing of arguments
	 * @throws Exception on all manner of invalid cmdLineArgs
	 */
	public static void parseArgs(String[] cmdLineArgs, boolean prelim) throws Exception
	{
		init();
		// cfgArgs must be empty before any config file is read, so the "nocfg" check in
		// readCfgFileArguments sees only command line and DQR_ARGS arguments.
		cfgArgs = new ArrayList<>();
		clArgs = getCleanedArgs(cmdLineArgs, false);
		
		// get any arguments specified in "DQR_ARGS" environment variable
		String dqArgs = System.getenv("DQR_ARGS");
		if (dqArgs != null)
		{
			String[] envargs = dqArgs.split("\\s+");
			if(envargs.length > 0)
			{
				// DQR_ARGS arguments go after the real command line ones. Lookups return the first
				// match, so a command line value wins over the same option in the environment.
				clArgs.addAll(getCleanedArgs(envargs, false));
			}
		}
		
		// Command line arguments are checked before any config file is read, so a bad option fails
		// before the file system is touched.
		validateArgs(clArgs);
		
		// This tests the raw array, so arguments given only through DQR_ARGS still make ./dq.cfg
		// mandatory.
		if(cmdLineArgs.length == 0)
		{
			cfgFile = Paths.get(".", "dq.cfg");
			if(!Files.exists(cfgFile))
			{
				StringBuilder errors = new StringBuilder();
				errors.append("No command line parameters specified and no 'dq.cfg' file found.\n");
				errors.append("Use -help to print command line help information.\n");
				throw new Exception(errors.toString());
			}

			// Java evaluates the arguments left to right, so readCfgFileArguments resets
			// configFileContent before traceDqFileUsesAsid appends its "asid" note; swapping the
			// two would lose the note.
			cfgArgs = getCleanedArgs(readCfgFileArguments(cfgFile), traceDqFileUsesAsid("."));
		}
		// Read in any user specified configuration file (usurps dq.cfg file if found)
		if (argIsPresent("cfg"))
		{
			validateOfflinePath();
			String op = getOfflineFilePath();
			cfgFile = Paths.get(getArgument("cfg"));
			// A relative "cfg" path is taken relative to the offline path when one is given;
			// resolve() leaves an absolute one unchanged.
			if((op != null) && !op.isEmpty())
				cfgFile = Paths.get(op).resolve(cfgFile);
			
			if(!Files.exists(cfgFile))
			{
				throw new Exception("Specified configuration file not found: " + cfgFile.toString());
			}
			
			cfgArgs = getCleanedArgs(readCfgFileArguments(cfgFile), (op != null) && traceDqFileUsesAsid(op));
		}
		else
		{
			String op = getOfflineFilePath();
			// dq.cfg only special when specified as part of offline path
			if((op != null) && (!op.isEmpty()))
			{
				validateOfflinePath();
				// This assigns the static cfgFile field, which is the path the report below sees.
				// init() clears it, so it is null when no config file was chosen.
				cfgFile = Paths.get(op, "dq.cfg");
				cfgArgs = getCleanedArgs(readCfgFileArguments(cfgFile), traceDqFileUsesAsid(op));
			}
		}

		// If parameter is present, set verbosity level for output
		setDebugLevel();
		MipsDequeEngine.debug(1, "Setting debugging level to " + debugLevel);
	
		// Validate the config file arguments too.
		validateArgs(cfgArgs);
		
		MipsDequeEngine.debug(2, "Command Line Parameters:");
		MipsDequeEngine.debug(2, "   " + clArgString());
		MipsDequeEngine.debug(2, "");
		
		// Report the configuration file in use
		if((cfgFile != null) && (Files.isRegularFile(cfgFile)))
		{
			MipsDequeEngine.debug(1, "Using dq configuration file: " + cfgFile.toString());
			String tmp = getConfigFileContents();
			if(tmp.length() > 0)
			{
				MipsDequeEngine.debug(2, "Configuration file contents:");
				MipsDequeEngine.debug(2, getConfigFileContents());
			}
			else
				MipsDequeEngine.debug(2, "No configuration file content found");
			MipsDequeEngine.debug(2, "");
		}
		else
		{
			MipsDequeEngine.debug(2, "No Configuration File Found");
		}
		
		parseArgs(prelim);
	}

	private static Path cfgFile = null;
	
	static ArrayList<String> validOptionsMap = new ArrayList<>();

	/**
	 * Each option is stored with and without a leading '-', so "--x" still matches after
	 * getCleanedArgs strips one dash.
	 */
	static
	{
		for (int opt = 0; opt < VALID_OPTIONS.length; opt++)
		{
			validOptionsMap.add(VALID_OPTIONS[opt]);
			validOptionsMap.add("-" + VALID_OPTIONS[opt]);
		}
	}

	/**
	 * Remove a preceding '-' character from each argument and drop empty arguments
	 * @param dirtyArgs Array of all command line arguments to be processed
	 * @param bUseAsid Set true to add the 'asid' argument, false otherwise
	 * @return A list of the 'cleaned' arguments
	 */
	public static ArrayList<String> getCleanedArgs(String[] dirtyArgs, boolean bUseAsid)
	{
		ArrayList<String> cleanArgs = new ArrayList<>();
		for (String tmp : dirtyArgs)
		{
			String arg;
			if (tmp.startsWith("-"))
			{
				arg = tmp.substring(1);
			}
			else
				arg = tmp;
			
			if(!arg.isEmpty())
			{
				if(validOptionsMap.contains(arg.toLowerCase()))
				{
					// Unrecognised arguments, such as file names, keep their original case.
					cleanArgs.add(arg.toLowerCase());
				}
				else
				{
					cleanArgs.add(arg);
				}
			}
		}
		
		// A trace.dq file using ASIDs implies the 'asid' argument
		if(bUseAsid && !cleanArgs.contains("asid"))
		{
			cleanArgs.add("asid");
		}
		
		return cleanArgs;
	}
	
	/**
	 * Validate that given list of arguments is valid
	 * @param argList List of command line arguments to be evaluated
	 * @throws Exception Thrown if an invalid command line argument is found
	 */
	public static void validateArgs(ArrayList<String> argList)
			throws Exception
	{
		// Verify that every argument (or user entered parameter) is known
		for (int i = 0; i < argList.size(); i++)
		{
			// Some arguments are accepted without matching an option: numbers, the value after
			// "of" or "binutil", anything after "stf", and anything that looks like a file, path,
			// range or key=value, such as "10..20", "vat=..." or "targetconfig:...". Option
			// matching uses the lowercased argument.
			String argi = argList.get(i);
			
			// Numbers are always accepted
			if(!isNumber(argi)) 
			{
				// Parameters with options following them must be manually verified here
				if (argi.contentEquals("of"))
				{
					// Skip following parameter - should be file name - not verified by validateArgs method
					i++;
				}
				// Skip because binutil parameter has required path to Binary Utilities EXE files
				else if(argi.contentEquals("binutil"))
				{
					// "binutil" must be followed by a value that is not itself a known option.
					if((i == argList.size()-1) ||(validOptionsMap.contains(argList.get(i+1))))
					{
						throw new Exception("Invalid Argument: '" 
								+ argi + "' requires additional parameter.");
					}
					
					// Skip following parameter - should be directory for Binary Utilities EXE files
					i++;
				}
				// Check for all others
				else if (!validOptionsMap.contains(argi.toLowerCase())
						&& (!argi.endsWith("rtd"))
						&& (!argi.endsWith(".mem"))
						&& (!argi.endsWith(".rtt"))
						&& (!argi.endsWith(".tcf"))
						&& (!argi.endsWith(".elf"))
						&& (!argi.contains(".."))
						&& (!argi.contains(File.separator))
						&& (!argi.contains(":"))
						&& (!argi.contains("/"))
						&& (!argi.contains("|"))
						&& (!argi.contains("+"))
						&& (!argi.endsWith(".cfg"))
						// needed to indicate selection of all offline files. 
						&& (!argi.contentEquals("."))
						// needs to exist for parameters like "hdi=-0x80000000"
						&& (!argi.contains("="))
						//Catch parameter : stf <asid/stime> parameter
						&& !((i > 0) && (argList.get(i-1).equals("stf")) ) )
				{
					throw new Exception("Invalid Argument: " + argi + ".");
				}
			}
		}
	}
	
	/**
	 * Parse command line arguments and store relevant data in the appropriate
	 * local data members.
	 * @param prelim True to perform preliminary (and not final) parsing of arguments
	 */
	private static void parseArgs(boolean prelim) throws Exception
	{
		DeviceConfiguration.reset();

		if(argIsPresent("oldtm"))
			isTerse = false;

		String tmp = xGetParam("tmfmt=");
		if((tmp != null) && (!tmp.isEmpty()))
			terseIncludes = tmp;
		
		if(argIsPresent("hack"))
			hack = CmdLineArgs.getIntArgument("hack");
		MipsDequeEngine.hdiPort = getIntArgument("hdiport");
		
		if (CmdLineArgs.argIsPresent("df1"))
			MipsDequeEngine.dataFormat = 1;
		if (CmdLineArgs.argIsPresent("df2"))
			MipsDequeEngine.dataFormat = 2;

		// These are checked in this order, so when several are given the last one wins: mf128 over
		// mf64 and so on, df2 over df1, mfd over mfh.
		if (CmdLineArgs.argIsPresent("mf8"))
			MipsDequeEngine.msaFormat = 8;
		if (CmdLineArgs.argIsPresent("mf16"))
			MipsDequeEngine.msaFormat = 16;
		if (CmdLineArgs.argIsPresent("mf32"))
			MipsDequeEngine.msaFormat = 32;
		if (CmdLineArgs.argIsPresent("mf64"))
			MipsDequeEngine.msaFormat = 64;
		if (CmdLineArgs.argIsPresent("mf128"))
			MipsDequeEngine.msaFormat = 128;
		if (CmdLineArgs.argIsPresent("mfh"))
			MipsDequeEngine.msaAsHex = true;
		if (CmdLineArgs.argIsPresent("mfd"))
			MipsDequeEngine.msaAsHex = false;
		
		if(argIsPresent("showtm"))
			showTmMessages = true;
		// Swap the 32-bit words of raw TM data
		if(argIsPresent("swap64"))
			isSwapRaw32 = true;
		
		if(argIsPresent("showtmoframenum"))
			isShowTmoModeFrame = true;
		
		tmValues = CmdLineArgs.argIsPresent("tmval");
		
		// Clearing here, before the vat, memory and targetconfig entries are added, keeps a
		// repeated parse (prelim, then final) from registering the same sources twice.
		BinaryUtilitiesManager.getInstance().clearAllCaches();
		MemoryManager.getInstance().deleteAllMemorySources();
		
		parseVatEntries();
		parseMemoryEntries();
		parseTcEntries();
		
		// This runs only on the final parse. An offline directory whose name contains "mmid" or
		// "asid" in any case adds that option; a directory named "Run_ASID" adds "asid". An
		// offline path must be given.
		if(!prelim)
		if((CmdLineArgs.argIsPresent("validate")) && (CmdLineArgs.argIsPresent("dasm")))
		{
			Path olpath = Paths.get(getOfflineFilePath());
			
			String dir = olpath.getFileName().toString().toLowerCase();
			if(dir.contains("mmid"))
			{
				cfgArgs.add("mmid");
			}
			if(dir.contains("asid"))
			{
				cfgArgs.add("asid");
			}
		}
	} /* parseArgs() */

	/**
	 * Reset CPU trace validation and, on the final parse with "validate" and "dasm"
	 * present, set up the CPU trace of the given device as a memory source.
	 */
	public static void setupCpuTrace(DeviceConfiguration deviceConfig, boolean prelim) throws Exception
	{
		// CpuTrace is reset on every final parse, even without "validate" and "dasm".
		if(!prelim)
		{
			CpuTrace.reset();
			CpuTrace.setNoTraceAt(null, 0);
			// sanitycheck reads the device configuration without a CPU trace too
			CpuTrace.deviceConfig = deviceConfig;
		}
		
		if(!prelim)
		{
			if((CmdLineArgs.argIsPresent("validate")) && (CmdLineArgs.argIsPresent("dasm")))
			{
				int coreNumber = deviceConfig.coreNumber;
				DeviceConfiguration.traceDebugMode = true;
				CpuTrace.setNoTraceAt(xGetParam("notraceat_="), coreNumber);
				CpuTrace.verifyData = !argIsPresent("dont-verify-data");
				// Instructions are checked only when the device trace captured PCs.
				CpuTrace.verifyInst = deviceConfig.traceCapturedPC && !argIsPresent("dont-verify-inst");
				CpuTrace.showRtl = CmdLineArgs.argIsPresent("showrtl");
				Path olpath = Paths.get(getOfflineFilePath());
				// The trace file is found by core number under the offline path; core 2 reads
				// "rtl_css0_cpu2.trace".
				String tmp = "rtl_css0_cpu" + Integer.toString(coreNumber) + ".trace";
				Path p = olpath.resolve(tmp);
				CpuTrace t = new CpuTrace(deviceConfig, p);
				BinaryUtilitiesManager.getInstance().createTarget(t);
				// The same CpuTrace is registered with both managers: as a binary-utility target
				// and as a memory source keyed by its path.
				MemoryManager.getInstance().createTarget(p.toString(), t);
				
				skipElfFiles = argIsPresent("skipelfs");
			}
		}
	}
	
	/**
	 * Add VAT entries given with "vat=" arguments.
	 * @throws Exception Thrown if invalid parameters are encountered/found
	 */
	private static void parseVatEntries() throws Exception
	{
		ArrayList<ArgLocation> vats = xGetArgLocations("vat=");
		for(ArgLocation v : vats)
		{
			// One "vat=" argument may hold several comma-separated entries. All "vat=" arguments
			// from both lists are used, command line first.
			String[] entries = v.getParam().split(",");
			for(String entry : entries)
			{
				MemoryManager.getInstance().addVatEntry(entry);
			}
		}
	}
	
	/**
	 * Add TC entries to device configuration.
	 * @throws Exception Thrown if invalid parameters are encountered/found
	 */
	private static void parseTcEntries() throws Exception
	{
		ArrayList<ArgLocation> locs = xGetArgLocations("targetconfig:");
		for(ArgLocation l : locs)
		{
			String entry = l.getParam();
			DeviceConfiguration.addTcOverride(entry);
		}
	}
	
	/**
	 * Add command line memory source(s).
	 * @throws Exception Thrown if invalid parameters are encountered/found
	 */
	private static void parseMemoryEntries() throws Exception
	{
		ArrayList<ArgLocation> locs = xGetArgLocations("memory=");
		// Without "memory=" arguments no memory source is created; otherwise all of them share one
		// source.
		if(locs.isEmpty())
		{
			return;
		}
		
		MemorySourceCmdLine memsrc = new MemorySourceCmdLine();
		for(ArgLocation l : locs)
		{
			memsrc.add(l.getParam());
		}
		BinaryUtilitiesManager.getInstance().createTarget(memsrc);
		MemoryManager.getInstance().createTarget("-memory parameter", memsrc);
	}
	
	/**
	 * Set the debug level according to command line parameter (or default
	 * debug level).
	 */
	private static void setDebugLevel()
	{
		debugLevel = 0; // default
		if(argIsPresent("debug"))
		{
			// "debug" without a usable number means level 1.
			debugLevel = getIntArgument("debug", 1);
		}
	}

	/**
	 * @return True if 'align' is present, false otherwise
	 */
	public static boolean isAlign()
	{
		return CmdLineArgs.argIsPresent("align");
	}
		
	/**
	 * @return True if "debuginfo" is present, false otherwise
	 */
	public static boolean isDebugInfo()
	{
		return CmdLineArgs.argIsPresent("debuginfo");
	}
	
	/**
	 * @return True if "raw", "raw2", "raw3" or "raw4" argument is present, false otherwise
	 */
	public static boolean outputRAWFormat()
	{
		return (CmdLineArgs.argIsPresent("raw")||CmdLineArgs.argIsPresent("raw2")||
				CmdLineArgs.argIsPresent("raw3")||CmdLineArgs.argIsPresent("raw4"));
	}

	/**
	 * If "mdi" is present then output all MDI data to standard out.
	 * @return True if "mdi" argument is present, false otherwise
	 */
	public static boolean outputMDIFormat()
	{
		return CmdLineArgs.argIsPresent("mdi");
	}

	/**
	 * @return True if "noidle" is present, false otherwise
	 */
	public static boolean filterIdle()
	{
		return CmdLineArgs.argIsPresent("noidle");
	}

	/**
	 * Program operation changed to include non-synchronized messages.
	 * @return True if "all" is present (default: do NOT process non-sync messages),
	 * false otherwise
	 */
	public static boolean decodeAll()
	{
		return CmdLineArgs.argIsPresent("all");
	}

	/**
	 * Continue processing on errors
	 * @return True if "coe" is present, false otherwise
	 */
	public static boolean continueOnError()
	{
		return CmdLineArgs.argIsPresent("coe");
	}

	/**
	 * Program operation changed to output formatted TM messages.
	 * @return True if "tm" is present (default: do NOT output formatted TM messages),
	 * false otherwise
	 */
	public static boolean formatTM()
	{
		return CmdLineArgs.argIsPresent("tm");
	}

	/**
	 * @return True if "info" is present, false otherwise
	 */
	public static boolean info()
	{
		return CmdLineArgs.argIsPresent("info");
	}
	
	/**
	 * @return True if "buff" is present, false otherwise
	 */
	public static boolean buff()
	{
		return CmdLineArgs.argIsPresent("buff");
	}

	/**
	 * Program operation changed to output formatted CM messages.
	 * @return True if "cm" is present (default: do NOT output formatted CM messages),
	 * false otherwise
	 */
	public static boolean fetchCmTrace()
	{
		return CmdLineArgs.argIsPresent("cm");
	}
	
	/**
	 * @return True if "nots" option present, false otherwise
	 */
	public static boolean filterTimeStamps()
	{
		return CmdLineArgs.argIsPresent("nots");
	}

	/**
	 * @return True if "nosync" is present, false otherwise
	 */
	public static boolean filterIpcSyncs()
	{
		return CmdLineArgs.argIsPresent("nosync");
	}
	
	/**
	 * @return True if "notcf" option present, false otherwise
	 */
	public static boolean noTcfGeneration()
	{
		return CmdLineArgs.argIsPresent("notcf");
	}

	/**
	 * @return True if "of" option present, false otherwise
	 */
	public static boolean outputToFile()
	{
		return CmdLineArgs.argIsPresent("of");
	}

	/**
	 * Command line "allmem" argument is used to indicate that all non-specifically declared
	 * .elf files should also be added as valid memory source for ELF file (Offline) option.
	 * @return True if argument is present, false otherwise.
	 */
	public static boolean includeAllMemFiles()
	{
		return CmdLineArgs.argIsPresent("allmem");
	}

	/** User (or self created) mem file image. */
	public static File getMemImgFile()
	{
		return xGetFileByExtension(".mem");
	}

	/** User (or self created) rtd real time binary file. */
	public static File getTraceDataFile()
	{
		return xGetFileByExtension("rtd");
	}
			
	/** User (or self created) rtt timestamp binary file. */
	public static File getTimeStampFile()
	{
		return xGetFileByExtension("rtt");
	}

	/** If true, enable additional profiling code */
	public static boolean isProfile()
	{
		return CmdLineArgs.argIsPresent("profile");
	}

	/** Indicates whether user only wants to print status/info code */
	public static boolean statusOnly()
	{
		return CmdLineArgs.argIsPresent("stat");
	}

	/** User configurable maximum words in a frame */
	public static int getMaxWords()
	{
		return CmdLineArgs.getIntArgument("maxwords");
	}

	/**
	 * Source ids come in this order: 12 for "system1", 13 for "system2", then those listed after
	 * "src". After "src", "cm" adds 15, and core numbers 0 to 15 are added until the first token
	 * that is neither. "allsrc" replaces everything with [-1]. No "src" and no system flags gives
	 * an empty list.
	 */
	public static ArrayList<Integer> getSrcIdList()
	{
		ArrayList<Integer> retList = new ArrayList<>();

		// Put System Trace sources first
		if (CmdLineArgs.argIsPresent("system1"))
			retList.add(12); // system 1 source id
		if (CmdLineArgs.argIsPresent("system2"))
			retList.add(13); // system 2 source id

		ArgLocation srcIndex = xGetArgIndex("src");

		if(srcIndex.index > -1)
		{
			for (int i = srcIndex.index + 1; i < srcIndex.list.size(); i++)
			{
				if (srcIndex.list.get(i).toLowerCase().contentEquals("cm"))
					retList.add(15); // CM source id
					
				else
				{
					int val = extractCoreNum(srcIndex.list.get(i));
					if (val <= -1)
						break;
					retList.add(val);
				}
			}
			// This is reached only when "src" is present, and the [0] default applies only if no
			// system source was added either.
			if(retList.isEmpty())
				retList.add(0);
		}
		
		if(argIsPresent("allsrc"))
		{
			retList.clear();
			retList.add(-1);
			
		}

		return retList;
	}

	public static boolean forceMemElf()
	{
		return CmdLineArgs.argIsPresent("memelf");
	}

	/**
	 * Test an array list of strings looking for common help command line args
	 * @param list Array list of strings to test.
	 * @return True if the a string containing any of the common help commands
	 * is present.
	 */
	public static boolean requestingHelp(String[] list)
	{
		// This works on the raw array, with or without a leading '-', so it can be used before
		// parseArgs.
		for (String s : list)
		{
			// Remove leading '-' indicator.
			String tmp = s;
			if ((tmp.startsWith("-")))
				tmp = s.substring(1);
			
			if ((tmp.contentEquals("help")) || (tmp.contentEquals("h"))
					|| (tmp.contentEquals("?")))
				return true;
		}
		return false;
	}

	/**
	 * @param list Array to be searched
	 * @param param Parameter to be found
	 * @return True if command line argument exists in arg list
	 */
	public static boolean requestingInfo(String[] list, String param)
	{
		for (String s : list)
		{
			// Remove leading '-' indicator.
			String tmp = s;
			if ((tmp.startsWith("-")))
				tmp = s.substring(1);
			
			if (tmp.contentEquals(param))
				return true;
		}
		return false;
	}

	/**
	 * Remove all instances of 'param' string from 'list'
	 * @param list List of parameters to be searched and cleaned
	 * @param param Parameter to be found and removed
	 * @return Copy of 'list' with all 'param' string entries removed
	 */
	public static String[] removeElement(String[] list, String param)
	{
		List<String> tmp = Arrays.asList(list);
	    ArrayList<String> tmp1 = new ArrayList<String>(tmp);
	    // remove() returns true while a match is left, so every exact, case-sensitive occurrence
	    // is removed. The Arrays.asList view is copied because it cannot shrink.
	    while(tmp1.remove(param)){}
		return tmp1.toArray(new String[0]);
	}

	/**
	 * @param keys Collection of fields to match from longer help array list
	 * @param list 'Long' help array list to be searched
	 * @return True if any string from 'keys' collection is found in 'list'
	 */
	public static boolean requestingMoreHelp(String[] keys, String[] list)
	{
		for (String s : list)
		{
			// Remove leading '-' indicator.
			String tmp = s;
			if ((tmp.startsWith("-")))
				tmp = s.substring(1);
			for (String k : keys)
			{
				if (tmp.contentEquals(k))
					return true;
			}
		}
		return false;
	}

	/*** DATA RETRIEVAL SECTION ***/

	/**
	 * Check name and return file if it exists
	 * @param name Name of file to test for existence
	 * @return File if it exists, null otherwise
	 */
	private static File getExistingFile(String name)
	{
		File f = new File(name);
		if ((f.exists()) && (f.isFile()))
		{
			return f;
		}
		return null;
	}

	public static File getConfigFile()
	{
		return xGetFileByExtension(".tcf");
	}

	public static boolean isElfFile(File candidate)
	{
		try
		{
			if ((candidate.exists()) || (candidate.isFile()))
			{
				FileInputStream is = new FileInputStream(candidate);
				byte[] magic = new byte[4];
				is.read(magic);
				is.close();
				// The first four bytes must be the ELF magic 0x7f 'E' 'L' 'F'. A shorter file
				// leaves zeros and fails, and opening a directory throws, which yields false.
				if (((magic[0] == 0x7f) && (magic[1] == 0x45)
						&& (magic[2] == 0x4c) && (magic[3] == 0x46)))
					return true;
			}
		}
		catch (IOException e)
		{
			return false;
		}
		return false;
	}

	public static File getElfFile()
	{
		File elfFile = xGetElfFile(clArgs);
		if (elfFile == null)
			elfFile = xGetElfFile(cfgArgs);
		return elfFile;
	}

	/**
	 * Frame range given as "fr xx..yy" (or as a plain "xx..yy" command line argument).
	 * @return Frame range, or null if none is given or it cannot be parsed
	 */
	public static FrameRange getFrameRange()
	{
		ArgLocation loc = xGetArgIndex("fr");
		int i = loc.index;
		if(i == -1)
		{
			// Without "fr", the first command line argument containing ".." is taken as the range;
			// config file arguments are not searched here.
			for(i=0; i<clArgs.size(); i++)
			{
				if(clArgs.get(i).contains(".."))
				{
					loc = new ArgLocation(clArgs, i);
					break;
				}
			}
			if(i == clArgs.size())
				return null;
		}
		else
			i++;
		
		// split() takes a regular expression, so the dots are escaped.
		String[] parts = loc.list.get(i).split("\\.\\.");
		try
		{
			double startFrame = 0;
			double endFrame = 0;
			startFrame = Double.parseDouble(parts[0]);
			// An open end ("10.." or just "10") is stored as -1, which the +1 below turns into 0.
			if((parts.length == 1)||(loc.list.get(i).endsWith("..")))
				endFrame = -1;
        	else
        	{
                if(parts[1].startsWith("+"))
                {
                	double d = Double.parseDouble(parts[1].substring(1));
                	endFrame = startFrame + d;
                }
                else
                	endFrame = Double.parseDouble(parts[1]);
        	}
			// The end is made exclusive. "fr 10..20" gives frames 10 to 21 and "fr 10..+5" gives
			// 10 to 16, each then multiplied by frameMultiplier. Values are doubles, so a
			// fractional frame such as "1.5" is allowed before scaling.
			endFrame += 1;
			return new FrameRange((long)(startFrame * (double)MipsDequeEngine.frameMultiplier), (long)(endFrame * (double)MipsDequeEngine.frameMultiplier));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Indicates whether PC addresses in execution trace should be matched to
	 * the already captured memory addresses only.
	 * @return True if 'mrange' is present, false otherwise
	 */
	public static boolean memRange()
	{
		return CmdLineArgs.argIsPresent("mrange");
	}

	/**
	 * @return True if the argument is present on the command line or in the configuration file
	 */
	public static boolean argIsPresent(String testArg)
	{
		ArgLocation loc = xGetArgIndex(testArg);
		return (loc.index != -1);
	}

	/**
	 * Set TCF version param
	 * @return Version given with "vers", or 0 if none is given
	 */
	public static int getTcfVersion()
	{
		// Clamped so that a missing "vers" (-1) reads as 0.
		return Math.max(0, getIntArgument("vers"));
	}
	
	/**
	 * Find and parse out the value associated with the given filter option
	 */
	private static int getFilterTc(String param)
	{
		int tc = CmdLineArgs.getIntArgument(param);
		if(tc == -1)
		{
			String p = xGetParam(param);
			if((p == null) || (p.isEmpty()))
				return -1;
			
			try
			{
				// This lets the value be joined to the option: "ftc 3" is read by getIntArgument
				// above, and "ftc3" by this prefix lookup.
				tc = Integer.parseInt(p);
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
		}
		return tc;
	}
	
	/**
	 * Filter by trace context given with "ftc" (or "fvp")
	 */
	public static int getFilterTc()
	{
		int tc = getFilterTc("ftc");
		// "ftc" wins over "fvp"; -1 means neither gives a value.
		if(tc == -1)
			tc = getFilterTc("fvp");
		return tc;
	}
	
	/**
	 * Check if ASID ('asid' or 'mmid') is present passed in
	 */
	public static boolean resolveASID()
	{
		return (CmdLineArgs.argIsPresent("asid") || CmdLineArgs.argIsPresent("mmid"));
	}

	/**
	 * Prevent printing a bunch of file info and stat reports used on stdout
	 * @return True of 'test' option is on, false otherwise
	 */
	public static boolean formatForTest()
	{
		return CmdLineArgs.argIsPresent("test");
	}

	/**
	 * Process a trace yet don't interpret any of its interrupt trace messages
	 * @return True if "nointr" option enabled and false otherwise
	 */
	public static boolean noInterrupt()
	{
		return CmdLineArgs.argIsPresent("nointr");
	}

	/** Throws if the offline path is not an existing directory */
	public static void validateOfflinePath() throws Exception
	{
		String s = getOfflineFilePath();
		if((s != null) && !Files.isDirectory(Paths.get(s)))
			throw new Exception("Specified offline path directory does not exist: " + s);
	}
	
	public static String getOfflineFilePath()
	{
		String s;
		s = getArgument("olpath");
		if(s == null)
			s = getArgument("op");

		return s;
	}

	/**
     * Tries to return text contents of clipboard if perceives it as "Transferable"
     * @return String containing the contents of the clipboard if it could "transfer"
     * into something that seems like text and null otherwise.
     */
	public static String getClipboardContents()
	{
		String result = null;
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	    Transferable contents = clipboard.getContents(null);
	    // Returns null when the clipboard holds no text or the text cannot be read.
	    boolean hasText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
	    if(hasText)
	    {
	    	try
	    	{
	    		result = (String)contents.getTransferData(DataFlavor.stringFlavor);
	    	}
	    	catch(UnsupportedFlavorException | IOException ex)
	    	{
	    		return null;
	    	}
	    }
	    return result;
	}
	
	public static String getOutputFilePath()
	{	
		return getArgument("of");
	}

	/**
	 * Find starting argument of -last xxx option
	 */
	public static int getLastNFrames()
	{
		// Clamped so that a missing "last" (-1) reads as 0.
		return Math.max(0, getIntArgument("last"));
	}

	/**
	 * Find starting argument of -first xxx option
	 */
	public static int getFirstNFrames()
	{
		// Clamped so that a missing "first" (-1) reads as 0.
		return Math.max(0, getIntArgument("first"));
	}

	/** Check for provided csv comma or custom delimiter specified via command line */
	public static String getCsvDelimiter()
	{
		// The delimiter is "," unless "csv" is given; then it is the value after it, or null if
		// none follows.
		if (!CmdLineArgs.argIsPresent("csv"))
			return ",";
		return getArgument("csv");
	}

	/**
	 * Check for command line paths to the Binary Utilities folder or file.
	 * @return Directory in [0] and file name (or null) in [1], or an empty array if not specified
	 */
	public static String[] getBinUtilPath()
	{
		String[] result = new String[2];
		// BinUtil executable files
		if (CmdLineArgs.argIsPresent("binutil"))
		{
			String path = getArgument("binutil");
			// A directory always gets a trailing separator in [0] and null in [1]. Otherwise the
			// path is split, so "tools/dump" gives "tools/" and "dump", and a bare "dump" gives ""
			// and "dump".
			if(Files.isDirectory(Paths.get(path)))
			{
				if(path.endsWith(File.separator))
				{
					result[0] = path;
					result[1] = null;
				}
				else
				{
					result[0] = path + File.separator;
					result[1] = null;
				}
				return result;
			}
			else // potentially a partial file path
			{
				Path part = Paths.get(path);
				if(part != null)
				{
					Path parent = part.getParent();
					if(parent != null)
					{
						result[0] = parent.toString() + File.separator;
						Path fn = part.getFileName();
						if(fn != null)
							result[1] = fn.toString();
					}
					else
					{
						result[0] = "";
						Path fn = part.getFileName();
						if(fn != null)
							result[1] = fn.toString();
					}
					return result;
				}
			}
	    }
	    return new String[0];
	}

	/**
	 * Frame range given as "trace all", "trace last N" or "trace xxxx..yyyy".
	 * @return Frame range, or null if it cannot be parsed
	 */
	public static FrameRange getSoFrameRange()
	{
		ArgLocation loc;
		loc = xGetArgIndex("trace");
		int i = loc.index + 1;
		// "all" gives (-1, -1) and "last N" gives (-1, N). A "trace" argument must be present with
		// a value after it.
		if(loc.list.get(i).contains("all"))
		{
			return new FrameRange(-1, -1);
		}
		else if(loc.list.get(i).contains("last"))
		{
			i++;
			try
			{
				return new FrameRange(-1, (long)Double.parseDouble(loc.list.get(i)));
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		else
		{
			String[] parts = loc.list.get(i).split("\\.\\.");
			try
			{
				double startFrame = 0;
				double endFrame = 0;
				startFrame = Double.parseDouble(parts[0]);
				if((parts.length == 1)||(loc.list.get(i).endsWith("..")))
					endFrame = -1;
	        	else
	        	{
	                if(parts[1].startsWith("+"))
	                {
	                	double d = Double.parseDouble(parts[1].substring(1));
	                	endFrame = startFrame + d;
	                }
	                else
	                	endFrame = Double.parseDouble(parts[1]);
	        	}
				// Unlike getFrameRange, the end is neither made exclusive nor scaled by
				// frameMultiplier, and an open end stays -1.
				return new FrameRange((long)startFrame, (long)endFrame);
			}
			catch (Exception ex)
			{
				return null;
			}
		}
	}

	/**
	 * Address ranges given after "mem" as "0xstart..0xend", "0xstart..+0xlen" or "0xstart..+len".
	 * @return The ranges, a single 0..0 range for "auto", or null if none could be parsed
	 */
	public static ArrayList<AddressRange> getSoMemRange()
	{
		ArgLocation loc = xGetArgIndex("mem");
		// "mem auto" yields a single 0..0 range instead of explicit ranges.
		if ((loc.index != -1) && (loc.index + 1 < loc.list.size()) && (loc.list.get(loc.index+1).toLowerCase().contentEquals("auto")))
		{
			ArrayList<AddressRange> alist = new ArrayList<>();
			AddressRange r = new AddressRange(0, 0);
			alist.add(r);
			return alist;
		}
		if (loc.index == -1)
			return null;
		for (int i = 0; i < loc.list.size(); i++)
		{
			if (loc.list.get(i).contentEquals("mem"))
			{
				if (loc.list.size() > (i + 1))
				{
					if(loc.list.get(i+1).contains("auto"))
					{
						ArrayList<AddressRange> alist = new ArrayList<>();
						AddressRange r = new AddressRange(0, 0);
						alist.add(r);
						return alist;				
					}
					// Collection stops at the first argument after "mem" that has no "..".
					ArrayList<AddressRange> alist = new ArrayList<>();
					
					// Collect all consecutive ".." ranges following "mem"
					for(int j = 1; i+j < loc.list.size(); j++)
					{
						if(!loc.list.get(i+j).contains(".."))
							break;
						// Need to separate range into [start,end] addresses
						String[] parts = loc.list.get(i+j).split("\\.\\.");
						try
						{
							// The start must be hex with a two-character prefix. "0x1000..0x2000"
							// ends at 0x2000, while "0x1000..+0x100" and "0x1000..+256" both end
							// at 0x1100. A decimal start, or a decimal end without "+", is
							// rejected.
							long startAddr = 0;
							long endAddr = 0;
				
							// expects and hex start address
							if (parts[0].toLowerCase().contains("x"))
							{
								startAddr = Long.parseLong(parts[0].substring(2), 16);
							}
							else
								throw new NumberFormatException("Could not parse start address: " + parts[1]);
							
							if (parts[1].toLowerCase().startsWith("+0x"))
							{
								try
								{
									endAddr = startAddr + Long.parseLong(parts[1].substring(3), 16);
								}
								catch(NumberFormatException e)
								{
									throw e;
								}
							}
							else if (parts[1].toLowerCase().startsWith("+"))
							{
								try
								{
									endAddr = startAddr
											+ Long.parseLong(parts[1]
													.substring(1), 10);
								}
								catch(NumberFormatException e)
								{
									throw e;
								}
							}
							else
							{
								if (parts[1].toLowerCase().contains("x"))
								{
									endAddr = Long.parseLong(parts[1].substring(2), 16);
								}
								else
									throw new NumberFormatException("Could not parse end address: " + parts[1]);
							}
							//Swap addresses if they got passed in out of order...
							if(startAddr > endAddr)
							{
								long tmp = startAddr;
								startAddr = endAddr;
								endAddr = tmp;
							}

							alist.add(new AddressRange(startAddr, endAddr));
						}
						catch (Exception ex)
						{
							// One bad range makes the whole result null; the entry is not simply
							// dropped.
							return null;
						}
					}
					return alist;
				}
			}
		}
		return null;
	}

	/** Returns user specified name for saved offline data */
	public static String getSaveOfflinePathName()
	{
		return getArgument("file");
	}

	/** Command line "so" argument is used to indicate if data is saved offline */
	public static boolean isSaveOffline()
	{
		return CmdLineArgs.argIsPresent("so");
	}

	/** Command line "memonly" argument is used to indicate memory only save off */
	public static boolean isSaveOfflineMemory()
	{
		return CmdLineArgs.argIsPresent("memonly");
		}

	/** Command line "outbin" argument is used to indicate user wants output as binary file */
	public static boolean isOutputBinary()
	{
		return CmdLineArgs.argIsPresent("outbin");
	}
	
	/** Command line "outbinfile" argument is used to indicate user wants output as binary file */
	public static boolean isOutputBinaryFile()
	{
		return CmdLineArgs.argIsPresent("outbinfile");
	}

	/**
	 * Bit mask of the core numbers given after "src"
	 */
	public static long getSoCoresMask()
	{
		long coreMask = 0;
		ArgLocation loc = xGetArgIndex("src");
		if (loc.index > -1)
		{
			for (int i = loc.index + 1; i < loc.list.size(); i++)
			{
				int srcNum = extractCoreNum(loc.list.get(i));
				// "src 0 3" gives 0b1001 = 9. Core numbers never exceed 15, so the int shift
				// cannot overflow. Tokens that are not core numbers are skipped here, whereas
				// getSrcIdList stops at them.
				if (srcNum > -1)
					coreMask |= 1 << srcNum;
			}
		}
		// With no valid core after "src", or no "src" at all, the default mask below is used.
		if (coreMask > 0)
			return coreMask;
		// Default to first 24 cores
		return 0x00FFFFFF;
	}

	/**
	 * Parse "0xN" or "N" strings and return the core number (0 to 15) or -1 if parsing fails
	 */
	private static int extractCoreNum(String arg)
	{
		int val = -1;
		try
		{
			if((arg.contains("0x")) || (arg.contains("0X")))
			{
				val = Integer.parseInt(arg.substring(2), 16);
			}
			else
				val = Integer.parseInt(arg);
		}
		catch(Exception ex)
		{
			return -1;
		}
		
		// For example, "0xA" gives 10 and "16" gives -1; only 0 to 15 count as core numbers.
		if((val >= 0)&(val <= 15))
			return val;
		return -1;
	}

	/** Returns a combined string of command line string usage */
	public static String clArgString()
	{
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<clArgs.size(); i++)
		{
			// The "of" option and the file name after it are left out of this string.
			if(clArgs.get(i).equals("of"))
				i++;
			else
			{
				sb.append(clArgs.get(i));
				sb.append(" ");
			}
		}			
		return sb.toString();
	}
	
	public static String getConfigFileContents()
	{
		// Returns null before any config file has been read.
		if(configFileContent == null)
			return null;
		return configFileContent.toString();
	}
	
	/**
	 * Return the parameter following the desired argument. If the argument is
	 * not found then null is returned.
	 * @param arg Argument to retrieve parameter
	 * @return Parameter following the given argument or null if it was not found.
	 */
	public static String getArgument(String arg)
	{
		ArgLocation loc = xGetArgIndex(arg);
		// Only the first occurrence counts, and the command line is searched before the config
		// file.
		if((loc.index == -1) || (loc.index + 1 >= loc.list.size()))
		{
			return null;
		}
		return loc.list.get(loc.index + 1);
	}
	
	/**
	 * Return the integer parameter following the desired argument. If the argument is
	 * not found then -1 is returned.
	 * @param arg Argument to retrieve parameter
	 * @return Parameter following the given argument or -1 if it was not found.
	 */
	public static int getIntArgument(String arg)
	{
		String p = getArgument(arg);
		if(p == null)
		{
			// An absent argument gives -1 silently. If it is present but last in the list, the
			// missing message is printed, then parseInt(null) throws NumberFormatException, so the
			// parse error is printed too and -1 is returned. Only decimal values parse.
			if(!argIsPresent(arg))
			{
				// No argument found so ignore/skip this function input/request.
				return -1;
			}
			
			ConsoleOut.println("Missing parameter for argument '" + arg + "'");
		}
		try
		{
			return Integer.parseInt(p);
		}
		catch(NumberFormatException e)
		{
			ConsoleOut.println("Error trying to parse '" + p + "' argument for " + arg + ": " + e.getMessage());
			return -1;
		}
	}
	
	/**
	 * Return integer argument.
	 * @param def Value returned when parameter is not found
	 * @return Parameter following the given argument or default value it was not found.
	 */
	public static int getIntArgument(String arg, int def)
	{
		String p = getArgument(arg);
		if(p == null)
		{
			// No argument found so ignore/skip this function input/request.
			return def;
		}
		
		try
		{
			// def also covers an unparseable value, and no message is printed.
			return Integer.parseInt(p);
		}
		catch(NumberFormatException e)
		{
			return def;
		}
	}
	
	public static int getPort()
	{
		return getIntArgument("port");
	}
	
	/** Returns array list of all ELF files found on command line.  Note that all .tcf and .mem files are ignored. */
	public static ArrayList<File> getCommandLineElfFiles()
	{
		ArrayList<File> elfs = new ArrayList<>();
		
		if(skipElfFiles)
			return elfs;
		
		// Any argument naming a file with the ELF magic counts, whatever its extension.
		// File.equals drops duplicates by path, and command line files come first.
		for(int i=0; i<clArgs.size(); i++)
		{
			File candidate = new File(clArgs.get(i));
			if(isElfFile(candidate))
			{
				if(!elfs.contains(candidate))
				{
					elfs.add(candidate);
				}
			}
		}
		for(int i=0; i<cfgArgs.size(); i++)
		{
			File candidate = new File(cfgArgs.get(i));
			if(isElfFile(candidate))
			{
				if(!elfs.contains(candidate))
				{
					elfs.add(candidate);
				}
			}
		}
		return elfs;
	}
	
   /**
    * The disassembler that should be used when decoding an executable image.
    * @return 0 for GNU disassembler, 1 for DA (nothing else valid)
    */
   public static int getDisassembler()
   {
       int dasm = 1; // default is DA

       // A valid environment variable setting decides on its own
       String envDasm = System.getenv("DQDASM");
       // A "da" or "gnu" DQDASM environment value, in any case, decides alone and overrides
       // "dasmgnu". The system property is case-sensitive, and "dasmgnu" overrides it.
       if((envDasm != null) && (!envDasm.isEmpty()))
       {
           if(envDasm.toLowerCase().equals("da")) return 1;
           if(envDasm.toLowerCase().equals("gnu")) return 0;
       }

       String propDasm = System.getProperty("DQDASM");

       if(propDasm != null)
       {
           if(propDasm.equals("da")) dasm = 1;
           if(propDasm.equals("gnu")) dasm = 0;
       }

       if(argIsPresent("dasmgnu"))
           dasm = 0;

       return dasm;
   }

	private static ArgLocation xxGetArgIndex(String arg, ArrayList<String> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).contentEquals(arg))
			{
				return new ArgLocation(list, i);
			}
		}
		// When nothing is found the list is null and the index is -1, so callers check the index
		// before touching the list.
		return new ArgLocation(null, -1);
	}

	private static ArrayList<ArgLocation> xGetArgLocations(String arg, ArrayList<String> list)
	{
		ArrayList<ArgLocation> result = new ArrayList<>();
		
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).startsWith(arg))
			{
				// The last character of the prefix ('=' for "vat=", ':' for "targetconfig:") is
				// passed along with each match.
				result.add(new ArgLocation(list, i, arg.substring(arg.length()-1)));
			}
		}
		return result;
	}

	private static ArrayList<ArgLocation> xGetArgLocations(String arg)
	{
		ArrayList<ArgLocation> result = new ArrayList<>();
		result.addAll(xGetArgLocations(arg, clArgs));
		result.addAll(xGetArgLocations(arg, cfgArgs));
		return result;
	}

	/** Returns an ArgLocation object or ArgList and Integer location in it. */
	private static ArgLocation xGetArgIndex(String arg)
	{
		// The command line is searched first, so a command line option overrides the same option
		// in the config file.
		ArgLocation loc = xxGetArgIndex(arg, clArgs);
		if (loc.index == -1)
		{
			loc = xxGetArgIndex(arg, cfgArgs);
		}
		return loc;
	}
	
	private static File xxGetFileByExtension(String ext, ArrayList<String> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			String fname = list.get(i);
			// This is a plain suffix match, so "rtd" also matches names not ending in ".rtd". A
			// matching absolute path is the only candidate tried, and an unreadable one returns
			// null. A relative name is looked up under the offline path, if one is given, and if
			// it is not readable the search moves on.
			if (fname.endsWith(ext))
			{
				// If it's an absolute path then we try to get that file and nothing else
				Path p = Paths.get(fname);
				if(p.isAbsolute())
				{
					if(Files.isReadable(p))
						return p.toFile();
					else
						return null;
				}
				if(getOfflineFilePath() != null)
					p = Paths.get(getOfflineFilePath(), fname);
				if(Files.isReadable(p))
					return p.toFile();
			}
		}
		return null;
	}
	
	private static File xGetFileByExtension(String ext)
	{
		File tmp = xxGetFileByExtension(ext, clArgs);
		if(tmp == null)
			tmp = xxGetFileByExtension(ext, cfgArgs);
		return tmp;
	}

	private static File xGetElfFile(ArrayList<String> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			String argi = list.get(i);
			// Candidates are names ending in ".elf", or paths with a separator and no dot at all.
			// Each must exist and start with the ELF magic.
			if(argi.endsWith(".elf") || (
					((argi.contains(File.separator)||(argi.contains("/")))
					// Paths without an extension may also be ELF files
					&& !argi.contains("."))))
			{
				File f = getExistingFile(argi);
				if(f == null)
					continue;
				if (isElfFile(f))
					return f;
			}
		}
		return null;
	}
	
	/** Returns an ArgLocation based on a string index search */
	private static ArgLocation xxGetParam(String testArg, ArrayList<String> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			String argi = list.get(i);
			if (argi.startsWith(testArg))
			{
				return new ArgLocation(list, i);
			}
		}
		return new ArgLocation(null, -1);
	}

	/**
	 * Find the first argument starting with 'testArg' and return the rest of it as an
	 * integer, for instance "-tmfmt=" style arguments; 'def' if there is no such argument
	 */
	public static int xGetIntParam(String testArg, int def)
	{
		ArgLocation loc = xxGetParam(testArg, clArgs);
		if (loc.index == -1)
			loc = xxGetParam(testArg, cfgArgs);
		if (loc.index == -1)
			return def;
		// Throws NumberFormatException if the rest of the argument is not a decimal integer.
		return Integer.parseInt(loc.list.get(loc.index).substring(testArg.length()));
	}

	/**
	 * Find the first argument starting with 'testArg' and return the rest of it,
	 * for instance "-tmfmt=" style arguments; empty string if there is no such argument
	 */
	public static String xGetParam(String testArg)
	{
		ArgLocation loc = xxGetParam(testArg, clArgs);
		if (loc.index == -1)
			loc = xxGetParam(testArg, cfgArgs);
		if (loc.index == -1)
			return "";
		// Returns "" rather than null when absent; "tmfmt=lm" gives "lm".
		return loc.list.get(loc.index).substring(testArg.length());
	}

	/**
	 * Return true if no command line arguments present.
	 */
	public static boolean isEmpty()
	{
		return (clArgs.isEmpty() && cfgArgs.isEmpty());
	}
	
	/**
	 * Return true if program should check for the evp bug.
	 */
	public static boolean checkForEvpBug()
	{
		// DQR_DETECT_EVP_BUGS turns this on whenever it is set, whatever its value.
		return argIsPresent("detect-evp-bug") || argIsPresent("validate") || argIsPresent("sanitycheck") || System.getenv("DQR_DETECT_EVP_BUGS") != null;
	}
}
