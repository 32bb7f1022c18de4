package com.selnerel.trace.dq.offline;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.model.ITraceSource;
import com.selnerel.trace.dq.pdtrace.PdtraceTmMsgManager;
import com.selnerel.trace.dq.util.mem.MemorySourceBinaryImage;
import com.selnerel.trace.dq.util.mem.MemorySourceElfFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Dequeue engine that reads trace data from offline files (.rtd, .rtt, .tcf, .mem and ELF files).
 */
public class MipsDequeuEngineOffLine extends MipsDequeEngine {

    File rawTraceFile;					// rtd input file
    File timeStampFile;					// rtt input file
    File tcfFile;						// tcf input file
    File currentDirectory;				// current running directory
    /**
     * Memory image files for setupTarget, rebuilt from scratch on every call to
     * initTargetSpecific. setupTarget creates one memory target per entry, keyed by absolute path.
     */
    ArrayList<File> memFileList;

    /**
     * All input files are resolved here, so a missing .rtd or .tcf fails construction with an
     * exception rather than failing later in setupTarget.
     */
    public MipsDequeuEngineOffLine() throws Exception {
        super();
        initTargetSpecific();
    }

    /**
     * Picks one of three modes: a common base name, a directory tree, or files named on the
     * command line. On normal return, rawTraceFile and tcfFile are both set; otherwise an
     * exception is thrown.
     */
    private void initTargetSpecific() throws Exception {
        // current directory and the list of memory files
        currentDirectory = new File(".");
        memFileList = new ArrayList<File>();

        // With neither an offline path nor a trace data file given, the current directory is used,
        // which then takes the directory branch below.
        String olpath_temp = CmdLineArgs.getOfflineFilePath();

        // user not specified path or file....
        if (olpath_temp == null && CmdLineArgs.getTraceDataFile() == null)
            olpath_temp = ".";

        // set path to canonical name
        String olpath = (olpath_temp == null ? null : Paths.get(olpath_temp).toRealPath().toString());

        if (olpath != null) {
            // add ELF files given on the command line
            elfFileList.addAll(CmdLineArgs.getCommandLineElfFiles());

            File olDir = new File(olpath);
            // Base name mode: for "/data/run1", run1.rtd and run1.tcf must exist, while run1.rtt
            // and run1.mem are optional.
            if (olDir.isDirectory() == false) {
                // the path is not a directory: treat it as the common base
                // name of the offline files: .rtd, .rtt, .tcf

                File olRtd = new File(olpath + ".rtd");
                if (olRtd.exists() == false)
                    throw new Exception("Invalid or no *.rtd file found ");
                else
                    rawTraceFile = olRtd;

                File olTcf = new File(olpath + ".tcf");
                if (olTcf.exists() == false)
                    throw new Exception("Invalid or no *.tcf file found ");
                else
                    tcfFile = olTcf;

                File olRtt = new File(olpath + ".rtt");
                if (olRtt.exists())
                    timeStampFile = olRtt;

                File olMem = new File(olpath + ".mem");
                if (olMem.exists())
                    memFileList.add(olMem);

                // also scan the containing directory for memory and elf files.
                String root = olpath.substring(0, olpath.lastIndexOf(File.separator));
                // Everything before the last separator, e.g. "/data/run1" gives "/data".
                File olRootPath = new File(root);

                // remove the current file from the list if the command line
                // says to do this.
                if (CmdLineArgs.includeAllMemFiles())
                    memFileList.clear();

                if (olRootPath.isDirectory()) {
                    // scan the tree for memory files
                    ArrayList<String> allFiles = new ArrayList<String>();
                    // The scan recurses, so .mem and ELF files in subdirectories of the base
                    // directory are picked up too.
                    scanTree(Paths.get(olRootPath.toString()), allFiles, true);

                    // add mem files
                    addScannedMemFiles(allFiles);

                    // add elf files
                    if (CmdLineArgs.skipElfFiles == false)
                        addScannedElfFiles(allFiles);
                }
            } else {
                // its a directory.  Put the filenames into a list using the tree
                ArrayList<String> allFiles = new ArrayList<String>();
                // Directory mode: every file in the tree is classified by extension. At most one
                // .rtd, .rtt and .tcf are allowed, but any number of .mem files.
                scanTree(Paths.get(olpath), allFiles, true);
                rawTraceFile = null;
                timeStampFile = null;
                tcfFile = null;

                // process each file, find each of the defining extensions
                // that make up part of the trio
                for (String filename : allFiles) {
                    if (filename.endsWith(".rtd")) {
                        if (rawTraceFile != null)
                            throw new Exception("Multiple RTD files found! There can be only one.");
                        rawTraceFile = new File(filename);
                    } else if (filename.endsWith(".rtt")) {
                        if (timeStampFile != null)
                            throw new Exception("Multiple RTT files found! There can be only one.");
                        timeStampFile = new File(filename);
                    } else if (filename.endsWith(".mem")) {
                        File olMem = new File(filename);
                        if (olMem.exists())
                            memFileList.add(olMem);
                    } else if (filename.endsWith(".tcf")) {
                        if (tcfFile != null)
                            throw new Exception("Multiple TCF files found! There can be only one.");
                        tcfFile = new File(filename);
                    } else if (CmdLineArgs.skipElfFiles == false) {
                        File elfFile = new File(filename);
                        if (CmdLineArgs.isElfFile(elfFile))
                            elfFileList.add(elfFile);
                    }
                }
            }

            // add memory file if set.
            File mf = CmdLineArgs.getMemImgFile();
            if (mf != null) {
                // An explicit memory image replaces all found ones unless "allmem" is given. File
                // equality compares path strings, so a differently spelled path to the same file
                // is added again.
                if (CmdLineArgs.argIsPresent("allmem") == false)
                    memFileList.clear();
                if (memFileList.contains(mf) == false)
                    memFileList.add(mf);
            }

            // Needed for directory mode, where the scan may find no .rtd or .tcf at all.
            if (rawTraceFile == null)
                throw new Exception("Missing raw trace data (rtd) file in " + olpath);

            if (tcfFile == null)
                throw new Exception("Missing TCF file found in " + olpath);
        }
        // no offline path: use the files given on the command line.
        else {
            // Command line mode: the trace and config files must be given explicitly.
            rawTraceFile = CmdLineArgs.getTraceDataFile();
            if (rawTraceFile == null) {
                throw new Exception("No raw trace file (rtd) found.");
            }

            // get timestamp file if available
            timeStampFile = (filterTimeStamps ? null : CmdLineArgs.getTimeStampFile());

            tcfFile = CmdLineArgs.getConfigFile();
            if (tcfFile == null) {
                throw new Exception("No trace config file (tcf) found.");
            }

            // get absolute path of tcf and scan it to find run and compile time memory
            // and elf files
            ArrayList<String> allFiles = new ArrayList<String>();
            // The tcf file's directory tree is scanned, but the results are only used with
            // includeAllMemFiles, or where no explicit memory or ELF file was given.
            scanTree(Paths.get(tcfFile.getAbsolutePath()).getParent(), allFiles, true);
            if (CmdLineArgs.includeAllMemFiles()) {
                addScannedMemFiles(allFiles);
                if (CmdLineArgs.skipElfFiles == false)
                    addScannedElfFiles(allFiles);
            } else {
                // get memory
                File memoryFile = CmdLineArgs.getMemImgFile();
                if (memoryFile != null)
                    memFileList.add(memoryFile);
                else
                    addScannedMemFiles(allFiles);

                // unless ELF files are skipped, use the ELF file given at
                // the command line, otherwise the scanned ones.
                if (CmdLineArgs.skipElfFiles == false) {
                    File elfFile = CmdLineArgs.getElfFile();
                    if (elfFile != null) {
                        // An explicitly named ELF file that fails the check is an error, whereas
                        // scanned files that fail it are simply left out.
                        if (CmdLineArgs.isElfFile(elfFile) == false)
                            throw new Exception("Specified ELF file is not a valid ELF file: " + elfFile.getAbsolutePath());
                        else
                            elfFileList.add(elfFile);
                    } else
                        addScannedElfFiles(allFiles);
                }
            }
        }
    }

