/*
 * Runs one trace dequeuing session. Constructing the engine parses command-line options into
 * mostly static settings. post() then has the subclass set up the target, fits the requested frame
 * range to the raw buffer and configures trace records. deque() picks one or more output passes.
 * Each pass reads the primary device's raw trace source as raw words, TF messages, CM messages or
 * collated trace records, filters them against argFrameRange and prints through ConsoleOut. Frame
 * numbers in argFrameRange and in decoded messages are raw word indexes scaled by frameMultiplier,
 * so most range tests divide by it.
 */
package com.selnerel.trace.dq.core;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.elf.elfmanager.ElfDataManager;
import com.selnerel.trace.dq.da.DaScript;
import com.selnerel.trace.dq.iflowtrace.IFlowTmMsgManager;
import com.selnerel.trace.dq.iflowtrace.IflowTFMessage;
import com.selnerel.trace.dq.model.IBinaryUtilities;
import com.selnerel.trace.dq.model.IDqProfilier;
import com.selnerel.trace.dq.model.IMipsDequeEngine;
import com.selnerel.trace.dq.model.IRawTraceWord;
import com.selnerel.trace.dq.model.ITFMessage;
import com.selnerel.trace.dq.model.ITraceProcessor;
import com.selnerel.trace.dq.model.ITraceRecord;
import com.selnerel.trace.dq.pdtrace.PdtraceTmMsgManager;
import com.selnerel.trace.dq.pdtrace.TmBufferInfo;
import com.selnerel.trace.dq.pdtrace.cm.CmTfMessage;
import com.selnerel.trace.dq.pdtrace.cm2.Cm2TfMessage;
import com.selnerel.trace.dq.pdtrace.tfm.CoreTFFactory;
import com.selnerel.trace.dq.pdtrace.tfm.TF1;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;
import com.selnerel.trace.dq.util.Profiler;
import com.selnerel.trace.dq.util.StdinReadThread;
import com.selnerel.trace.dq.util.binutil.BinUtilException;
import com.selnerel.trace.dq.util.binutil.BinaryUtilitiesManager;
import com.selnerel.trace.dq.util.mem.MemoryManager;
import com.selnerel.trace.dq.validate.CpuTrace;
import com.melradex.ics.traceDQ.BatchValidate;
import com.melradex.ics.traceDQ.MipsDQer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Most settings are static, so they outlive any one engine instance; initializeDequer resets only
 * some of them, such as primarySrcId, prestart and targetConfiguration, each time an engine is
 * built.
 */
public abstract class MipsDequeEngine implements IMipsDequeEngine {
	
	/**
	 * Shared by the save-offline argument check and the info path, both of which refuse to go on
	 * without a usable range.
	 */
	private static final String INVALID_FRAME_RANGE_MSG = "You must specify a valid frame range, \"all\", \"first n\", or \"last n\"";

	/**
	 * Prints only when level is at or below CmdLineArgs.debugLevel; with debugLevel 1, a level 2
	 * message is dropped. Each line of a multi-line string gets its own prefix so every line stays
	 * tagged.
	 */
	public static void debug(int level, String s) {
		if (level <= CmdLineArgs.debugLevel) {
			String lines[] = s.split("\n");
			for (String l : lines) {
				System.err.println("debug(" + level + "): " + l);
			}
		}
	}


	/**
	 * Yields 0 when no sources were listed, otherwise the first listed id, which can be -1 when
	 * all cores were requested.
	 */
	private int getPrimarySourceId() {
		if (srcIdShowList.isEmpty()) {
			return 0;
		}
	    return srcIdShowList.get(0);
	}

	
	/**
	 * The device whose raw trace source every pass reads; setupDeviceConfiguration sets it and
	 * copies it into deviceConfiguration.
	 */
	protected static DeviceConfiguration primaryDeviceConfiguration = null;
	public static DeviceConfiguration deviceConfiguration = null;

	public static MemoryManager memoryManager = MemoryManager.getInstance();
	public static IBinaryUtilities binaryUtilties = BinaryUtilitiesManager.getInstance();
	public static ElfDataManager elfDataMgr = ElfDataManager.getInstance();

	public static boolean isDasmResolved = false;
	public static boolean respectAsidMmid = false;
	public static boolean showAsidMmid = false;

	public static boolean noOutput = false;
	public static boolean skipBranchLikley = false;

	public static boolean outputFormatTm = false;
	public static boolean outputFormatRaw = false;
	public static boolean outputFormatMdi = false;
	public static boolean showAlignedCmInfo = false;

	public static boolean filterNoIdle = false;
	public static boolean filterNoPcv = false;
	public static boolean filterInstWithoutData = false;

	public static boolean cmTrace = false;
	public static boolean memRange = false;
	public static boolean dqAll = false;
	/**
	 * lastFrames and firstFrames only matter in adjustFrameRange when no explicit frame range was
	 * given; 0 means not requested.
	 */
	public static int lastFrames = 0;
	public static int firstFrames = 0;
	public static int vers = 0;

	/**
	 * An empty list means the primary device only, a single -1 means every core with a src below
	 * 12, and ids 12 to 14 also switch on raw output.
	 */
	public static ArrayList<Integer> srcIdShowList;
	public static boolean forceMemElfFile = false;
	public static int hdiPort = -1;

	/***** SAVE OFFLINE DATA *****/
	public static boolean isSaveOffline = false;
	public static boolean isSaveOfflineMemory = false;
	public static boolean continueOnError = false;
	public static boolean noTCFGeneration = false;
	public static String saveOfflinePathName = "";
	/**
	 * soCoreMask defaults to -1L, which has every bit set.
	 */
	public static ArrayList<AddressRange> soMemRanges = null;
	public static long soCoreMask = -1L;

	public ArrayList<File> elfFileList = new ArrayList<File>();

	public static boolean doSanityCheck = false;

	/**
	 * Unscaled raw word index where trace sources begin reading; derived in adjustFrameRange and
	 * never negative.
	 */
	public static long traceSourceStartFrame = 0;

	/**
	 * Holds scaled frame numbers (raw word index times frameMultiplier); negative ends are filled
	 * in by adjustFrameRange.
	 */
	public static FrameRange argFrameRange = null;
	
	public FrameRange argSoFrameRange;

	private boolean outputConfigSummary;

	private boolean showSanityCheckProgress;

	public static int primarySrcId = -1;
	public static int forcedSrc = -1;
	public static boolean forceSrc = false;

	/**
	 * Cap on raw words read by processRawOutput; a -1 from the command line becomes
	 * Long.MAX_VALUE, so there is no cap.
	 */
	public static long maxWords;

	public static StdinReadThread stdinReadThread = null;

	public static int memoryRetryLimit = 8;