    /**
     * add any elf files to the elfFileLIst
     * 
     * @param allFiles
     *            - list of files scanned.
     */
    private void addScannedElfFiles(ArrayList<String> allFiles) {
        // Every scanned file is tested, whatever its extension, and skipElfFiles is not consulted
        // here.
        for (String filename : allFiles) {
            File elfFile = new File(filename);
            if (CmdLineArgs.isElfFile(elfFile))
                elfFileList.add(elfFile);
        }
    }

    /**
     * add any mem files to memFileList
     * 
     * @param allFiles
     *            - list of files scanned.
     */
    private void addScannedMemFiles(ArrayList<String> allFiles) {
        // Adds every existing .mem file, with no check for entries already in the list.
        for (String filename : allFiles) {
            if (filename.endsWith(".mem")) {
                File olMem = new File(filename);
                if (olMem.exists())
                    memFileList.add(olMem);
            }
        }
    }

    @Override
    protected void setupTarget() throws Exception {
        // Must come first: TraceSourceFile takes its record width from deviceConfiguration, and
        // the memory images take their endianness from it.
        setupDeviceConfiguration(tcfFile);
        if (deviceConfiguration == null) {
            throw new RuntimeException("No device configuration found for src id " + super.primarySrcId + ", Check TCF file.");
        }

        // raw trace now in a RTD wrapper
        if (rawTraceFile != null) {
            ITraceSource traceSource = new TraceSourceFile(rawTraceFile, timeStampFile, deviceConfiguration);
            if (traceSource.getFrameRange() != null) {
                debug(2, "RTD File Frame Range = " + traceSource.getFrameRange().startFrame + ".." + traceSource.getFrameRange().endFrame);
                debug(2, "");
            }
            primaryDeviceConfiguration.rawTraceSource = traceSource;
            // Out of range start frames are clamped by setStartFrame.
            primaryDeviceConfiguration.rawTraceSource.setStartFrame(traceSourceStartFrame);
            // every other device reads the words of its own source with a reader of its own
            for (DeviceConfiguration dc : targetConfiguration.devConfigCoreNumberMap.values()) {
                if (dc != primaryDeviceConfiguration) {
                    dc.rawTraceSource = new TraceSourceFile(rawTraceFile, timeStampFile, deviceConfiguration);
                }
            }
        }

        // setup memory
        for (File memFile : memFileList) {
            // Paths already registered, e.g. on a repeated call from getTmMessageManager, are not
            // loaded a second time.
            if (memoryManager.hasTarget(memFile.getAbsolutePath()) == false) {
                MemorySourceBinaryImage mifbin = new MemorySourceBinaryImage(memFile.getAbsolutePath(), deviceConfiguration.isBigEndian, respectAsidMmid);
                memoryManager.createTarget(memFile.getAbsolutePath(), mifbin);
                binaryUtilties.createTarget(mifbin);
            }
        }

        // setup elf(s)
        for (File elfFile : elfFileList) {
            if (memoryManager.hasTarget(elfFile.getAbsolutePath()) == false) {
                MemorySourceElfFile memElf = new MemorySourceElfFile(elfFile.getAbsolutePath());
                memoryManager.createTarget(elfFile.getAbsolutePath(), memElf);
                binaryUtilties.createTarget(memElf);
            }
        }
    }

    @Override
    protected void cleanupTarget() throws Exception {
        for (DeviceConfiguration dc : targetConfiguration.devConfigCoreNumberMap.values()) {
            ((TraceSourceFile) dc.rawTraceSource).close();
        }
    }

    @Override
    protected PdtraceTmMsgManager getTmMessageManager(DeviceConfiguration deviceConfig, int srcId) throws Exception {
        // File discovery and target setup are re-run so each core gets a newly opened
        // TraceSourceFile with its own file position.
        initTargetSpecific();
        setupTarget();
        // this re-initializes the Trace message iterator to use the right start position based on the core
        deviceConfig.rawTraceSource = primaryDeviceConfiguration.rawTraceSource;
        PdtraceTmMsgManager tmmOtherCore = new PdtraceTmMsgManager(deviceConfig, deviceConfig.rawTraceSource);
        return tmmOtherCore;
    }

    @Override
    protected void processSaveOffline() throws DQException, Exception {
    }

    @Override
    protected void processSaveOfflineMemoryOnly() throws DQException {
    }

    /**
     * This function recursively search for all files in the given directory,
     * skipping .ref and .err files and hidden files and directories.
     * 
     * @param directory
     * @param all
     * @param recurse
     */

    static void scanTree(Path directory, final Collection<String> all, boolean recurse) {
        // Skips .ref and .err files, hidden files, and hidden directories together with their
        // whole subtree.
        try {
            Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    String filename = file.toString();
                    String fp = file.getFileName().toString();
                    if (filename.endsWith(".ref") == false
                            && filename.endsWith(".err") == false
                            && fp.startsWith(".") == false) {
                        all.add(filename);
                    }

                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    String path = dir.getFileName().toString();
                    // This also applies to the start directory, so a start directory whose own
                    // name begins with "." yields no files.
                    if (path.startsWith("."))
                        return FileVisitResult.SKIP_SUBTREE;

                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                    // an unreadable file or directory is left out and the walk goes on
                    exc.printStackTrace();
                    return FileVisitResult.CONTINUE;
                }

            });
        } catch (IOException e) {
            // On failure, files added before the error stay in the list; the callers' missing-file
            // checks then report anything absent.
            e.printStackTrace();
        }
    }
}