	/**
	 * Outputs an error message together with the command line and the config file contents.
	 * @param errMsg Error message to include in the output along with other useful information.
	 */
	public static void printErrorMessage(String errMsg) {
		// Redirects first so the error text lands in the same output file as normal output.
		if (CmdLineArgs.outputToFile()) {
			ConsoleOut.setOutputToFile(resolveOutputFile());
		}
		// During batch validation only the bare message is printed, without the command line or
		// config dump.
		if (BatchValidate.validating) {
			ConsoleOut.println(errMsg);
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("error(0): Trace DQ failed with the following error(s):\n");
		sb.append("error(0): * \n");
		sb.append("error(0): * " + errMsg);
		sb.append("\n");
		sb.append("error(0): * \n");
		sb.append("error(0): Command line: " + CmdLineArgs.clArgString());
		sb.append("\n");
		// The config section is added only when a config file supplied non-empty content.
		String tmp = CmdLineArgs.getConfigFileContents();
		if ((tmp != null) && (tmp.length() > 0)) {
			sb.append("error(0): Config file: " + CmdLineArgs.configFileName);
			sb.append("\n");
			sb.append("error(0): Config file content:\n");
			sb.append(CmdLineArgs.getConfigFileContents());
		}
		sb.append("error(0): Use '-h' command line argument for help\n");
		// Goes to stderr and to ConsoleOut, which may be a file, so the error is visible in both
		// places.
		System.err.println(sb.toString());
		ConsoleOut.println(sb.toString());
	}

	/**
	 * Relative output paths are resolved against the offline file path. For example "." becomes
	 * the offline path itself, and "out" becomes offlinePath/out; if the result is an existing
	 * directory, "dq.txt" is appended inside it.
	 */
	private static String resolveOutputFile() {
		String outputFile = CmdLineArgs.getOutputFilePath();
		if (outputFile.equals(".")) {
			outputFile = CmdLineArgs.getOfflineFilePath();
		} else if (!Paths.get(outputFile).isAbsolute()) {
			outputFile = Paths.get(CmdLineArgs.getOfflineFilePath(), outputFile).toString();
		}
		if (Paths.get(outputFile).toFile().isDirectory()) {
			outputFile = Paths.get(outputFile, "dq.txt").toString();
		}
		return outputFile;
	}

	/**
	 * @throws Exception
	 */
	public MipsDequeEngine() throws Exception {   			

		// The boolean result is ignored, so an early false return (debug info or an interrupted
		// stdin thread) still yields a constructed but only partly configured engine.
		initializeDequer();				
	}

	/**
	 * Order matters: output redirection must happen before anything is printed, and the
	 * save-offline flag must be read before choosing which argument parser runs. Returns false
	 * when it stops early.
	 */
	private boolean initializeDequer() throws Exception {

		// The factory keeps static state, so it is cleared for every new engine.
		CoreTFFactory.reset();

		showCycleCount = CmdLineArgs.argIsPresent("cc");
		TraceRecord.startingCycleCount = CmdLineArgs.getIntArgument("cc", 0);

        doSanityCheck = CmdLineArgs.argIsPresent("sanitycheck");
		// Progress text is printed only when sanity checking with "notext", so it does not
		// interleave with decoded output.
		showSanityCheckProgress = (doSanityCheck && CmdLineArgs.argIsPresent("notext"));

		invalidateDataTrace = false;

		// In debug-info mode the command line is echoed and nothing else is parsed.
		if (CmdLineArgs.isDebugInfo()) {
			ConsoleOut.print(CmdLineArgs.clArgString());
			return false;
		}		
		if (CmdLineArgs.outputToFile()) {
			ConsoleOut.setOutputToFile(resolveOutputFile());
		}

		boolean noIntr = false;

		noIntr = CmdLineArgs.noInterrupt();

		noOutput = CmdLineArgs.argIsPresent("nooutput");

		skipBranchLikley = CmdLineArgs.argIsPresent("skipbl");

		showAlignedCmInfo = CmdLineArgs.isAlign();

		maxWords = CmdLineArgs.getMaxWords();
		if (maxWords == -1) {
			maxWords = Long.MAX_VALUE;
		}

		// The stdin watcher lets a user abort long loops; if the wait for it to start is
		// interrupted, initialization stops here.
		if (!noIntr) {
			try {
				startStdinReadThread();
			} catch (InterruptedException e) {
				return false;
			}
		}

		isSaveOffline = CmdLineArgs.isSaveOffline();
		isSaveOfflineMemory = CmdLineArgs.isSaveOfflineMemory();		
		filterTimeStamps = CmdLineArgs.filterTimeStamps();
				
		// These statics would otherwise carry values from a previous engine; setupTarget and
		// parseDequerArgs fill them in again.
		primarySrcId = -1;
		prestart = 0;
		targetConfiguration = null;
		if (isSaveOffline) {
			this.parseSaveOfflineArgs();
		} else {
			parseDequerArgs();
		}
		return true;
	}
	
	/**
	 * Copies regular decoding options into the static flags read by the output passes; none of
	 * these are read in save-offline mode.
	 */
	private void parseDequerArgs() throws Exception {

		lastFrames = CmdLineArgs.getLastNFrames();
		firstFrames = CmdLineArgs.getFirstNFrames();
		dqAll = CmdLineArgs.decodeAll();
		info = CmdLineArgs.info();

		resolveSourceInfo = CmdLineArgs.argIsPresent("sym");
		// Source lines and symbols can only be resolved when "sym" is given; "nosourceline" and
		// "nosymbols" turn each off separately.
		resolveSourceLine = resolveSourceInfo && !CmdLineArgs.argIsPresent("nosourceline");
		resolveSymbolInfo = resolveSourceInfo && !CmdLineArgs.argIsPresent("nosymbols");

		doNotConsolidateSourceInfo = CmdLineArgs.argIsPresent("donotconsolidate");
		showSourceOnNewLine = !doNotConsolidateSourceInfo;

		isDasmResolved = CmdLineArgs.argIsPresent("dasm");

		// "asid" and "mmid" switch on both respecting and showing the ID; the resp* and show*
		// forms switch on one each.
		respectAsidMmid = CmdLineArgs.argIsPresent("respasid") || CmdLineArgs.argIsPresent("asid") || CmdLineArgs.argIsPresent("respmmid") || CmdLineArgs.argIsPresent("mmid");
		showAsidMmid = CmdLineArgs.argIsPresent("showasid") || CmdLineArgs.argIsPresent("asid") || CmdLineArgs.argIsPresent("showmmid") || CmdLineArgs.argIsPresent("mmid");
		showPom = CmdLineArgs.argIsPresent("showpom");

		outputFormatTm = CmdLineArgs.formatTM();

		outputFormatMdi = CmdLineArgs.outputMDIFormat();

		outputConfigSummary = CmdLineArgs.argIsPresent("cs") || CmdLineArgs.argIsPresent("config-summary");

		memRange = CmdLineArgs.memRange();

		statusOnly = CmdLineArgs.statusOnly();

		forceMemElfFile = CmdLineArgs.forceMemElf();

		vers = CmdLineArgs.getTcfVersion();
		// With forceMemElf, memory reads consult the ELF image before other memory.
		MemoryManager.setUseElfMemoryFirst(forceMemElfFile);

		buff = CmdLineArgs.buff();

		filterTc = CmdLineArgs.getFilterTc();
		filterIpcSyncs = CmdLineArgs.filterIpcSyncs();
		filterNoIdle = CmdLineArgs.filterIdle();
		filterNoPcv = CmdLineArgs.argIsPresent("nopcv");
		filterInstWithoutData = CmdLineArgs.argIsPresent("noiwod");

		srcIdShowList = CmdLineArgs.getSrcIdList();
		primarySrcId = getPrimarySourceId();
		// -1 means no forced source, which also sets forceSrc false.
		forcedSrc = CmdLineArgs.getIntArgument("forcesrc", -1);
		forceSrc = (forcedSrc != -1);

		cmTrace = CmdLineArgs.fetchCmTrace();

		// Asking for src 12, 13 or 14 alone is enough to produce raw output, even without the raw
		// format flag.
		outputFormatRaw = CmdLineArgs.outputRAWFormat() || srcIdShowList.contains(12) || srcIdShowList.contains(13) || srcIdShowList.contains(14);
        // Format 1 is the default, and later checks override earlier ones: "raw2" together with
        // "systrace" ends as format 5.
        RawTraceWord.setOutputFormat(1);
        if (CmdLineArgs.argIsPresent("raw2")) {
            RawTraceWord.setOutputFormat(2);
        }
        if (CmdLineArgs.argIsPresent("raw3")) {
            RawTraceWord.setOutputFormat(3);
        }
        if (CmdLineArgs.argIsPresent("raw4")) {
            RawTraceWord.setOutputFormat(4);
        }
        if (CmdLineArgs.argIsPresent("systrace")) {
            RawTraceWord.setOutputFormat(5);
        }
        // A custom format string from "stf" is installed in addition to the numbered format chosen
        // above.
        if (CmdLineArgs.argIsPresent("stf")) {
        	RawTraceWord.setCustomFormat(CmdLineArgs.getArgument("stf"));
        }

        // The "tdm" and "cdm" options also imply continuing past errors.
        continueOnError = CmdLineArgs.continueOnError() || CmdLineArgs.argIsPresent("tdm") || CmdLineArgs.argIsPresent("cdm");
	}

	/**
	 * Memory-only mode needs a path prefix and at least one memory range. Full save-offline needs
	 * a path prefix and a frame range. Each missing piece throws at once.
	 */
	private void parseSaveOfflineArgs() throws Exception {

		if (isSaveOfflineMemory) {
			saveOfflinePathName = CmdLineArgs.getSaveOfflinePathName();
			if (saveOfflinePathName == null) {
				throw new Exception("You must specify a valid file path/name prefix");
			}
			soMemRanges = CmdLineArgs.getSoMemRange();
			if (soMemRanges == null) {
				throw new Exception("Invalid or no memory range found ");
			}
			srcIdShowList = CmdLineArgs.getSrcIdList();
		}
		else {
			noTCFGeneration = CmdLineArgs.noTcfGeneration();
			saveOfflinePathName = CmdLineArgs.getSaveOfflinePathName();
			if (saveOfflinePathName == null) {
				throw new Exception("You must specify a valid file path/name prefix");
			}
			// A null range means the argument was missing or unparsable.
			FrameRange framerange = CmdLineArgs.getSoFrameRange();
		    argSoFrameRange = framerange;
		    if (argSoFrameRange == null) {
		        throw new Exception(INVALID_FRAME_RANGE_MSG);
		    }
			soCoreMask = CmdLineArgs.getSoCoresMask();
			soMemRanges = CmdLineArgs.getSoMemRange();
			srcIdShowList = CmdLineArgs.getSrcIdList();
		}
	}

	@Override
	public void post() throws Exception {
		setupTarget();
		// CPU trace checking is set up before the frame range is read, with the primary device.
		CmdLineArgs.setupCpuTrace(primaryDeviceConfiguration, false);
		argFrameRange = CmdLineArgs.getFrameRange();

		// The disassembler tool path depends on the core's architecture revision; if it cannot be
		// set, the manager's own error text is thrown.
		if (!BinaryUtilitiesManager.getInstance().setBinUtilPath(primaryDeviceConfiguration.config_AR, CmdLineArgs.getDisassembler())) {
			throw new Exception(BinaryUtilitiesManager.getInstance().getErrorMessage());
		}

		// For this architecture revision branch-likely handling is always skipped, whatever the
		// command line said.
		if (primaryDeviceConfiguration.config_AR == 2L) {
			skipBranchLikley = true;
		}
		if (primaryDeviceConfiguration.unsupportedCoreType) {
			throw new Exception("DQer does not support this core type");
		}

		// rawFrameRange must be captured before adjustFrameRange, which uses it to fill open or
		// implied range ends.
		this.rawFrameRange = primaryDeviceConfiguration.rawTraceSource.getRawBufferRange();
		// iFlow v2 trace turns off both ASID/MMID options regardless of the command line.
		if (targetConfiguration.isIflowTrace && primaryDeviceConfiguration.isIflowV2) {
			respectAsidMmid = false;
			showAsidMmid = false;
		}

		adjustFrameRange(this.rawFrameRange);

		// Static record state is initialized before being configured for the primary device.
		TraceRecord.init();
		TraceRecord.configure(primaryDeviceConfiguration);

		// The script instance is created up front only when source information will be resolved.
		if (resolveSourceInfo) {
			DaScript.getInstance();
		}
    }
	
	protected abstract void setupTarget() throws Exception;

	protected abstract void cleanupTarget() throws Exception;

    /**
     * Returns a ITraceRecordIterator instance
     * @return An iterator over the trace records.
     */
    @Override
    public Iterator<ITraceRecord> getTraceRecordIterator() throws Exception {
        // Valid only after post(), since both the source list and traceSourceStartFrame come from
        // it.
        return (new TraceRecordCollator(getSrcDevConfigList(), traceSourceStartFrame)).iterator();
    }


    @Override
    public String[] getElfFileList() {
        // Returns an empty array, independent of the elfFileList field.
        return new String[0];
    }

    @Override
    public void deque() throws Exception {
        // addSeparator puts a blank line between successive passes; hasOutput tracks whether any
        // pass produced output so that trace records can be the default.
        boolean addSeparator = false;
        boolean hasOutput = false;

        if (outputConfigSummary) {
            // Did we want the CM trace config summary?
            if (CmdLineArgs.argIsPresent("cm")) {
                // The CM summary comes from device configuration 15 and leaves hasOutput false, so
                // a trace-record pass still follows.
                ConsoleOut.print(targetConfiguration.getDeviceConfiguration(15).configSummary.toString());
            } else {
                ConsoleOut.print(primaryDeviceConfiguration.configSummary.toString());
                hasOutput = true;
            }
        }
        if (info) {
            if (addSeparator) {
                ConsoleOut.println("\n");
            }
            addSeparator = true;
            processInfoOuput(primaryDeviceConfiguration);
            hasOutput = true;
        }
        // Config summary, info and memory-only save need no range; anything else without a frame
        // range is rejected here.
        if (!info && !outputConfigSummary && !isSaveOfflineMemory && argFrameRange == null && argSoFrameRange == null) {
            throw new Exception("No frame range specifier found. You must specify a frame range to process (or 'all')");
        }
        if (outputFormatTm) {
            if (addSeparator) {
                ConsoleOut.println("\n");
            }
            addSeparator = true;
            // If no sources specified
            if (srcIdShowList.isEmpty()) {
                processTmOutput(new DeviceConfiguration [] {primaryDeviceConfiguration});
            } else {
                ArrayList<DeviceConfiguration> dcs = new ArrayList<DeviceConfiguration>();
                for (int srcId : srcIdShowList) {
                    DeviceConfiguration dc = targetConfiguration.getDeviceConfigurationFromSrcId(srcId);
                    if (dc != null) {
                        dcs.add(dc);
                    }
                }
                processTmOutput(dcs.toArray(new DeviceConfiguration[0]));
            }
            hasOutput = true;
        }
        if (outputFormatRaw) {
            if (addSeparator) {
                ConsoleOut.println("\n");
            }
            addSeparator = true;
			processRawOutput();
			hasOutput = true;
        }
        // A "dasm" request adds its own trace-record pass, separate from the default one below.
        if (CmdLineArgs.argIsPresent("dasm")) {
            if (addSeparator) {
                ConsoleOut.println("\n");
            }
            addSeparator = true;
            processTraceRecordOutput();
            hasOutput = true;
        }
        // Trace records are the fallback when nothing else printed, and are also forced by "mdi".
        if (!hasOutput || CmdLineArgs.argIsPresent("mdi")) {
            if (addSeparator) {
                ConsoleOut.println("\n");
            }
            addSeparator = true;
            processTraceRecordOutput();
            hasOutput = true;
        }
        // Runs only when all passes finished; an exception from a pass skips it.
        cleanupTarget();
    }
	
	/**
	 * Priority order: memory-range scan, then CM-only trace, then save-offline, then endpoints or
	 * syncs, and finally full trace records.
	 */
	private void processTraceRecordOutput() throws Exception {
		if (memRange) {
			printAutoMemRange();
		} else {
			if (cmTrace) {
                // CM revision 35 has its own message format; every other revision goes through the
                // 2.x reader.
                if (cmRev == 35) {
                    processCm35Only();
                }
                else {
                    processCm2xOnly();
                }
			} else if (isSaveOffline) {
				// Save-offline does nothing without a non-empty path prefix; memory-only saving
				// also needs ranges.
				if ((saveOfflinePathName != null) && (saveOfflinePathName.length() > 0)) {
					if ((isSaveOfflineMemory) && (soMemRanges != null)) {
						processSaveOfflineMemoryOnly();
					}
					else {
						processSaveOffline();
					}
				}
			} else {
				// The leader width follows the primary core's virtual address width so load/store
				// columns line up.
				ConstructorLdSt.setLeader(primaryDeviceConfiguration.virtualAddressFormatWidth);
				if (CmdLineArgs.argIsPresent("endpoints") || CmdLineArgs.argIsPresent("syncs")) {
					processEndPoints();
				} else {
					processTraceRecords();
				}
            }
		}
	}

	/**
	 * Finds the first PC record from the start frame and the last PC record near the buffer end.
	 * For large buffers the last one is searched backwards in windows, instead of decoding the
	 * whole trace.
	 */
	private void processEndPoints() throws DQException {
		boolean showFirst = true;
		boolean showLast = true;
		long startFrame = traceSourceStartFrame;

		if (!CmdLineArgs.argIsPresent("syncs")) {
			// Above 5000 raw words without "syncs", the first pass stops at the first PC record
			// and the end is handled by the windowed search.
			if (primaryDeviceConfiguration.rawTraceSource.getRawFrameCount() > 5000) {
				showLast = false;
			}
		}
		processTraceRecordsEndpoints(showFirst, showLast, startFrame, Long.MAX_VALUE);

		// Look at end of trace.
		if (!showLast) {
			// The window is 5% of the buffer, capped at 5000 words. For 100,000 words ending at
			// 99,999 the window is 5000, so the first search covers 94,999 to 99,999. For 40,000
			// words it is 2000.
			long backUpInc = Math.min(5000, primaryDeviceConfiguration.rawTraceSource.getRawFrameCount() / 20);
			long endStart = primaryDeviceConfiguration.rawTraceSource.getRawBufferRange().endFrame - backUpInc;
			long endEnd = endStart + backUpInc;
			// Each failed window moves one window earlier, stopping once the start reaches 0 or a
			// last PC record is printed.
			while (endStart > 0) {
				// The end bound is scaled because record frame numbers are scaled, and +1 keeps
				// the window's final word in range.
				if (processTraceRecordsEndpoints(false, true, endStart, (endEnd+1) * frameMultiplier)) {
					break;
				}
				endEnd = endStart;
				endStart -= backUpInc;
				if (endStart > 0) {
					System.out.println("Looking for last frame, within " + endStart + " to " + endEnd);
				}
			}
		}
	}

	/**
	 * iFlow trace uses only the first configuration given; PDtrace collates all of them.
	 */
	private void processTmOutput(DeviceConfiguration[] deviceConfigs) throws DQException, Exception {
		if (targetConfiguration.isIflowTrace) {
			processTmIflow(deviceConfigs[0]);
		} else {
			processTmPdTrace(deviceConfigs);
		}
		if (CmdLineArgs.isProfile()) {
			ConsoleOut.print(Profiler.getReport());
		}
	}

	@Override
	public void printInfo() throws Exception {
		processInfoOuput(primaryDeviceConfiguration); // TODO not supporting misc src (cm, etc) info output at the moment
	}

	/**
	 * Buffer statistics need a frame range, because they scan the words between its ends;
	 * otherwise only the raw buffer bounds are printed.
	 */
	private void processInfoOuput(DeviceConfiguration deviceConfig) throws Exception {
		if (buff || outputFormatTm) {
		    if (argFrameRange == null) {
		        throw new Exception(INVALID_FRAME_RANGE_MSG);
		    }
		    processGetBuffInfo(deviceConfig);
		} else {
			ConsoleOut.println("raw: first frame: " + this.rawFrameRange.startFrame + ", last frame: " + this.rawFrameRange.endFrame);
		}
	}

	/**
	 * Turns frame-count options into a scaled argFrameRange, or fills negative ends of an explicit
	 * range from the raw buffer. It then derives the unscaled traceSourceStartFrame used to
	 * position sources.
	 */
	private synchronized static void adjustFrameRange(FrameRange rawFrameRange) {
		// NO FRAME RANGE ARG SPECIFIED
		if ((argFrameRange == null) && ((dqAll) || (lastFrames > 0) || (firstFrames > 0))) {
			// The first/last-count condition here only holds when dqAll is set, so "all" wins over
			// any count.
			if (dqAll || ((lastFrames == 0) && (firstFrames == 0))) {
				long start = 0;
				long end = rawFrameRange.endFrame + 1;
				
			 	// End is endFrame + 1 so the last buffered word is inside the exclusive end; with
			 	// a multiplier of 100 and endFrame 999 the range is 0 to 100,000.
			 	argFrameRange = new FrameRange((start * frameMultiplier), (end * frameMultiplier));
			}
			else {
			    // lastFrames takes precedence over firstFrames when both are given.
			    if (lastFrames > 0) {
				// With endFrame 999 and lastFrames 10, start is 990 and end 1000, covering words
				// 990 to 999.
				long start = (rawFrameRange.endFrame - lastFrames) + 1;
				long end = (rawFrameRange.endFrame) + 1; // +1 to make the range inclusive of last frame
				
				argFrameRange = new FrameRange((start * frameMultiplier), (end * frameMultiplier));
			    }

			    else if (firstFrames > 0) {
				
				long start = 0;
				
				// First n frames runs from word 0 to word n exclusive; "first 10" gives 0 to 10
				// before scaling.
				long end = firstFrames;
				
				argFrameRange = new FrameRange((start * frameMultiplier), (end * frameMultiplier));
			    }
			}
		} else if (argFrameRange != null){
			// Negative values mark open ends. Here the end is filled with endFrame itself, without
			// the +1 used above.
			if (argFrameRange.startFrame < 0) {
				argFrameRange.startFrame = rawFrameRange.startFrame * frameMultiplier;
			}
			if (argFrameRange.endFrame < 0) {
				argFrameRange.endFrame = rawFrameRange.endFrame * frameMultiplier;
			}
		}
		traceSourceStartFrame = 0;

		if (argFrameRange != null) {
			// Backs up prestart words before the requested start and clamps at 0. A scaled start
			// of 50,000 with multiplier 100 and prestart 0 gives word 500.
			traceSourceStartFrame = argFrameRange.startFrame / frameMultiplier - prestart;
			if (traceSourceStartFrame < 0) {
				traceSourceStartFrame = 0;
			}
		}
	}
	
	/**
	 * Returns a ITFMessageIterator instance
	 * 
	 * @return An iterator over the TF messages
	 */
	@Override
	public Iterator<ITFMessage> getTFMessageIterator() throws Exception, IOException {
		// Each call builds a fresh message manager on the primary raw source, so iteration starts
		// from wherever that source is positioned.
		PdtraceTmMsgManager tmm = new PdtraceTmMsgManager(this.primaryDeviceConfiguration,
		        this.primaryDeviceConfiguration.rawTraceSource);
		try {
			Iterator<ITFMessage> it = new Iterator<ITFMessage>() {
				TFMessage tfm = null;
                // The first block is fetched while the iterator is built; a DQException here is
                // wrapped by the outer catch.
                Iterator<TFMessage> tfmIterator = tmm.getNextTFMessageBlock().iterator();

				@Override
				public boolean hasNext() {
					for (;;) {
						while (tfmIterator.hasNext()) {
						    tfm = tfmIterator.next();
	                        if (tfm == null) {
	                            return false;
	                        }
	                        // Messages before the scaled start are skipped, not treated as the
	                        // end.
	                        if (tfm.frameNumMajor < argFrameRange.startFrame) {
	                            // Out of requested range
	                            continue;
	                        }
	                        // The end is compared at word granularity. With multiplier 100 and end
	                        // 5000, major frame 5099 (word 50) is kept but 5100 (word 51) ends
	                        // iteration.
	                        if ((tfm.frameNumMajor / frameMultiplier) > (argFrameRange.endFrame / frameMultiplier)) {
	                            // Out of requested range
	                            return false;
	                        }
	                        return true;
						}
	                    // haven't found a suitable instruction yet, try to get the next block
	                    try {
	                    	tfmIterator = tmm.getNextTFMessageBlock().iterator();
	                        if (!tfmIterator.hasNext()) {
	                            // nothing left in the buffer
	                            return false;
	                        }
	                    } catch (DQException dqe) {
	                        // nothing left in the buffer
	                        return false;
	                    }
					}
				}

				@Override
				public TFMessage next() {
				    // hasNext will populate tfm
					return tfm;
				}

				@Override
				public void remove() {
					// nothing to do here
				}
			};
			return it;
		} catch (DQException dqe) {
			throw new Exception("Could not construct iterator: " + dqe.getMessage());
		}
	}

	/**
	 * Merges TF messages from all selected sources in order and prints those that pass the range,
	 * context, idle, PCV and data filters.
	 */
	private void processTmPdTrace(DeviceConfiguration[] deviceConfigs) throws DQException {
		TfCollator collator = new TfCollator(getSrcDevConfigList(), traceSourceStartFrame);

		boolean wasFrameOutput = false;
		TFMessage tfm = null;
		for (;;) {
			tfm = null;
			boolean bDone = false;
			// The end here is exclusive, so word maxFrame itself is not printed.
			long maxFrame = this.argFrameRange.endFrame / frameMultiplier;
			while (collator.hasNext()) {
				tfm = collator.next();
				// A null message from the collator marks the end of trace.
				if (tfm == null) {
					if (!wasFrameOutput) {
						ConsoleOut.println("End of Trace Reached");
					}
					break;
				}
				if ((argFrameRange != null) && (tfm.frameNumMajor < argFrameRange.startFrame)) {
					continue;
				}
				// filterTc -1 disables context filtering; otherwise only that context id is
				// printed.
				if ((filterTc > -1) && (tfm.contextId != filterTc)) {
					continue;
				}
				// No Idle filter
				if (filterNoIdle) {
					// The no-idle filter drops every TF1 message.
					if (tfm instanceof TF1) {
						continue;
					}
				}
				if (filterNoPcv) {
					if (tfm instanceof TF3) {
						TF3 tf3 = (TF3) tfm;
						// PCV frames are dropped only when they carry no instruction.
						if (tf3.isPcvFrame) {
							if (!tf3.isInst) {
								continue;
							}
						}
					}
				}
                if (filterInstWithoutData) {
                    // Only messages with an instruction completion but no load or store are
                    // dropped; messages with insComp 0 always pass.
                    if (tfm.insComp != 0) {
                        if (tfm.isLoad || tfm.isStore) {
                        }
                        else {
                            continue;
                        }
                    }
                }
                long mx = frameMultiplier;
                // With multiplier 100 and end 5000, maxFrame is 50, so major frame 5000 stops
                // output while 4999 is still printed.
                if ((argFrameRange != null) && (tfm.frameNumMajor / mx >= maxFrame)) {
					if (!wasFrameOutput) {
						ConsoleOut.println("End of Trace Frame Range Reached");
					}
					bDone = true;
					break;
				}
				wasFrameOutput = true;

                ConsoleOut.printOutTmFormat(tfm);
			}
			// When the collator runs out without a null, the next outer pass finds nothing, leaves
			// tfm null and ends here.
			if ((tfm == null) || (bDone)) {
				if (!wasFrameOutput) {
					ConsoleOut.println("End of Trace Reached");
				}
				break;
			}
			if (argFrameRange != null) {
				if (tfm.frameNumMajor / frameMultiplier > argFrameRange.endFrame) {
					if (!wasFrameOutput) {
						ConsoleOut.println("End of Trace Frame Range Reached");
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Returns a rawTraceWord iterator instance
	 * @return An iterator over the raw trace words
	 */
	@Override
	public Iterator<IRawTraceWord> getRawTraceWordIterator() throws IOException {
		// Positions the primary source at the unscaled start word when the iterator is created,
		// not on first use.
		primaryDeviceConfiguration.rawTraceSource.setStartFrame(argFrameRange.startFrame / frameMultiplier);

	    Iterator<IRawTraceWord> it = new Iterator<IRawTraceWord>() {
	    		RawTraceWord rtw = null;
	    		@Override
	    		public boolean hasNext() {
	                try {
	                    for (;;) {
    	                	rtw = primaryDeviceConfiguration.rawTraceSource.getNextTraceWord();
                        
    	                	if (rtw == null) {
                            ConsoleOut.println("End of Trace Reached");
                            break;
                        }
                        // Words before the start are read and skipped.
                        if (rtw.addr < (argFrameRange.startFrame / frameMultiplier)) {
                            continue;
                        }
						// NOTE: raw range is always inclusive
                        if (rtw.addr > (argFrameRange.endFrame / frameMultiplier)) {
                            ConsoleOut.println("End of Trace Frame Range Reached");
                            break;
                        }
                        // An empty source list lets every src through.
                        if (!srcIdShowList.isEmpty() && !srcIdShowList.contains(rtw.src)) {
                            continue;
                        }
						return true;
                    }
                    return false; // end of trace or range
	                } catch (DQException e) {
	                	// nothing left in the buffer
						return false;
					}
				}

				@Override
				public RawTraceWord next() {
					// Like the TF iterator, returns the word cached by the preceding hasNext.
					return rtw;
				}

				@Override
				public void remove() {
					// nothing to do here
				}
			};
		return it;
	}
	
	/**
	 * Prints raw words from the start word up to the exclusive end, or to the buffer end with
	 * "all", applying the src filter and the maxWords cap.
	 */
	private void processRawOutput() throws Exception {
		boolean printMeasure = false;
		long start = System.currentTimeMillis();

		long mx = frameMultiplier;

        primaryDeviceConfiguration.rawTraceSource.setStartFrame(argFrameRange.startFrame / mx);

		boolean isAll = CmdLineArgs.argIsPresent("all");

                long rawTraceWords = 0;
		while (true) {
			RawTraceWord rtf = null;

			try {
				// A RuntimeException whose message is "bad-trace-word" causes that word to be
				// skipped and reading to go on.
				rtf = primaryDeviceConfiguration.rawTraceSource.getNextTraceWord();
			}
			catch (RuntimeException e) {
				if (e.getMessage().equals("bad-trace-word")) {
					continue;
				}
			}

			// The count includes skipped and filtered words. With maxWords 10, the eleventh word
			// read ends the loop before it is printed.
			rawTraceWords++; if (rawTraceWords > maxWords) { break; }

			if (rtf == null) {
				ConsoleOut.println("End of Trace Reached");
				break;
			}
			if (rtf.addr < (argFrameRange.startFrame / mx)) {
				continue;
			}
			// Without "all" the end is exclusive: end 5000 at multiplier 100 stops at word 50.
			if (!isAll) {
				if (rtf.addr >= (argFrameRange.endFrame / mx)) {
					ConsoleOut.println("End of Trace Frame Range Reached");
					break;
				}
			}
			if (!srcIdShowList.isEmpty() && !srcIdShowList.contains(rtf.src)) {
				continue;
			}
			// With "nooutput" the whole range is still read and filtered, but nothing is printed.
			if (noOutput) {
				continue;
			}

			ConsoleOut.println(rtf.toString(primaryDeviceConfiguration.rawTraceSource));
		}
		if (printMeasure) {
			long end = System.currentTimeMillis();
			ConsoleOut.println("Execution time was " + (end - start) + " ms.");

			ConsoleOut.println("Trace Words: " + rawTraceWords);
			// Each raw trace word is counted as 8 bytes.
			ConsoleOut.println("Total Bytes: " + (rawTraceWords * 8));

			long delta = ((end - start) / 1000);
			if (delta > 0) {
				ConsoleOut.println("Bytes per Sec: " + ((rawTraceWords * 8) / delta));
			}
		}
	}
	
	/**
	 * Reads CM 2.x messages in blocks from the unscaled start word and prints those whose word
	 * lies in the inclusive range; an empty block or a null message ends the run.
	 */
	private void processCm2xOnly() throws Exception {
		primaryDeviceConfiguration.rawTraceSource.setStartFrame(traceSourceStartFrame);
		PdtraceTmMsgManager tmm = new PdtraceTmMsgManager(this.primaryDeviceConfiguration, this.primaryDeviceConfiguration.rawTraceSource);
		boolean bDone = false;
		for (;;) {
		    Cm2TfMessage tfm = null;
		    ArrayList<Cm2TfMessage> msgList = tmm.getNext2xUnalignedCmMessageBlock();
		    // An empty block means nothing is left to decode.
		    if (msgList.size() <= 0) {
                break;
            }
            Iterator<Cm2TfMessage> tfmIter = msgList.iterator();
            while (tfmIter.hasNext()) {
                tfm = tfmIter.next();
                if (tfm == null) {
                    ConsoleOut.println("End of Trace Reached");
                    bDone = true;
                    break;
                }
                if (tfm.frameNumMajor < argFrameRange.startFrame) {
                    continue;
                }
                // Compared at word granularity, so the last word of the range is included.
                if (tfm.frameNumMajor / frameMultiplier > argFrameRange.endFrame / frameMultiplier) {
                    ConsoleOut.println("End of Trace Frame Range Reached");
                    bDone = true;
                    break;
                }
                ConsoleOut.printOutTmFormat(tfm);
            }
            if (bDone) {
            	break;
            }
	    }
	}

	/**
	 * Same block loop as processCm2xOnly, but for revision 35 messages.
	 */
	private void processCm35Only() throws Exception {
        if (argFrameRange == null) {   // SHOULD NEVER BE NULL
            return;
        }
        primaryDeviceConfiguration.rawTraceSource.setStartFrame(traceSourceStartFrame);
        PdtraceTmMsgManager tmm = new PdtraceTmMsgManager(this.primaryDeviceConfiguration, this.primaryDeviceConfiguration.rawTraceSource);
        boolean bDone = false;
        for (;;) {
            CmTfMessage tfm = null;
            ArrayList<CmTfMessage> msgList = tmm.getNext35UnalignedCmMessageBlock();
            if (msgList.size() <= 0) {
                break;
            }
            Iterator<CmTfMessage> tfmIter = msgList.iterator();
            while (tfmIter.hasNext()) {
                tfm = tfmIter.next();
                if (tfm == null) {
                    ConsoleOut.println("End of Trace Reached");
                    bDone = true;
                    break;
                }
                if (tfm.frameNumMajor < argFrameRange.startFrame) {
                    continue;
                }
                if (tfm.frameNumMajor / frameMultiplier > argFrameRange.endFrame / frameMultiplier) {
                    ConsoleOut.println("End of Trace Frame Range Reached");
                    bDone = true;
                    break;
                }

                ConsoleOut.printOutTmFormat(tfm);
            }
            if (bDone) {
            	break;
            }
        }
    }

	public static boolean haveFaith = true;

	public static boolean showCycleCount;
	public static int dataFormat = 2;
	public static int msaFormat = 0;
	public static boolean msaAsHex = true;
	public static boolean invalidateDataTrace;
	public static boolean detectWrappedBuffer;
	public static boolean showPom;
	public static boolean showNewSyncFormat = true;
	public static boolean showFullPaths = true;
	public static boolean showSourceOnNewLine = true;
	public static boolean doNotConsolidateSourceInfo = false;

	public static boolean resolveSourceInfo = false;
	public static boolean resolveSourceLine = false;
	public static boolean resolveSymbolInfo = false;

	/**
	 * scWordBlock is the word count of one 5% progress step, and scProgress counts the steps
	 * already printed.
	 */
	private long scWordBlock;
	private long scProgress;
	private boolean verify;

        /**
         * Resolves the source list into device configurations. An empty list gives the primary
         * only, a single -1 gives every core with src below 12, and otherwise each id is looked
         * up, skipping ids with no configuration.
         */
        private ArrayList<DeviceConfiguration> getSrcDevConfigList() {
                ArrayList<DeviceConfiguration> result = new ArrayList<DeviceConfiguration>();
                // If no sources specified in command line
                if (srcIdShowList.size() == 0) {
                    result.add(primaryDeviceConfiguration);
                    return result;
                }
                // Check for -1, specifies "output all Cores"
                if (srcIdShowList.size() == 1 && srcIdShowList.get(0).equals(-1)) {
                    for (DeviceConfiguration dc : targetConfiguration.devConfigCoreNumberMap.values()) {
                        if (dc.srcId < 12) {
                            result.add(dc);
                        }
                    }
                    return result;
                }
				for (int srcId : srcIdShowList) {
					DeviceConfiguration dc = targetConfiguration.getDeviceConfigurationFromSrcId(srcId);
					if (dc != null) {
						result.add(dc);
					}
				}
                return result;
        }

	public static String finalOlpath = null;
	
	/**
	 * Collates trace records from the selected sources and prints them, optionally checking each
	 * against CPU trace data. It records failure state in MipsDQer and prints any verify error at
	 * the end.
	 */
	private void processTraceRecords() throws DQException {
		
		CpuTrace cpuTrace = CpuTrace.getInstance();

		verify = false;
		detectWrappedBuffer = CmdLineArgs.argIsPresent("detect-wrap");
		invalidateDataTrace = false;
		
		// srcIds is the shared list itself, so adding the primary id changes srcIdShowList for
		// later lookups such as getSrcDevConfigList.
		ArrayList<Integer> srcIds = srcIdShowList;
		if (srcIds.size() == 0) {
			srcIds.add((int)primaryDeviceConfiguration.srcId); // TODO not supporting misc srs (cm, etc) sanity check...
		}
		
		// When CPU trace data exists for a single source, wrap detection and sanity checking are
		// forced on, and full verification is added with "dasm".
		if ((cpuTrace != null) && (srcIds.size() == 1)) {
			detectWrappedBuffer = true;
			verify = CmdLineArgs.argIsPresent("dasm");
			doSanityCheck = true;
		}
		
		this.scWordBlock = 0;
		this.scProgress = 0;
		// Phase 1 rewinds the raw source to word 0 to scan it, so it must finish before the
		// collator is built for the real start frame.
		if (doSanityCheck) {
			scWordBlock = doSanityCheckPhase1();
		}

		long startTimeMS = System.currentTimeMillis();
		long statusUpdateCnt = 0;
		
		Iterator<ITraceRecord> collator = (new TraceRecordCollator(getSrcDevConfigList(), traceSourceStartFrame)).iterator();
		// hasNext is fetched one record ahead so each record knows whether it is the last when
		// formatted.
		boolean hasNext = collator.hasNext();
        TraceRecord lastTraceRecord = null; // used to detect sequencing errors
		if (showSanityCheckProgress) {
		    System.out.println("Starting sanity check for source " + primarySrcId + " at frame " + traceSourceStartFrame);
		    System.out.print("Progress: 0%");
		}
		// If the initial CPU trace check fails, no records are processed, but the end-of-run error
		// reporting below still runs.
		if ((doSanityCheck) && (CpuTrace.doInitialCheckFails()))  {
		    hasNext = false;
		}
		
		while (hasNext) {
            TraceRecord traceRecord = (TraceRecord)collator.next();
            // The failure position is updated before any check, so a failure reports the record
            // being processed.
            MipsDQer.failedFrame = traceRecord.framenum;
            MipsDQer.lastDqdWord = traceRecord.framenum / frameMultiplier;
            lastTraceRecord = traceRecord;
			if ((stdinReadThread != null) && (stdinReadThread.abortRequested())) {
				ConsoleOut.println("Abort Requested >>>>>>>>>>>>>>>>>>>>>");
				break;
			}
		    hasNext = collator.hasNext();
			// Status-only mode prints periodic throughput instead of records and skips all checks.
			if (statusOnly) {
				statusUpdateCnt = showStatusOnly(startTimeMS, statusUpdateCnt, traceRecord);
				continue;
			}
			// A failed check ends the loop after this record has been output.
			if (!checkRecordIsOk(verify, traceRecord)) {
			    hasNext = false;
			}
            // A subclass that returns true from outputTraceRecord takes over the record; otherwise
            // the default text form is printed here.
            if (!outputTraceRecord(traceRecord, !hasNext)) {
                // Flag records whose output frame number goes backwards
                if ((lastTraceRecord != null) && (traceRecord.outputFrameNum < lastTraceRecord.outputFrameNum)) {
                    ConsoleOut.println("SEQUENCING ERROR");
                }
				ConsoleOut.print(traceRecord.toOutputString(!hasNext));
                lastTraceRecord = traceRecord;
			}
			
			if (verify || doSanityCheck) {
				if (verify) {
					// With RTL display on, the matching RTL line is printed under the record once
					// and then cleared.
					if ((CpuTrace.showRtl) && (CpuTrace.lastMatch != null)) {
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append("           ");
						stringBuilder.append(String.format("%1$05d RTL Trace: %2$s\n", CpuTrace.lastMatch.lineNumber, CpuTrace.lastMatch.toString()));
						ConsoleOut.print(stringBuilder.toString());
						CpuTrace.lastMatch = null;
					}
				}
				// Any non-empty verify error marks the run failed and stops decoding.
				if ((CpuTrace.verifyError != null) && (CpuTrace.verifyError.length() > 0)) {
					MipsDQer.failed = true;
					break;
				}
			}

		}

		// On failure, when the EVP check is requested and the history around the last record
		// matches it, the error is replaced by a dedicated EVP failure.
		if ((MipsDQer.failed) && (CmdLineArgs.checkForEvpBug()) && (TraceRecordHistory.checkForEvpBug(lastTraceRecord))) {
			CpuTrace.createEvpFailure(lastTraceRecord);
			MipsDQer.failMessage = CpuTrace.verifyError.toString();
		}

		// The end-state check runs only after a sanity-checked run that finished without errors.
		if ((!MipsDQer.failed) && (doSanityCheck) && (CpuTrace.verifyError == null)) {
			CpuTrace.checkEndState(lastTraceRecord);
		}
		
		// Progress dots leave the cursor mid-line, so a newline is written before the error.
		if ((CpuTrace.verifyError != null) && (CpuTrace.verifyError.length() > 0)) {
			if (showSanityCheckProgress) {
			    System.out.println();
			}
            ConsoleOut.print(CpuTrace.verifyError.toString());
			MipsDQer.failed = true;
			MipsDQer.failMessage = CpuTrace.verifyError.toString();
		}
		
		if (CmdLineArgs.isProfile()) {
			ConsoleOut.print(Profiler.getReport(), true);
		}
	}

	/**
	 * Hook for subclasses: return true when the record has been handled and the default printing
	 * should be skipped.
	 */
	protected boolean outputTraceRecord(ITraceRecord record, boolean is_last) {
	    // Baseclass nothing to do here;
	    return false;
	}

	/**
	 * Verification runs only when verify is set, and the sanity check runs when either flag is
	 * set. The first failing check returns false and skips the progress update.
	 */
	private boolean checkRecordIsOk(boolean verify, TraceRecord traceRecord) {
		if (verify) {
			if (CpuTrace.verifyFails(traceRecord)) {
			    return false;
			}
		}
		if ((verify) || (doSanityCheck)) {
			if (CpuTrace.sanityCheckFails(traceRecord)) {
				return false;
			}

			if ((showSanityCheckProgress)) {
				this.scProgress = printSanityCheckProgress(traceRecord);
			}
		}
		
		return true;
	}

	/**
	 * Roughly every 100,000 records prints words processed since the start and the rate. For
	 * example 5,000,000 words after 10 seconds prints 500,000 frames per second; nothing is
	 * printed during the first second.
	 */
	private long showStatusOnly(long startTimeMS, long statusUpdateCnt, TraceRecord traceRecord) {
		if (statusUpdateCnt > 100000) {
			long elapsedTimeMillis = System.currentTimeMillis() - startTimeMS;
			long elapsedTimeSec = (elapsedTimeMillis / 1000);
			long FramesProcessed = ((traceRecord.framenum - argFrameRange.startFrame) / frameMultiplier);
			if (elapsedTimeSec > 0) {
				long fps = FramesProcessed / elapsedTimeSec;
				ConsoleOut.println("Frames Processed: " + FramesProcessed + "  (Frames/Sec: " + fps + ")");
			}
			statusUpdateCnt = 0;
		}
		statusUpdateCnt++;
		return statusUpdateCnt;
	}

	/**
	 * Moves at most one 5% step per record once the current word passes the next step boundary. It
	 * prints a dot for most steps and a percentage for every fifth; step 5 prints "25%".
	 */
	private long printSanityCheckProgress(TraceRecord traceRecord) {

		long currentWord = traceRecord.framenum / frameMultiplier;
		if (currentWord > (this.scProgress * this.scWordBlock)) {
			this.scProgress++;
			if ((this.scProgress % 5) == 0) {
				System.out.print((this.scProgress * 5) + "%");
			} else {
				System.out.print(".");
			}
		}
		return scProgress;
	}

	/**
	 * Scans raw words from 0 up to the exclusive end word so CpuTrace learns each source's word
	 * range. It optionally prints a per-source summary, and returns the word size of a 5% progress
	 * step.
	 */
	private long doSanityCheckPhase1() throws DQException {
		if (showSanityCheckProgress) {
			System.out.print("Doing initial scan of raw data...");
		}

		int endMargin = CmdLineArgs.getIntArgument("sc_endmargin", 10);
		CpuTrace.endMargin = endMargin;

		// Rewinds the source; processTraceRecords builds its collator afterwards.
		primaryDeviceConfiguration.rawTraceSource.setStartFrame(0);

		long endFrame = argFrameRange.endFrame / frameMultiplier;

		while (primaryDeviceConfiguration.rawTraceSource.hasNext()) {
			RawTraceWord rtw = primaryDeviceConfiguration.rawTraceSource.getNextTraceWord();
			if (rtw == null) {
				break;
			}
			if (rtw.addr >= endFrame) {
				break;
			}
			CpuTrace.updateRange(rtw);
		}

		if (showSanityCheckProgress) {
			System.out.println("complete");

			// One entry per possible src value; a 4-bit src field gives 16.
			int numSources = (1<<primaryDeviceConfiguration.rawTraceSource.getSrcFieldBitCount());

			int numNonZeroSources = 0;
			long minBadWord = Long.MAX_VALUE;
			long maxBadWord = 0;

			// Show a cleaner summary of good and bad data source groups            
                        for (int src = 0 ; src < numSources; ++src) {
        		    boolean inTcf = targetConfiguration.hasSrc(src);
				if (CpuTrace.getFrameCount(src) > 0) {
					++numNonZeroSources; 
	        		    // "-->" marks the primary source, and " ! " marks a source that has data
	        		    // but is absent from the trace config file.
	        		    System.out.println((((src == primarySrcId) ? "-->" : "   " ) + " " + (inTcf ? "tcf" : " ! ") + " Source " + src + " has " + CpuTrace.getFrameCount(src) + " words, covering " + CpuTrace.getMinFrame(src) + " to " + CpuTrace.getMaxFrame(src)));
        		    if (!inTcf) { 
						minBadWord = Math.min(minBadWord, CpuTrace.getMinFrame(src));
						maxBadWord = Math.max(maxBadWord, CpuTrace.getMaxFrame(src));
        		    }
				}
			}

			// More sources with data than configured devices is reported together with the span of
			// words whose src has no configured device.
			if (numNonZeroSources > targetConfiguration.getNumDevices()) {
				System.out.println("WARNING: There " + numNonZeroSources + " sources with data, but there are only " + targetConfiguration.getNumDevices() + " devices enumerated in the TCF file.");
				System.out.println("The first word with an unresolved src occurs at " + minBadWord);
				System.out.println("The last word with an unresolved src occurs at " + maxBadWord);
				
				System.out.println("The RAW data is very likely corrupt.");
			}
		}

		// One step is a twentieth of the requested words; 2,000,000 words gives 100,000 words per
		// step.
		long scTotalWords = endFrame - (argFrameRange.startFrame / frameMultiplier);
		long scWordBlock = scTotalWords / 20;

		if (CmdLineArgs.argIsPresent("vprogress")) {
			int len = Long.toString(primaryDeviceConfiguration.rawTraceSource.getRawFrameCount()).length();
			// Pads the count to the width of the buffer size, so a 123,456-word buffer uses
			// "%1$06d".
			String fmt = "%1$0" + len + "d";
			System.out.print(String.format(fmt, CpuTrace.getFrameCount(primarySrcId)) + "/" + primaryDeviceConfiguration.rawTraceSource.getRawFrameCount() + "...");
			System.out.print("dqing...");
		}

		return scWordBlock;
	}

	/**
	 * Decodes the primary source from startFrame and prints the first and/or last PC record, and
	 * with "syncs" every IPC sync record. endFrame is a scaled frame number. Returns true once the
	 * wanted endpoint was printed.
	 */
	private boolean processTraceRecordsEndpoints(boolean showFirst, boolean showLast, long startFrame, long endFrame) throws DQException {

		Iterator<ITraceRecord> it = TraceProcessorFactory.makeTraceProcessor(primaryDeviceConfiguration.rawTraceSource, primaryDeviceConfiguration).iterator();

		primaryDeviceConfiguration.rawTraceSource.setStartFrame(startFrame);
		boolean hasNext = it.hasNext();
		// If no stdin watcher exists, one is created but not started.
		if (stdinReadThread == null) {
			stdinReadThread = new StdinReadThread();
		}
		
		boolean endpoints = CmdLineArgs.argIsPresent("endpoints");
		boolean syncs     = CmdLineArgs.argIsPresent("syncs");

		boolean first = false;
		ITraceRecord traceRecord = null;
		ITraceRecord lastPcTraceRecord = null;
		while (hasNext) {
		    traceRecord = (TraceRecord) it.next();
			if (stdinReadThread.abortRequested()) {
				ConsoleOut.println("Aborted!");
				break;
			}
			if (traceRecord.getFrameNumber() > endFrame) {
				break;
			}
		    hasNext = it.hasNext();
            if (!outputTraceRecord(traceRecord, !hasNext)) {
	            if (traceRecord.getFrameType() == TraceRecord.TRACETYPE_PC)
	            {
	        		if ((showFirst) && (endpoints) && (!first)) {
					first = true;
		                	ConsoleOut.print("First: " + traceRecord.toOutputString(!hasNext));
	        		    // When only the first endpoint is wanted and syncs are off, decoding stops
	        		    // at the first PC record.
	        		    if ((!showLast) && (!syncs)) {
	        		    	return true;
	        		    }
		        }
	        		lastPcTraceRecord = traceRecord;
	            }
	            else if ((syncs) && (traceRecord.getFrameType() == TraceRecord.TRACETYPE_IPC_SYNC))
	            {
		            ConsoleOut.print("Sync: " + traceRecord.toOutputString(!hasNext));
	            }
            }
		}

        // The last endpoint is the final PC record seen before the end bound or the end of trace.
        if ((showLast) && (endpoints) && (lastPcTraceRecord != null)) {
            ConsoleOut.print("Last: " + lastPcTraceRecord.toOutputString(true));
    		return true;
        }
		return false;
	}

	
	/**
	 * Reads iFlow messages per core block for the given configuration from the primary raw source.
	 * It prints those whose scaled frame lies in the range, with an exclusive end.
	 */
	private void processTmIflow(DeviceConfiguration deviceConfig) throws Exception {
		
		IFlowTmMsgManager tmm = new IFlowTmMsgManager(deviceConfig, primaryDeviceConfiguration.rawTraceSource);
		boolean bDone = false;
		for (;;) {
		    IflowTFMessage tfm = null;
		    Iterator<IflowTFMessage> tfmIter = tmm.getNextTFMessageBlockbyCore().iterator();
		    while (tfmIter.hasNext()) {
		        tfm = tfmIter.next();
		        if (tfm == null) {
		            ConsoleOut.println("End of Trace Reached");
		            break;
		        }
		        if ((argFrameRange != null) && (tfm.frameNumMajor < argFrameRange.startFrame)) {
		            continue;
		        }
		        if ((argFrameRange != null) && (tfm.frameNumMajor >= argFrameRange.endFrame)) {
		            ConsoleOut.println("End of Trace Frame Range Reached");
		            bDone = true;
		            break;
		        }

		        ConsoleOut.printOutTmFormat(tfm);
		    }
            // Both a null message and a reached range end leave the loop here.
            if ((tfm == null) || (bDone)) {
                ConsoleOut.println("End of Trace Reached");
                break;
            }
            if (argFrameRange == null) {
            	continue;
            }
            long mx = 100;
            if (tfm.frameNumMajor / mx > argFrameRange.endFrame) {
                ConsoleOut.println("End of Trace Frame Range Reached");
                break;
            }
		}

	}

    /**
     * Only PC and interrupted branch-likely records are disassembled, using the record's address,
     * CPU mode and ASID; any other record type gives an empty string. Tool failures are rethrown
     * as DQException code 4.
     */
    public static String getDasmStringForRecord(TraceRecord tfMdi, int lastCPUMode) throws DQException {
        String dasmString = "";
        try {
        	if ((tfMdi.recordType == TraceRecord.TRACETYPE_PC) || (tfMdi.recordType == TraceRecord.TRACETYPE_BL_INTERRUPTED)) {
                dasmString = binaryUtilties.getDasmFromAddress(primaryDeviceConfiguration, tfMdi.addr, lastCPUMode, tfMdi.ASID);
			}
        }
        catch (BinUtilException ex) {
            throw new DQException(4, ex);
        }
        return dasmString;
    }
	    

	/**
	 * Decodes every record from the start word to the end of trace just to collect the memory
	 * range fetched during decoding, then prints it. For example 0x80000000..0x80001000 prints
	 * "(4,096 bytes)".
	 */
	@Override
	public void printAutoMemRange() throws DQException, Exception {

		primaryDeviceConfiguration.rawTraceSource.setStartFrame(traceSourceStartFrame);
		ITraceProcessor tp = TraceProcessorFactory.makeTraceProcessor(primaryDeviceConfiguration.rawTraceSource, primaryDeviceConfiguration);
		Iterator<ITraceRecord> it = tp.iterator();
		while (it.hasNext()) {
			it.next();
		}

		AddressRange ar = tp.getMemoryFetchedRange();
		long start = ar.getBegin();
		String low = String.format("0x%1$08X", start);
		String high = String.format("0x%1$08X", ar.getEnd());
		ConsoleOut.println(low + ".." + high + String.format(" (%1$,d bytes)", ar.getEnd() - start));
	}	
	/* Returns the auto mem range found by scanning the frames being saved (open ends: the buffer's). */
	public AddressRange getAutoMemRange() throws DQException, Exception {
		// Negative save-offline range ends take the raw buffer's bounds. The last frame is
		// inclusive, so the scaled end is last + 1; frames 10 to 19 at multiplier 100 give 1000 to
		// 2000.
		long first = argSoFrameRange.startFrame < 0 ? rawFrameRange.startFrame : argSoFrameRange.startFrame;
		long last = argSoFrameRange.endFrame < 0 ? rawFrameRange.endFrame : argSoFrameRange.endFrame;
		argFrameRange = new FrameRange(first * frameMultiplier, (last + 1) * frameMultiplier);
		// This replaces the static argFrameRange and repositions traceSourceStartFrame as a side
		// effect.
		adjustFrameRange(rawFrameRange);
		primaryDeviceConfiguration.rawTraceSource.setStartFrame(traceSourceStartFrame);
		ITraceProcessor tp = TraceProcessorFactory.makeTraceProcessor(primaryDeviceConfiguration.rawTraceSource, primaryDeviceConfiguration);
		Iterator<ITraceRecord> it = tp.iterator();
		while (it.hasNext()) {
			it.next();
		}

		AddressRange ar = tp.getMemoryFetchedRange();
		long start = ar.getBegin();
		return new AddressRange(start, ar.getEnd());
	}

	/**
	 * Ids 12, 13 and 15 have fixed names; every other id is shown by number.
	 */
	private String getSrcIdName(int srcId) {
		switch (srcId) {
		case 12:
			return "IO1";
		case 13:
			return "IO2";
        case 15:
            return "CM";
		default:
			return "Source " + Integer.toString(srcId);	
		}
	}
	
	/**
	 * Counts raw trace words per source over the requested range. The primary source is scanned
	 * first, and each other source that has words and is selected gets its own scan through a
	 * subclass-supplied manager. An aligned summary follows, with a throughput line when
	 * profiling.
	 */
	private void processGetBuffInfo(DeviceConfiguration deviceConfig) throws Exception {

		long startTime = System.nanoTime();
		long totalWordsProcessed = 0;
		long endFrame = argFrameRange.endFrame / frameMultiplier;
		long startFrame = argFrameRange.startFrame / frameMultiplier;
		// Used only to total the words processed for the words/sec figure, counting one full range
		// per scan.
		long wordsPerPass = endFrame - startFrame;

		primaryDeviceConfiguration.rawTraceSource.setStartFrame(startFrame);

		boolean doAllSources = this.srcIdShowList.isEmpty();

        long buffSize = primaryDeviceConfiguration.rawTraceSource.getRawFrameCount();

		ConsoleOut.println("Raw Buffer Size (trace words): " + String.format("%,d", buffSize));

		PdtraceTmMsgManager tmmSource = new PdtraceTmMsgManager(deviceConfig, 
		        this.primaryDeviceConfiguration.rawTraceSource);
		// The counts per src in this first result drive both which other sources get scanned and
		// the final summary.
		TmBufferInfo tmmBufInfoDefault = processBufferInfo(primarySrcId, endFrame, startFrame, tmmSource);
		totalWordsProcessed += wordsPerPass;

		for (int srcId = 0; srcId < tmmBufInfoDefault.rawTraceWordCountAccum.length; srcId++) {
			if (tmmBufInfoDefault.rawTraceWordCountAccum[srcId] > 0) {
				if (srcId != primarySrcId) { // we did it already
					if (doAllSources || srcIdShowList.contains(srcId)) {
						processBufferInfo(srcId, endFrame, startFrame, getTmMessageManager(targetConfiguration.getDeviceConfigurationFromSrcId(srcId), srcId));
						totalWordsProcessed += wordsPerPass;
					}
				}
			}
		}

		ConsoleOut.println("Raw Trace Word Count Summary");
		ConsoleOut.println("*********************************************************");

		// The column is sized to the widest formatted count; a largest count of 1,234,567 (9
		// characters) gives "%-10s: %,9d".
		int countLength = 0;
		for (int core = 0; core < tmmBufInfoDefault.rawTraceWordCountAccum.length; core++) {
			if (tmmBufInfoDefault.rawTraceWordCountAccum[core] > 0) {
				countLength = Math.max(countLength, String.format("%,d", tmmBufInfoDefault.rawTraceWordCountAccum[core]).length());
			}
		}
		String formatString = "%-10s: %," + countLength + "d";
		for (int core = 0; core < tmmBufInfoDefault.rawTraceWordCountAccum.length; core++) {
			if (tmmBufInfoDefault.rawTraceWordCountAccum[core] > 0) {
				if (doAllSources || srcIdShowList.contains(core)) {
					ConsoleOut.println(String.format(formatString, getSrcIdName(core), tmmBufInfoDefault.rawTraceWordCountAccum[core]));
				}
			}
		}
					
		double elapsedTime = (System.nanoTime() - startTime) / 1000000000.0;
		if (CmdLineArgs.isProfile()) {
			ConsoleOut.println("\nTime to process: " + Profiler.humanTime(elapsedTime));
			double wordsPerSec = totalWordsProcessed/elapsedTime;
			ConsoleOut.println("Processed " + String.format("%,1.0f", wordsPerSec) + " words/sec");
		}
	}
	/**
	 * Scans the range in blocks through tmmSource, printing progress ticks for large ranges.
	 * Returns the buffer info from the last block, or null when the range is empty or reversed.
	 */
	private TmBufferInfo processBufferInfo(long srcId, long endFrame, long startFrame, PdtraceTmMsgManager tmmSource) throws DQException, Exception {
		
		ConsoleOut.println("Processing Trace Words for " + getSrcIdName((int)srcId));
		TmBufferInfo tmmBufInfoDefault = null;
		int totalFrames = (int)endFrame - (int)startFrame;
		int percentInc = 1;
		// Blocks aim at 1% of the range but must be at least 100,000 words, else 10% blocks are
		// used. 20,000,000 words gives 100 blocks of 200,000; 2,000,000 words gives 10 blocks of
		// 200,000.
		int maxBlockSize = Math.max(1, totalFrames / (100 / percentInc));
		if (maxBlockSize < 100000) {
			percentInc = 10;
			maxBlockSize = Math.max(1, totalFrames / (100 / percentInc));
		}
		// Only matters when the range is below 10 words and the block size was raised to 1; a
		// range of 0 gets block size 0, so no scan runs.
		if (totalFrames < maxBlockSize)
			maxBlockSize = totalFrames;

		boolean showProgress = (totalFrames > 50000);
		int percent = 0;
		if (showProgress) {
			ConsoleOut.println("Each progress tick represents " + percentInc + " percent.");
			ConsoleOut.print("Scan Progress: ");
		}

		while (totalFrames > 0) {
			tmmBufInfoDefault = tmmSource.getTMBufferInfo(maxBlockSize);
			totalFrames -= maxBlockSize;
			percent += percentInc;
			if (showProgress) {
				// A remainder block pushes percent past 100; for example 25 words in blocks of 2
				// takes 13 passes, reaching 130, and ticks past 100 are suppressed.
				if (percent <= 100) { // sometime percent is 110%...
					ConsoleOut.print(((percent % 10) == 0 ? "|" : "."));
				}
			}
		}
		if (showProgress) {
			ConsoleOut.print("\n");
		}
		if (tmmBufInfoDefault != null)
			tmmBufInfoDefault.toConsoleOutString();
		else
			ConsoleOut.println("*********************************************************");
		
		return tmmBufInfoDefault;
	}

	@SuppressFBWarnings({"WA_NOT_IN_LOOP", "UW_UNCOND_WAIT"})
	void startStdinReadThread() throws InterruptedException {
        stdinReadThread = new StdinReadThread();
        synchronized (stdinReadThread) {
            stdinReadThread.setDaemon(true);
            stdinReadThread.start();
            stdinReadThread.wait();
        }
    }

	public static boolean isUnitTesting = false;

	/**
	 * Words backed up before the requested start when computing traceSourceStartFrame; reset to 0
	 * on each construction.
	 */
	public static int prestart = 0;
	/**
	 * Scale between raw word indexes and the frame numbers in argFrameRange and decoded messages;
	 * dividing a frame number by it gives the word index.
	 */
	public static int frameMultiplier;
	public static String frameFormatter;
	public static String frameCommaFormatter;
	
	public static TargetConfiguration targetConfiguration;
	public FrameRange rawFrameRange;
	public static boolean buff = false;
	/**
	 * -1 means no context filtering in TF output.
	 */
	public static int filterTc = -1;

	public static boolean filterIpcSyncs = false;
	public static boolean filterTimeStamps = false;

	public static boolean statusOnly = false;
	public static boolean info = false;

	public static int cmRev = 0;
	
	/**
	 * Parses the trace config file and picks the primary device. By default this is the first core
	 * found. "-core" can override it when no src or -1 was listed; otherwise the first listed core
	 * src (below 12) selects the first core using it. Unknown cores or srcs throw with the list of
	 * valid values.
	 */
	protected void setupDeviceConfiguration(File tcfFile) {

		if (tcfFile != null) {
			targetConfiguration = new TargetConfiguration(tcfFile);
			if (!targetConfiguration.isFileParseSucessful) {
				throw new RuntimeException("Parsing Trace Config File (.tcf): " + targetConfiguration.parseError);
			}
			primaryDeviceConfiguration = targetConfiguration.getDeviceConfiguration(targetConfiguration.firstCoreFound);
			primarySrcId = (int)primaryDeviceConfiguration.srcId;
			// Needs srcIdShowList already set, which constructor-time argument parsing does.
			if (srcIdShowList.isEmpty() || srcIdShowList.get(0) == -1) {
                if (CmdLineArgs.argIsPresent("core")) {
                    int core = CmdLineArgs.getIntArgument("core");
                    if (core > -1) {
                        primaryDeviceConfiguration = targetConfiguration.getDeviceConfiguration(core);
                        if (primaryDeviceConfiguration == null) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("core ");
                            sb.append(core);
                            sb.append(" does not exist. ");
                            listCoreSourceMap(sb);
                            throw new RuntimeException(sb.toString());
                        }
                        primarySrcId = (int)primaryDeviceConfiguration.srcId;
                    }
                }
            } else {
            	int specifiedSrcId = srcIdShowList.get(0);
				// Ids 12 and above are not cores, so they leave the primary device unchanged.
				if (specifiedSrcId < 12) { // if src is < 12 (is a core)
					if (targetConfiguration.srcIdMap.get(specifiedSrcId).isEmpty()) {
						StringBuilder sb = new StringBuilder();
						sb.append("src ");
						sb.append(specifiedSrcId);
						sb.append(" does not exist. ");
						listCoreSourceMap(sb);
						throw new RuntimeException(sb.toString());
					}
					// When several cores share the src, the first core mapped to it is chosen.
					if (primaryDeviceConfiguration.srcId != specifiedSrcId) {
						int core = targetConfiguration.srcIdMap.get(specifiedSrcId).get(0);
						primaryDeviceConfiguration = targetConfiguration.getDeviceConfiguration(core);
						primarySrcId = (int)primaryDeviceConfiguration.srcId;
					}
				}
            }
			deviceConfiguration = primaryDeviceConfiguration;
		}
	}

	/**
	 * Appends "(core n = src m)" for each core below src 12, then warns about any src id from 0 to
	 * 15 that is mapped to more than one core.
	 */
	private void listCoreSourceMap(StringBuilder sb) {
		sb.append("Valid 'core' and 'src' values are: ");
		for (DeviceConfiguration dc : targetConfiguration.devConfigCoreNumberMap.values()) {
		    if (dc.srcId < 12) {
		        sb.append("(core ");
		        sb.append(dc.coreNumber);
		        sb.append(" = src ");
		        sb.append(dc.srcId);
		        sb.append("), ");
		    }
		}
		// Removes the comma of the final ", " separator and keeps the space.
		sb.delete(sb.length() - 2, (sb.length() - 1));
		for (int srcId = 0; srcId < 16; srcId++) {
			ArrayList<Integer> list = targetConfiguration.srcIdMap.get(srcId);
			if (list == null) {
				continue; 
			}
			if (list.size() > 1) {
				sb.append("\nWarning: duplicate src=");
				sb.append(srcId);
				sb.append(" is used with cores: ");
				for (Integer core : list) {
					sb.append(core);
					sb.append(" ");
				}
			}
		}
	}

    /**
     * Builds a command line from the arguments with "-notext" added, makes an engine through the
     * factory, prints the last raw word, decodes all records without printing them and prints the
     * profiler report.
     */
    public static void main(String args[]) throws Exception {
        StringBuilder cmdLine = new StringBuilder();
        for (String arg : args) {
            cmdLine.append(arg);
            cmdLine.append(" ");
        }
        cmdLine.append(" -notext");

        IMipsDequeEngine dqr = DequerFactory.makeDequer(cmdLine.toString());
        System.out.println("Last Trace Word: " + dqr.getLastRawWord());

        Iterator<ITraceRecord> it = dqr.getTraceRecordIterator();
        // Records are drained only to exercise decoding and fill the profiler counts.
        while (it.hasNext()) {
            ITraceRecord tr = it.next();
        }
        System.out.println(Profiler.getReport());
    }


    /**
     * Queries the value of the last raw trace word.
     * @return The default source's last raw trace word value.
     */
    @Override
    public long getLastRawWord() {
        // Without a raw trace source the last word is reported as 0.
        if (primaryDeviceConfiguration.rawTraceSource != null) {
            return primaryDeviceConfiguration.rawTraceSource.getRawBufferRange().endFrame;
        }
        return 0;
    }
    
    /**
     * Queries the primary device configuration.
     * @return The primary device configuration.
     */
    @Override
    public DeviceConfiguration getPrimaryDeviceConfiguration() {
    	return primaryDeviceConfiguration;
    }

    /**
     * The profile counts are kept statically by Profiler; this view reads them.
     */
    @Override
    public IDqProfilier getProfiler() {
        // Each call returns a new adapter, but all of them act on the same static counters, so
        // reset through one view clears them for every view.
        return new IDqProfilier() {
            public void stop() { Profiler.stop(); }
            public String getReport() { return Profiler.getReport(); }
            public double getWordsPerSec() { return Profiler.getWordsPerSec(); }
            public double getRecordsPerSec() { return Profiler.getRecordsPerSec(); }
            public long getWordsProcessed() { return Profiler.getWordsProcessed(); }
            public void reset() { Profiler.reset(); }
        };
    }

	/**
	 * Supplies the message manager used to scan a non-primary source in processGetBuffInfo.
	 */
	protected abstract PdtraceTmMsgManager getTmMessageManager(DeviceConfiguration deviceConfig, int srcId) throws Exception;

    protected abstract void processSaveOffline() throws DQException, Exception;

    protected abstract void processSaveOfflineMemoryOnly() throws DQException;

}
