/*
 * Decodes a captured trace buffer into text output, reading command-line settings into static
 * fields shared by every engine instance and by its output routines. The constructor parses
 * arguments, post() lets a subclass set up the target, checks the core, and turns the requested
 * range into a scaled frame range. After that, deque() or one of the public iterators reads the
 * trace source. deque() sends the data to trace-message, raw-word, coherence-manager,
 * memory-range, save-offline or decoded-record output. Subclasses supply target setup and cleanup,
 * per-core message managers and the save-offline writers, so post() must run before deque() or any
 * iterator.
 */
package com.selnerel.trace.dq.core;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.elf.elfmanager.ElfDataManager;
import com.selnerel.trace.dq.iflowtrace.IFlowTmMsgManager;
import com.selnerel.trace.dq.iflowtrace.IflowTFMessage;
import com.selnerel.trace.dq.model.IBinaryUtilities;
import com.selnerel.trace.dq.model.IDqProfilier;
import com.selnerel.trace.dq.model.IMipsDequeEngine;
import com.selnerel.trace.dq.model.IRawTraceWord;
import com.selnerel.trace.dq.model.ITFMessage;
import com.selnerel.trace.dq.model.ITraceProcessor;
import com.selnerel.trace.dq.model.ITraceRecord;
import com.selnerel.trace.dq.model.ITraceSource;
import com.selnerel.trace.dq.pdtrace.PdtraceTmMsgManager;
import com.selnerel.trace.dq.pdtrace.TmBufferInfo;
import com.selnerel.trace.dq.pdtrace.cm.CmTfMessage;
import com.selnerel.trace.dq.pdtrace.cm2.Cm2TfMessage;
import com.selnerel.trace.dq.pdtrace.tfm.CoreTFFactory;
import com.selnerel.trace.dq.pdtrace.tfm.TF1;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;
import com.selnerel.trace.dq.util.DqProfiler;
import com.selnerel.trace.dq.util.ProfilingTools;
import com.selnerel.trace.dq.util.StdinReadThread;
import com.selnerel.trace.dq.util.binutil.BinUtilException;
import com.selnerel.trace.dq.util.binutil.BinaryUtilitiesManager;
import com.selnerel.trace.dq.util.mem.MemoryManager;
import com.selnerel.trace.dq.validate.CpuTrace;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class MipsDequeEngine implements IMipsDequeEngine {

	/**
	 * Error text used whenever a needed frame range is missing, both in save-offline parsing and
	 * when buffer or trace-message info is requested.
	 */
	private static final String INVALID_FRAME_RANGE_MSG = "You must specify a valid frame range, \"all\", \"first n\", or \"last n\"";
    /**
     * Process-wide singletons fetched once at class load, so every engine instance shares the same
     * memory, binary-utility and ELF state.
     */
    public static MemoryManager memoryManager = MemoryManager.getInstance();
    public static IBinaryUtilities binaryUtilties = BinaryUtilitiesManager.getInstance();
    public static ElfDataManager elfDataMgr = ElfDataManager.getInstance();
    public static boolean isDasmResolved = false;
    public static ITraceSource rawTraceSource = null;
    public static DeviceConfiguration deviceConfiguration = null;
    public static boolean respectAsidMmid = false;
    public static boolean showAsidMmid = false;
    public static boolean resolveSymbol = false;
    public static boolean isFormatForTest = false;
    public static boolean noOutput = false;
    public static boolean skipBranchLikley = false;
    public static boolean doNotGenerateText = false;
    public static boolean outputFormatTm = false;
    public static boolean outputFormatRaw = false;
    public static boolean outputFormatMdi = false;
    public static boolean showAlignedCmInfo = false;
    public static boolean filterNoIdle = false;
    public static boolean cmTrace = false;
    public static boolean info = false;
    public static boolean buff = false;
    public static boolean filterTimeStamps = false;
    public static boolean filterIpcSyncs = false;
    /**
     * Requested range in scaled units: both ends are raw frame numbers multiplied by
     * frameMultiplier, so readers divide by frameMultiplier to get back raw frames. It stays null
     * until a range argument or adjustFrameRange fills it.
     */
    public static FrameRange argFrameRange = null;
    /**
     * Context id to keep in trace-message output; -1 keeps every context.
     */
    public static int  filterTc = -1;
    public static boolean statusOnly = false;
    public static boolean memRange = false;
    public static boolean dqAll = false;
    /**
     * Counts from the "last n" and "first n" range forms; zero means the form was not given, and
     * adjustFrameRange checks lastFrames first.
     */
    public static int lastFrames = 0;
    public static int firstFrames = 0;
    public static int vers=0;
    /**
     * Source ids to show; an empty list means every source. It must be set before
     * getPrimarySourceId, raw filtering or buffer info run.
     */
    public static ArrayList<Integer> srcIdShowList;
    public static boolean forceMemElfFile = false;
    public static int hdiPort = -1;
    public static boolean isSaveOffline = false;
    public static boolean isSaveOfflineMemory = false;
    public static boolean continueOnError = false;
    public static boolean noTCFGeneration = false;
    public static String saveOfflinePathName = "";
    public static ArrayList<AddressRange> soMemRanges = null;
    public ArrayList<File> elfFileList = new ArrayList<File>();
    public FrameRange argSoFrameRange;
    public static int primarySrcId = 0;
    /**
     * A value of -1 means no forced source; forceSrc is derived from it during argument parsing.
     */
    public static int forcedSrc = -1;
    public static boolean forceSrc = false;
    /**
     * Cap on raw words read by processRawOutput; an argument of -1 becomes Long.MAX_VALUE, which
     * means no cap.
     */
    public static long maxWords;
	public static StdinReadThread stdinReadThread = null;
	public static int memoryRetryLimit = 8;
	/**
	 * Every bit set by default, so no core is masked out unless the save-offline arguments give a
	 * mask.
	 */
	public static long soCoreMask = 0xFFFFFFFFFFFFFFFFL;
	/**
	 * First raw frame that readers are positioned at. adjustFrameRange sets it to the start of the
	 * range minus prestart, and never lets it go below zero.
	 */
	public static long traceSourceStartFrame = 0;
	public FrameRange rawFrameRange;
	public static int prestart;
	/**
	 * Scale between raw frame numbers and the frame numbers kept in argFrameRange and in trace
	 * messages' frameNumMajor. For example, with a multiplier of 100, raw frame 42 is stored as
	 * 4200.
	 */
	public static int frameMultiplier;
	public static String frameFormatter;
	public static String frameCommaFormatter;
	public static TargetConfiguration targetConfiguration;
	public static int cmRev;

    protected abstract void setupTarget() throws Exception;
    protected abstract void cleanupTarget() throws Exception;
    protected abstract PdtraceTmMsgManager getTmMessageManager(int coreId) throws Exception;
    protected abstract void processSaveOffline() throws DQException, Exception;
    protected abstract void processSaveOfflineMemoryOnly() throws DQException;

    
	/**
	 * Writes to standard error only when level is at or below the command-line debug level,
	 * prefixing each line of a multi-line message separately so every line shows its level.
	 */
	public static void debug(int level, String s)
    {
        if (level <= CmdLineArgs.debugLevel)
        {
        	String[] lines = s.split("\n");
        	for(String l: lines){
        		System.err.println("debug(" + level + "): " + l);
        	}
        }
    }
	
    // **********************
    //  Instance
    // **********************

    /**
     * Get primary source ID
     */
    private int getPrimarySourceId()
    {
    	// Falls back to source 0 when no source list was given; otherwise the first listed id is
    	// the primary one that trace-message managers are built for.
    	if(srcIdShowList.isEmpty()){
    		return 0;
    	}
    	return srcIdShowList.get(0);
    }

    /**
     * Write an error message to the console.
     *
     * @param errMsg
     */
    public static void printErrorMessage(String errMsg)
    {
        // Redirects ConsoleOut to the requested output file first, so the error lands in that file
        // as well as on standard error.
        if (CmdLineArgs.outputToFile())
        {
            ConsoleOut.setOutputToFile(CmdLineArgs.getOutputFilePath());
        }

        StringBuilder sb = new StringBuilder();
        sb.append("error(0): Trace DQ failed with the following error(s):\n");
        sb.append("error(0): * \n");
        sb.append("error(0): * " + errMsg);
        sb.append("\n");
        sb.append("error(0): * \n");
        sb.append("error(0): Command line: " + CmdLineArgs.clArgString());
        sb.append("\n");
        // The config-file section is added only when the file contents are non-empty; an empty or
        // missing config file leaves just the command line in the report.
        String tmp = CmdLineArgs.getConfigFileContents();
        if(tmp != null && tmp.length() > 0){
	        sb.append("error(0): Config file: " + CmdLineArgs.configFileName);
	        sb.append("\n");
	        sb.append("error(0): Config file content:\n");
	        sb.append(CmdLineArgs.getConfigFileContents());
        }
        sb.append("error(0): Use '-h' command line argument for help\n");
        System.err.println(sb.toString());
        ConsoleOut.println(sb.toString());
    }

    /*
     * Constructor (real constructor will be in subclasses)
     */
    public MipsDequeEngine() throws Exception
    {
        // The boolean result of initializeDequer is dropped here, so an early exit for debug info
        // or an interrupted reader thread still yields a constructed engine whose fields are only
        // partly set.
        initializeDequer();
    }

    private boolean initializeDequer() throws Exception
    {
    	// Resets the factory's state before anything else, so a second engine in the same process
    	// does not inherit messages from an earlier run.
    	CoreTFFactory.reset();
        // Look for debug info. If found, output info and return
        if (CmdLineArgs.isDebugInfo())
        {
            // When debug info is requested, only the argument string is printed and no other field
            // is read from the command line.
            ConsoleOut.print(CmdLineArgs.clArgString());
            return false;
        }

        // does the ConsoleOut go to standard output or to a file?
        if (CmdLineArgs.outputToFile()) {
        	String outputFile = CmdLineArgs.getOutputFilePath();
        	// Resolves the output file in three steps. "." means the offline path itself; a
        	// relative name is joined to the offline path; a directory gets "dq.txt" appended. For
        	// example, "out" with offline path /tmp/t becomes /tmp/t/out, or /tmp/t/out/dq.txt if
        	// that path is a directory.
        	if(outputFile.equals(".")){
        		outputFile = CmdLineArgs.getOfflineFilePath();
        	}
        	if(!Paths.get(outputFile).isAbsolute()){
        		outputFile = Paths.get(CmdLineArgs.getOfflineFilePath(),outputFile).toString(); 
        	}
        	if(Paths.get(outputFile).toFile().isDirectory()){
        		outputFile = Paths.get(outputFile,"dq.txt").toString();
        	}
            ConsoleOut.setOutputToFile(outputFile);
        }

        // Don't start interrupter if requested via (--nointr)
        boolean noIntr = false;
        noIntr = CmdLineArgs.noInterrupt();
        isFormatForTest = CmdLineArgs.formatForTest();
        noOutput = CmdLineArgs.argIsPresent("nooutput");
        doNotGenerateText = CmdLineArgs.argIsPresent("notext");
        skipBranchLikley = CmdLineArgs.argIsPresent("skipbl");
        showAlignedCmInfo = CmdLineArgs.isAlign();
        maxWords = CmdLineArgs.getMaxWords();

        // -1 from the arguments means no limit, stored as the largest long so the raw loop's
        // comparison never ends it early.
        if(maxWords == -1){
        	maxWords = Long.MAX_VALUE;
        }
        // if formatting for testing steering files, don't start the interrupter
        if (!isFormatForTest && !noIntr) {
        	try {
        		startStdinReadThread();
        	}
        	catch(InterruptedException e) {
        		return false;
        	}
        }
        else if(noIntr && isFormatForTest)
        { // Don't let both get set
            // When both flags are given, no-interrupt wins and test formatting is switched off.
            isFormatForTest = false;
        }

        // Saving Trace ?
        isSaveOffline = CmdLineArgs.isSaveOffline();
        isSaveOfflineMemory = CmdLineArgs.isSaveOfflineMemory();
        filterTimeStamps = CmdLineArgs.filterTimeStamps();
        // These statics are reset here because they outlive a single engine and would otherwise
        // carry values from a previous instance.
        primarySrcId = 0;
        prestart = 0;
        targetConfiguration = null;

        // Save-offline and normal decoding read disjoint argument sets; in save-offline mode the
        // frame-range, format and filter fields keep their defaults or previous values.
        if (isSaveOffline)
        {
            // Parse the save-offline arguments
            parseSaveOfflineArgs();
        }
        else
        {
            // Continue processing the normal command line arguments
            parseDequerArgs();
        }
        return true;
    }

    /**
     * Parse command line arguments. The main job of this method is to fill in all of the member
     * variables from the command line.
     *
     * @throws Exception
     */
    private void parseDequerArgs() throws Exception
    {
        lastFrames = CmdLineArgs.getLastNFrames();
        firstFrames = CmdLineArgs.getFirstNFrames();
        dqAll = CmdLineArgs.decodeAll();
        info = CmdLineArgs.info();
        resolveSymbol = CmdLineArgs.resolveSymbols();
        // The "asid" and "mmid" flags turn on both respecting and showing the id. The "resp" and
        // "show" variants each turn on only one of the two.
        isDasmResolved = CmdLineArgs.resolveDasm();

        // Do we throw out instructions without the correct ASID or MMID
        respectAsidMmid = CmdLineArgs.argIsPresent("respasid") ||
        				  CmdLineArgs.argIsPresent("asid") ||
        				  CmdLineArgs.argIsPresent("respmmid") || 
        				  CmdLineArgs.argIsPresent("mmid");
        
        // Do we show the ASID or MMID as part of the output
        showAsidMmid = CmdLineArgs.argIsPresent("showasid") ||
        	CmdLineArgs.argIsPresent("asid") ||
        	CmdLineArgs.argIsPresent("showmmid") || 
			CmdLineArgs.argIsPresent("mmid");

        // Set flag for Trace Message output format
        //  (as opposed to Frame MDI output)
        outputFormatTm   = CmdLineArgs.formatTM();
        outputFormatMdi  = CmdLineArgs.outputMDIFormat();
        memRange = CmdLineArgs.memRange();
        // Memory auto-range mode only walks the trace to collect fetched addresses, so text
        // generation is switched off for it.
        if(memRange){
            doNotGenerateText = true;
        }
        statusOnly = CmdLineArgs.statusOnly();
        forceMemElfFile = CmdLineArgs.forceMemElf();
        vers = CmdLineArgs.getTcfVersion();
        // The ELF-first choice is pushed into MemoryManager here, because memory reads consult
        // that setting rather than this field.
        MemoryManager.setUseElfMemoryFirst(forceMemElfFile);

        // Filter out frames after the trace has been stopped
        buff = CmdLineArgs.buff();

        // Filter out frames with specified context ID
        filterTc = CmdLineArgs.getFilterTc();
        filterIpcSyncs = CmdLineArgs.filterIpcSyncs();
        filterNoIdle = CmdLineArgs.filterIdle();

        // Set output srcID
        srcIdShowList = CmdLineArgs.getSourceList();
        // Must follow the source-list assignment just above, because getPrimarySourceId reads
        // srcIdShowList.
        primarySrcId  = getPrimarySourceId();
        forcedSrc = CmdLineArgs.getIntArgument("forcesrc", -1);
        forceSrc = forcedSrc != -1;
        cmTrace = CmdLineArgs.fetchCmTrace();

        // Set flag for raw trace output format
        //  (as opposed to Frame MDI output)
        outputFormatRaw = CmdLineArgs.outputRAWFormat() || srcIdShowList.contains(12) || srcIdShowList.contains(13);

        // Set up the different raw formats
        RawTraceWord.setOutputFormat(1);    // First the default one
        if (CmdLineArgs.argIsPresent("raw2")){
            RawTraceWord.setOutputFormat(2);
        }
        if (CmdLineArgs.argIsPresent("raw3")){
            RawTraceWord.setOutputFormat(3);
        }

        continueOnError = CmdLineArgs.continueOnError();

    }

    private void parseSaveOfflineArgs( ) throws Exception {
    	// Memory-only save needs a path prefix and at least one memory range, and no frame range.
    	// Full save needs a path prefix and a frame range, while its memory ranges and core mask
    	// are optional. A null from either required getter is reported as an exception.
    	if(isSaveOfflineMemory){
            saveOfflinePathName = CmdLineArgs.getSaveOfflinePathName();
            if(saveOfflinePathName == null){
            	throw new Exception("You must specify a valid file path/name prefix");
            }
            soMemRanges = CmdLineArgs.getSoMemRange();
            if (soMemRanges == null) { 
        			throw new Exception("Invalid or no memory range found ");
        	} 
            srcIdShowList = CmdLineArgs.getSourceList();
    	}
    	else {
            noTCFGeneration = CmdLineArgs.noTcfGeneration();
            saveOfflinePathName = CmdLineArgs.getSaveOfflinePathName();
            if(saveOfflinePathName == null){
            	throw new Exception("You must specify a valid file path/name prefix");
            }
            FrameRange framerange = CmdLineArgs.getSoFrameRange();
            this.argSoFrameRange = framerange;
            if(argSoFrameRange == null){
            	throw new Exception(INVALID_FRAME_RANGE_MSG);
            }
            soCoreMask = CmdLineArgs.getSoCoresMask();
            soMemRanges = CmdLineArgs.getSoMemRange();
            srcIdShowList = CmdLineArgs.getSourceList();
    	}
    }

      /* (non-Javadoc)
     * @see com.selnerel.trace.dq.core.IMipsDequeEngine#post()
     */
    @Override
	public void post() throws Exception
    {
    	// Setup target specific services like device configuration, elf file management, symbol resoulution
    	setupTarget();

        // Get the frame range from the command line arguments
        argFrameRange = CmdLineArgs.getFrameRange();

    	// Set up the binary utility objects for the appropriate core. This should be done after
    	// the core ID is determined and before any trace records are dequeued
        if (!BinaryUtilitiesManager.getInstance().setBinUtilPath(deviceConfiguration.release,
        		CmdLineArgs.getDisassembler()))
        {
            throw new Exception(BinaryUtilitiesManager.getInstance().getErrorMessage());
        }

    	// Branch-likely instructions are skipped for release 2 cores
        if (deviceConfiguration.release == 2){
            skipBranchLikley = true;
        }

        // If this is not a supported core, then this is a fatal error
    	if (deviceConfiguration.unsupportedCoreType) {
    		throw new Exception("DQer does not support this core type");
    	}

        //figure out the trace range in frames that is available:
    	rawFrameRange = rawTraceSource.getRawBufferRange();

        // Only IFLOW version 2 turns off ASID/MMID handling. Other IFLOW traces and PDtrace keep
        // the settings from the command line.
        if (deviceConfiguration.isIflowTrace && deviceConfiguration.isIflowV2) {
            // IFLOW V2 has no asid
            respectAsidMmid = false;
            showAsidMmid = false;
        }

        // Decide what to yield from the trace
        adjustFrameRange( rawFrameRange);
    }
    @Override
	public Iterator<ITraceRecord> getTraceRecordIterator() throws Exception {
    	// Each call builds a new processor over the shared trace source, and it does not
    	// reposition the source first, unlike processTraceRecords.
    	return (TraceProcessorFactory.makeTraceProcessor(rawTraceSource)).iterator();
    }

    @Override
	public void deque() throws Exception
    {
        // addSeparator starts false, so the first output section has no blank line before it and
        // each later section is separated from the previous one.
        boolean addSeparator = false;
        boolean hasOutput = false;

        if (MipsDequeEngine.info)
        {
            if (addSeparator) ConsoleOut.println("\n");
            addSeparator = true;
            processInfoOuput();
            hasOutput = true;
        }
 
        // Info output does not need a frame range and memory-only save uses memory ranges instead;
        // every other mode must have a normal or save-offline range by this point.
        if (!MipsDequeEngine.info && !MipsDequeEngine.isSaveOfflineMemory && argFrameRange == null && argSoFrameRange == null)
    	{
    		throw new Exception("No frame range specifier found. You must specify a frame range to process (or 'all')");
    	}
        
        /*
         * Output Trace Message
         * 
         * This trace format is an abridged version of
         * the .mdi format.
         */
        if (outputFormatTm)
        {
            if (addSeparator) ConsoleOut.println("\n");
            addSeparator = true;
            processTmOutput();
            hasOutput = true;
        }

        /*
         * Raw (hex) format is the rawer encoded form of the
         * trace buffer.
         */
        if (outputFormatRaw)
        {
            if (addSeparator) ConsoleOut.println("\n");
            addSeparator = true;
            processRawOutput();
            hasOutput = true;
        }
        
        // The "dasm" and "mdi" flags each call processTraceRecordOutput, so giving both decodes
        // the records twice. Decoded records are also the default when no other section produced
        // output.
        if (CmdLineArgs.argIsPresent("dasm"))
        {
            if (addSeparator) ConsoleOut.println("\n");
            addSeparator = true;
            processTraceRecordOutput();
            hasOutput = true;
        }

        if (!hasOutput || CmdLineArgs.argIsPresent("mdi"))
        {
            if (addSeparator) ConsoleOut.println("\n");
            addSeparator = true;
            processTraceRecordOutput();
            hasOutput = true;
        }

        // Release target specific resources
        cleanupTarget();
    }
    
    
    /**
     * Only one branch runs, in this priority: memory auto-range, coherence-manager trace,
     * save-offline, then normal decoded records. In save-offline mode with an empty path prefix,
     * nothing is written.
     */
    private void processTraceRecordOutput() throws Exception {
        /*
         * Either output memory auto-range or trace records
         */
        if (memRange)
        {
        	printAutoMemRange();
        }
        else if (cmTrace) {
        	// A coherence-manager revision of 35 selects the 35 block reader; any other value uses
        	// the 2x reader.
        	if (cmRev == 35)
        	{
        		processCm35Only();
        	}
        	else
        	{
        		processCm2xOnly();
        	}
        }
        else if (isSaveOffline)
        {
            // Create the decompressed trace file and / or the memory files
            if (saveOfflinePathName != null && saveOfflinePathName.length() > 0)
            {
                if (isSaveOfflineMemory && soMemRanges != null)
                {
                    processSaveOfflineMemoryOnly();
                }
                else
                {
                    processSaveOffline();
                }
            }
        }
        else {
            /*
             * Process frames of data directly to the
             * .mdi format.
             */
      	 	processTraceRecords();
        }
    }
    
    private void processTmOutput() throws DQException, Exception {
        // IFLOW traces use their own per-core message manager; all others go through the PDtrace
        // manager built for the primary source.
        if (deviceConfiguration.isIflowTrace) {
           processTmIflow();
        } else {
           processTm();
        }

        if (CmdLineArgs.isProfile()) {
            ConsoleOut.print(getProfiler().getReport());
        }
    }
    
	@Override
	public void printInfo() throws Exception {
		processInfoOuput();
	}

    private void processInfoOuput() throws Exception {
        // Buffer statistics are produced for the buff flag or trace-message output and need a
        // frame range. Otherwise, only the raw buffer bounds from post() are printed.
        if (buff || outputFormatTm)
        {
            if (argFrameRange == null)
            {
                throw new Exception(INVALID_FRAME_RANGE_MSG);
            }
            processGetBuffInfo();
        }
        else
        {
            ConsoleOut.println("raw: first frame: " + rawFrameRange.startFrame + ", last frame: " + rawFrameRange.endFrame);
        }
    }

	private static synchronized void adjustFrameRange(FrameRange rawFrameRange) {
		// Fills in a range only when none was given explicitly and all, first n or last n was
		// requested. Ends are set one past the last raw frame and then scaled. For example, with
		// endFrame 1000 and multiplier 100, "all" gives 0..100100.
		if((argFrameRange == null) && (dqAll || lastFrames > 0 || firstFrames > 0)) {
         	if( dqAll || (lastFrames == 0 && firstFrames == 0)) {
                long start = 0;
                long end = rawFrameRange.endFrame + 1;
                argFrameRange = new FrameRange(start * MipsDequeEngine.frameMultiplier,
                 							   end * MipsDequeEngine.frameMultiplier);
            }
            else {
                if( lastFrames > 0)
                {
                    // For last n, the start is set two frames below endFrame minus n, or, in raw
                    // output, exactly n frames before endFrame + 1. For example, n=10 and
                    // endFrame=1000 give start 989, or 991 in raw mode, and end 1001, scaled to
                    // 98900..100100.
                    long start = rawFrameRange.endFrame - lastFrames - 1;
                    if(outputFormatRaw)
                    {
                        start = rawFrameRange.endFrame - lastFrames + 1;
                    }
                    long end = rawFrameRange.endFrame + 1;
                    argFrameRange = new FrameRange(start * MipsDequeEngine.frameMultiplier,
                                                   end * MipsDequeEngine.frameMultiplier);
                }
                else if (firstFrames > 0)
                {
                    long start = 0;
                    long end = firstFrames;
                    argFrameRange = new FrameRange(start * MipsDequeEngine.frameMultiplier,
                                                   end * MipsDequeEngine.frameMultiplier);
                }
            }
        } else if( argFrameRange != null) {
        	// Negative ends of an explicit range are open bounds and are replaced by the raw
        	// buffer's own start and end, scaled.
        	if (argFrameRange.startFrame < 0) {
        		argFrameRange.startFrame = rawFrameRange.startFrame * MipsDequeEngine.frameMultiplier;
            }
            if (argFrameRange.endFrame < 0) {
               	argFrameRange.endFrame = rawFrameRange.endFrame * MipsDequeEngine.frameMultiplier;
            }
        }
        // modify start/end of trace buffer so readers
        // can try to be smart about which frames they read.
        MipsDequeEngine.traceSourceStartFrame = 0;
        if ( argFrameRange != null) {
        	// Converts back to raw frames and backs off by prestart, clamped at zero. For example,
        	// a scaled start of 98900 with multiplier 100 and prestart 5 positions readers at
        	// frame 984.
        	MipsDequeEngine.traceSourceStartFrame = argFrameRange.startFrame/MipsDequeEngine.frameMultiplier -
        			                                MipsDequeEngine.prestart;
            if( MipsDequeEngine.traceSourceStartFrame < 0) {
            	MipsDequeEngine.traceSourceStartFrame = 0;
            }
        }
	}

    /**
     * Returns a TMMessage iterator. This is the same iterator that the engine uses when
     * invoked internally for tracemss output
     */
    @Override
    public Iterator<ITFMessage> getTFMessageIterator() throws Exception, IOException {
    	// The first block is fetched eagerly, so a DQException from the manager surfaces as an
    	// Exception from this method rather than inside hasNext.
    	final PdtraceTmMsgManager tmm = new PdtraceTmMsgManager(MipsDequeEngine.rawTraceSource, primarySrcId);
    	final Iterator<TFMessage> firstBlock;
    	try {
			firstBlock = tmm.getNextTFMessageBlock().iterator();
		} catch (DQException e) {
			throw new Exception("Could not construct iterator: " + e.getMessage());
		}
        try {
	    	// hasNext does the work: it advances to the next in-range message and caches it, and
	    	// next only returns the cached one. Callers must therefore call hasNext before each
	    	// next, or they get the same message again.
	    	Iterator<ITFMessage> it = new Iterator<ITFMessage>() {
	    		TFMessage tfm = null;
	    		Iterator<TFMessage> tfmIterator = (firstBlock != null) ? firstBlock : tmm.getNextTFMessageBlock().iterator();

					@Override
					public TFMessage next() {
	                    return tfm;
	                }
	
	                @Override
					public boolean hasNext() {
						while (true) {
							if (tfmIterator.hasNext()) {
								tfm = tfmIterator.next();
								// A null entry inside a block marks the end of the trace and ends
								// iteration, even if further blocks could be fetched.
								if(tfm == null) {
									return false;
								}
								// The start is compared in scaled units and the end after dividing
								// both sides by frameMultiplier, so every message in the last raw
								// frame of the range is still returned.
								if(tfm.frameNumMajor < argFrameRange.startFrame) {
									continue;
								}
                                                                if ((tfm.frameNumMajor / MipsDequeEngine.frameMultiplier) > (argFrameRange.endFrame / MipsDequeEngine.frameMultiplier)) {
									 return false;
								}
								return true;
							} else {
								try {
	                                // When a block runs out, one new block is fetched; if that
	                                // block is empty, or fetching fails, iteration ends.
	                                tfmIterator = tmm.getNextTFMessageBlock().iterator();
                                               if (tfmIterator.hasNext())
	                                    continue;
	                                return false;
	                            } catch (DQException e) {
	                                return false;
	                            }
	                        }
	                    }
	                }
	                @Override
					public
	                void remove() {

	                }
	            };
	            return it;
        } catch (DQException e) {
        	throw new Exception("Could not construct iterator: " + e.getMessage());
        }
    }


    /**
     * Process and output trace messages
     */
    private void processTm() throws DQException
    {
        TFMessage tfm;
        boolean bDone;
        final PdtraceTmMsgManager tmm = new PdtraceTmMsgManager(MipsDequeEngine.rawTraceSource, primarySrcId);
        long mx;
        long maxFrame;
        boolean wasFrameOutput = false;

        // Positions the source at the frame computed by adjustFrameRange, so the manager does not
        // read from the buffer start. maxFrame below is the exclusive raw end frame.
        MipsDequeEngine.rawTraceSource.setStartFrame(MipsDequeEngine.traceSourceStartFrame);
        do
        {
            tfm = null;
            bDone = false;

            maxFrame = (argFrameRange.endFrame / MipsDequeEngine.frameMultiplier);
            Iterator<TFMessage> tfmIterator = tmm.getNextTFMessageBlock().iterator();
            while (tfmIterator.hasNext()) {
                tfm = tfmIterator.next();
                if (tfm == null) {
                    // The end messages print only if nothing was output, so a range that produced
                    // messages ends silently.
                    if (!wasFrameOutput) ConsoleOut.println("End of Trace Reached");
                    break;
                }
                // Filter out entries with specified context id
                if (((argFrameRange != null) && (tfm.frameNumMajor < argFrameRange.startFrame)) ||
                        (filterTc > -1 && tfm.contextId != filterTc) ||
                        (filterNoIdle && tfm instanceof TF1)
                   ) {
                    continue;
                }
                mx = MipsDequeEngine.frameMultiplier;
                // Compares raw frames: a message whose frame is at or beyond maxFrame ends all
                // output, including any later messages in the same block.
                if( argFrameRange == null || ((tfm.frameNumMajor / mx) < maxFrame)) {
                    wasFrameOutput = true;
                    ConsoleOut.printOutTmFormat(tfm);
                } else {
                    if (!wasFrameOutput) ConsoleOut.println("End of Trace Frame Range Reached");
                    bDone = true;
                    break;
                }
            }
            // Reaching a null entry or the range end returns from inside the loop; the loop
            // condition below decides only whether to fetch another block after a full block was
            // printed.
            if (tfm == null || bDone) {
                if (!wasFrameOutput) ConsoleOut.println("End of Trace Reached");
                return;
            }

        } while (argFrameRange == null || ((tfm.frameNumMajor / MipsDequeEngine.frameMultiplier) <= argFrameRange.endFrame));
        if (!wasFrameOutput) ConsoleOut.println("End of Trace Frame Range Reached");
    }

    /**
     * Return a raw trace word iterator. This is the same iterator that the engine uses when
     * invoked internally with the raw pdtracemessages output
     */
    @Override
    public Iterator<IRawTraceWord> getRawTraceWordIterator() throws IOException {
    	// Positions the source at the raw start frame. Unlike the engine's own readers, this does
    	// not back off by prestart.
    	MipsDequeEngine.rawTraceSource.setStartFrame((argFrameRange.startFrame/MipsDequeEngine.frameMultiplier));
        Iterator<IRawTraceWord> it = new Iterator<IRawTraceWord>() {
        RawTraceWord rtw = null;

        @Override
		public boolean hasNext() {
            try {
                while (true) {
	               // Like the TF iterator, hasNext reads ahead and caches the word for next, and
	               // it prints the end-of-trace or end-of-range message itself.
	               rtw = MipsDequeEngine.rawTraceSource.getNextTraceWord();
                       if (rtw == null) {
		               ConsoleOut.println("End of Trace Reached");
		               return false;
	               }
                       // A word's addr is compared with raw frame numbers. Words before the start
                       // are skipped, and this iterator stops only on a word past the end frame,
                       // so words at the end frame itself are returned.
                       if (rtw.addr < (argFrameRange.startFrame/MipsDequeEngine.frameMultiplier))
	               {
                           continue;
                       }
	               if (rtw.addr > (argFrameRange.endFrame/MipsDequeEngine.frameMultiplier)) {
                           ConsoleOut.println("End of Trace Frame Range Reached");
                           return false;
                       }
                       // Words from sources outside a non-empty source list are skipped without
                       // ending iteration.
                       if (!srcIdShowList.isEmpty() && !srcIdShowList.contains(rtw.src)){
                           continue;
                       }
                       return true;
                   }
                } catch (DQException e) {
                   return false;
                }
            }

	    @Override
		public RawTraceWord next() {
                return rtw;
            }

            @Override
			public void remove() {
            }
        };
        return it;
    }


    /**
     * Process and output_ raw trace words
     */
    private void processRawOutput() throws Exception
    {
        RawTraceWord rtf;
        long rawTraceWords = 0;
        boolean printMeasure = false;
        long start = System.currentTimeMillis();

        long mx = MipsDequeEngine.frameMultiplier;
        MipsDequeEngine.rawTraceSource.setStartFrame((argFrameRange.startFrame/mx));
        while(true){
            rtf = MipsDequeEngine.rawTraceSource.getNextTraceWord();
            // The counter increases before the null and range checks, so maxWords limits words
            // read, filtered ones included. With maxWords 3, the fourth read is discarded and the
            // loop stops.
            rawTraceWords += 1;
            if(rawTraceWords>maxWords){
                break;
            }

            if (rtf == null)
            {
                ConsoleOut.println("End of Trace Reached");
                break;
            }
            if (rtf.addr < (argFrameRange.startFrame/mx)) continue;
            // Raw output treats the end frame as exclusive: a word at or after it ends the loop.
            if (rtf.addr >= (argFrameRange.endFrame/mx))
            {
                ConsoleOut.println("End of Trace Frame Range Reached");
                break;
            }
            // Filter on source IDs, if a list was given
            if (!srcIdShowList.isEmpty() && !srcIdShowList.contains(rtf.src)){
                continue;
            }
            // With no-output set, words are still read and filtered but not printed, so only the
            // loop's cost remains.
            if( noOutput ) {
                continue;
            }
            ConsoleOut.println(rtf.toString(MipsDequeEngine.rawTraceSource));
        }

        if(printMeasure) {
            long end = System.currentTimeMillis();
            ConsoleOut.println("Execution time was " + (end-start) + " ms.");
            ConsoleOut.println("Trace Words: " + rawTraceWords);
            // Each raw trace word counts as 8 bytes in these figures, and the rate is printed only
            // when at least one whole second has passed.
            ConsoleOut.println("Total Bytes: " + rawTraceWords*8);
            long delta = (end-start)/1000;
            if(delta>0)
            {
                ConsoleOut.println("Bytes per Sec: " + rawTraceWords*8/delta);
            }
        }
    }

    private void processCm2xOnly() throws Exception
    {

       	MipsDequeEngine.rawTraceSource.setStartFrame(MipsDequeEngine.traceSourceStartFrame);
        final PdtraceTmMsgManager tmm = new PdtraceTmMsgManager(MipsDequeEngine.rawTraceSource, primarySrcId);
        boolean bDone = false;
        do
        {
        	Cm2TfMessage tfm = null;

            // An empty block means the source is exhausted, so the method returns without printing
            // an end message; a null entry within a block prints one.
            ArrayList<Cm2TfMessage> msgList = tmm.getNext2xUnalignedCmMessageBlock();
            if( msgList.size() <= 0) {
                return;
            }
            Iterator<Cm2TfMessage> tfmIter = msgList.iterator();
            while (tfmIter.hasNext()){
                tfm = tfmIter.next();
                if (tfm == null) {
                    ConsoleOut.println("End of Trace Reached");
                    bDone = true;
                    break;
                }

                // jump ahead to requested range.
                // TODO: add id matching for dumping per id data
                if (tfm.frameNumMajor < argFrameRange.startFrame) {
                    continue;
                }

                if (tfm.frameNumMajor/MipsDequeEngine.frameMultiplier > (argFrameRange.endFrame/MipsDequeEngine.frameMultiplier)) {
                    ConsoleOut.println("End of Trace Frame Range Reached");
                    bDone = true;
                    break;
                }
                ConsoleOut.printOutTmFormat(tfm);
            }
        } while (!bDone);
    }
    
	private void processCm35Only() throws Exception {

		MipsDequeEngine.rawTraceSource.setStartFrame(MipsDequeEngine.traceSourceStartFrame);
		final PdtraceTmMsgManager tmm = new PdtraceTmMsgManager(
				MipsDequeEngine.rawTraceSource, primarySrcId);
		boolean bDone = false;
		do {
			CmTfMessage tfm = null;

			// Same flow as processCm2xOnly, but it reads 35-format unaligned blocks into
			// CmTfMessage objects.
			ArrayList<CmTfMessage> msgList = tmm
					.getNext35UnalignedCmMessageBlock();
			if (msgList.size() <= 0) {
				return;
			}
			Iterator<CmTfMessage> tfmIter = msgList.iterator();
			while (tfmIter.hasNext()) {
				tfm = tfmIter.next();
				if (tfm == null) {
					ConsoleOut.println("End of Trace Reached");
					bDone = true;
					break;
				}

				// jump ahead to requested range.
				// TODO: add id matching for dumping per id data
				if (tfm.frameNumMajor < argFrameRange.startFrame) {
					continue;
				}

				if (tfm.frameNumMajor / MipsDequeEngine.frameMultiplier > (argFrameRange.endFrame / MipsDequeEngine.frameMultiplier)) {
					ConsoleOut.println("End of Trace Frame Range Reached");
					bDone = true;
					break;
				}
				ConsoleOut.printOutTmFormat(tfm);
			}
		} while (!bDone);
	}

    public static boolean haveFaith = true;

    /**
     * Process and output trace records
     */
    private void processTraceRecords() throws DQException
    {
        // Positions the source at the backed-off start before the processor is built, so the
        // processor's first records come from the frame computed by adjustFrameRange.
        rawTraceSource.setStartFrame(traceSourceStartFrame);
    	Iterator<ITraceRecord> it =  (TraceProcessorFactory.makeTraceProcessor(MipsDequeEngine.rawTraceSource)).iterator();
        CpuTrace cpuTrace = CpuTrace.getInstance();
        boolean verify = false;
        CmdLineArgs.argIsPresent("dasm");
        // Verification against the CPU trace runs only when a CpuTrace instance exists and the
        // "dasm" flag is present; the device's trace modes are passed on before any record is
        // checked.
        if(cpuTrace != null){
        	verify = CmdLineArgs.argIsPresent("dasm");
        	CpuTrace.setTraceMode(deviceConfiguration.getTraceModes());
        }
        long startTimeMS = System.currentTimeMillis();
        long statusUpdateCnt = 0;
        // hasNext is fetched one record ahead, so after each next the loop already knows whether
        // the current record is the last one and passes that to the output calls.
        boolean hasNext = it.hasNext();
    	IDqProfilier profiler = null;
        if(CmdLineArgs.isProfile()){
        	profiler = getProfiler(); 
        }
        while(hasNext){
        	TraceRecord traceRecord = (TraceRecord) it.next();
        	// The abort check runs once per record, after the record is taken but before it is
        	// printed, so an abort drops that record.
        	if(stdinReadThread != null){
        		if(stdinReadThread.abortRequested()){
        			ConsoleOut.println("Abort Requested >>>>>>>>>>>>>>>>>>>>>");
        			break;
        		}
        	}
        	hasNext = it.hasNext();
            // Status-only mode prints no records. About every 100,000 records, it prints frames
            // processed since the start of the range, in raw frames, and the rate once at least a
            // second has passed.
            if(statusOnly){
            	if(statusUpdateCnt>100000){
            		long elapsedTimeMillis = System.currentTimeMillis()-startTimeMS;
            		long elapsedTimeSec = elapsedTimeMillis/1000;
            		long FramesProcessed = (traceRecord.framenum/MipsDequeEngine.frameMultiplier) - (argFrameRange.startFrame/MipsDequeEngine.frameMultiplier);
            		if (elapsedTimeSec>0){
            			long fps = FramesProcessed / elapsedTimeSec;
            			ConsoleOut.println("Frames Processed: " + FramesProcessed + "  (Frames/Sec: " + fps + ")");
            		}
            		statusUpdateCnt = 0;
            	}
            	statusUpdateCnt++;
            }
            else { 
            	if(verify){
            		CpuTrace.verify(traceRecord);
            		// A verification error sets hasNext false, so this record is printed as the
            		// last one; the error is then printed and the loop stops.
            		if(CpuTrace.verifyError != null){
            			hasNext = false;
            		}
            	}
            	// A subclass that handles the record in OutputTraceRecord returns true and
            	// suppresses the default text; the base class always returns false.
            	if (!OutputTraceRecord(traceRecord, !hasNext)) {
            		ConsoleOut.print( traceRecord.toOutputString( !hasNext) );
            	}
            	if(!verify){
            		continue;
            	}
            	if(CpuTrace.showRtl && (CpuTrace.lastMatch != null)){
            		ConsoleOut.print("           " + String.format("%1$05d RTL Trace: %2$s\n", CpuTrace.lastMatch.lineNumber, CpuTrace.lastMatch.toString()));
            		CpuTrace.lastMatch = null;
            	}
            	if(CpuTrace.verifyError != null && CpuTrace.verifyError.length()>0){
            		ConsoleOut.print(CpuTrace.verifyError.toString());
            		CpuTrace.verifyError = null;
            		break;
            	}
            }
        }
        // profiler was obtained before the loop, on the same profile flag, so the report covers
        // the whole run.
        if(CmdLineArgs.isProfile()){
        	ConsoleOut.print(profiler.getReport(), true);
        }
    }

    private void processTmIflow() throws Exception
    {
        IflowTFMessage tfm;
        boolean bDone;
        final IFlowTmMsgManager tmm = new IFlowTmMsgManager(MipsDequeEngine.rawTraceSource);
        do
        {
            tfm = null;
            bDone = false;

            Iterator<IflowTFMessage> tfmIter = tmm.getNextTFMessageBlockbyCore().iterator();
            while(tfmIter.hasNext())
            {
                tfm = tfmIter.next();
                if (tfm == null)
                {
                    ConsoleOut.println("End of Trace Reached");
                    break;
                }

                // jump ahead to requested range.
                // TODO: add id matching for dumping per id data
                if (argFrameRange != null && tfm.frameNumMajor < argFrameRange.startFrame)
                {
                    continue;
                }

                // Here the end frame is exclusive and compared in scaled units, unlike the PDtrace
                // readers, which compare raw frames.
                if (argFrameRange != null && tfm.frameNumMajor >= argFrameRange.endFrame)
                {
                    ConsoleOut.println("End of Trace Frame Range Reached");
                    bDone = true;
                    break;
                }
                ConsoleOut.printOutTmFormat(tfm);
            }

            if (tfm == null || bDone)
            {
                ConsoleOut.println("End of Trace Reached");
                return;
            }

        } while  (argFrameRange == null || (tfm.frameNumMajor/100) <= argFrameRange.endFrame);
        ConsoleOut.println("End of Trace Frame Range Reached");
    }

    public static String getDasmStringForRecord(TraceRecord tfMdi, int lastCPUMode) throws DQException
    {
        String dasmString = "";
        try
        {
        	// Only PC records and interrupted branch-likely records get disassembly; every other
        	// record type yields an empty string. The lookup uses the record's address, its ASID
        	// and the CPU mode passed in.
        	if( (tfMdi.recordType == TraceRecord.TRACETYPE_PC) || (tfMdi.recordType == TraceRecord.TRACETYPE_BL_INTERRUPTED) ) 
            {
                dasmString = binaryUtilties.getDasmFromAddress(tfMdi.addr, lastCPUMode, tfMdi.ASID );
            }
        }
        catch (BinUtilException ex)
        {
            // Binary-utility failures are rethrown as a DQException with code 4, so callers see
            // one exception type.
            throw new DQException(4, ex);
        }
        return dasmString;
    }

    /**
     * Walks through all the memory and extracts the auto range
     */
    @Override
	public void printAutoMemRange() throws DQException, Exception
    {
        rawTraceSource.setStartFrame(traceSourceStartFrame);
    	ITraceProcessor tp = TraceProcessorFactory.makeTraceProcessor(rawTraceSource);
    	Iterator<ITraceRecord> it = tp.iterator();
    	// The records are discarded; draining the iterator is what makes the processor record the
    	// span of memory it fetched.
    	while(it.hasNext()){
    		it.next();
    	}
        AddressRange ar = tp.getMemoryFetchedRange();
        long start = ar.getBegin();
        // Restores text generation, which parseDequerArgs turned off for memory-range mode, once
        // the walk is done.
        doNotGenerateText = false;
        String low = String.format("0x%1$08X", start);
        String high = String.format("0x%1$08X", ar.getEnd());
        // Prints the span as hex ends and a grouped byte count. For example, begin 0x80000000 and
        // end 0x80001000 print "0x80000000..0x80001000 (4,096 bytes)".
        ConsoleOut.println(low + ".." + high + String.format(" (%1$,d bytes)", ar.getEnd()-start));
    }

    /**
     * Walks through all the memory and extracts the auto range
     */
    public AddressRange getAutoMemRange() throws DQException, Exception
    {
        rawTraceSource.setStartFrame(traceSourceStartFrame);
    	ITraceProcessor tp = TraceProcessorFactory.makeTraceProcessor(rawTraceSource);
    	Iterator<ITraceRecord> it = tp.iterator();
    	while(it.hasNext()){
    		it.next();
    	}
        AddressRange ar = tp.getMemoryFetchedRange();
        long start = ar.getBegin();
        // Returns a new AddressRange with the processor's ends, instead of the processor's own
        // object.
        return new AddressRange(start,ar.getEnd());
    }

    private String getCoreName(int core) {
        String coreName = null;
        // Source ids 12, 13 and 15 get fixed labels and any other id is shown as "Core n". For
        // example, 3 becomes "Core 3".
        switch (core) {
            case 12:
                coreName = "IO1";
                break;
            case 13:
                coreName = "IO2";
                break;
            case 15:
                coreName = "CM";
                break;
            default:
                coreName = "Core " + Integer.toString(core);
        }
        return coreName;
    }

    /**
     * Process the command: dq -buff ...
     *
     * @throws Exception
     */
    private void processGetBuffInfo() throws Exception
    {
        final long startTime = System.nanoTime();
        long totalWordsProcessed = 0;

        // Works in raw frames. wordsPerPass is the range length, counted once for each source
        // scanned and used only for the profiling rate.
        final long endFrame = argFrameRange.endFrame/MipsDequeEngine.frameMultiplier;
        final long startFrame = argFrameRange.startFrame/MipsDequeEngine.frameMultiplier;
        long wordsPerPass = endFrame-startFrame;

        rawTraceSource.setStartFrame(startFrame);

        TmBufferInfo tmmBufInfoDefault;

        boolean doAllSources = srcIdShowList.isEmpty();

        //create full view of entire buffer.
        long buffSize = rawTraceSource.getRawFrameCount();
        ConsoleOut.println("Raw Buffer Size (trace words): " + String.format("%,d", buffSize));

        PdtraceTmMsgManager tmmSource = new PdtraceTmMsgManager(rawTraceSource, primarySrcId);
        // The primary source is scanned first, with a manager built here. Its per-core word counts
        // decide which other cores get their own scan and which appear in the summary.
        tmmBufInfoDefault = processBufferInfo(primarySrcId, endFrame, startFrame, tmmSource);       
        totalWordsProcessed += wordsPerPass;

        for (int core = 0; core < tmmBufInfoDefault.rawTraceWordCountAccum.length; core++)
        {
            // A core gets a second scan through the subclass's manager only if it had words in the
            // primary scan, is not the primary source, and is in the source list when one was
            // given.
            if (tmmBufInfoDefault.rawTraceWordCountAccum[core] > 0 && core != primarySrcId &&
                    (doAllSources || srcIdShowList.contains(core)))
            {
                tmmSource = getTmMessageManager(core);
                processBufferInfo(core, endFrame, startFrame, tmmSource);
                totalWordsProcessed += wordsPerPass;
            }
        }

        ConsoleOut.println("Raw Trace Word Count Summary");
        ConsoleOut.println("*********************************************************");

        int countLength = 0;
        String formatString;

        // Finds the widest grouped count so the summary's numbers line up. For example, counts
        // 1,234 and 56 give width 5 and the format "%-6s: %,5d".
        for (int core = 0; core < tmmBufInfoDefault.rawTraceWordCountAccum.length; core++)
        {
           
            if (tmmBufInfoDefault.rawTraceWordCountAccum[core] > 0) {
                countLength = Math.max(countLength, String.format("%,d", tmmBufInfoDefault.rawTraceWordCountAccum[core]).length());
            }
        }

        formatString = "%-6s: %," + countLength + "d";

        for (int core = 0; core < tmmBufInfoDefault.rawTraceWordCountAccum.length; core++) {
            if (tmmBufInfoDefault.rawTraceWordCountAccum[core] > 0 && (doAllSources || srcIdShowList.contains(core))) {
                ConsoleOut.println(String.format(formatString, getCoreName(core), tmmBufInfoDefault.rawTraceWordCountAccum[core]));
            }
        }

        double elapsedTime = (System.nanoTime() - startTime) / 1000000000.0;

        if (CmdLineArgs.isProfile()) {
            ConsoleOut.println("\nTime to process: " + ProfilingTools.humanTime(elapsedTime));
            double wordsPerSec = totalWordsProcessed / elapsedTime;
            ConsoleOut.println("Processed " + String.format("%,1.0f", wordsPerSec) + " words/sec");
        }

    }
    private TmBufferInfo processBufferInfo(long core, long endFrame, long startFrame, PdtraceTmMsgManager tmmSource) throws DQException, Exception {
        ConsoleOut.println("Processing Trace Words for " +  getCoreName((int) core));
        final int MAXNUMINBLOCK = 10;
        TmBufferInfo tmmBufInfoDefault = null;

        // The range is read in up to MAXNUMINBLOCK equal blocks plus a remainder. For example, 105
        // frames give blocks of 10 and eleven passes, and the eleventh pass's 110% is not printed.
        // 7 frames give one block of 7, and 0 frames give no pass and a null result.
        int totalFrames = (int) endFrame - (int) startFrame;
        int maxBlockSize = totalFrames/MAXNUMINBLOCK;
        // Small ranges are read in a single block
        if( maxBlockSize < 1) {
        	maxBlockSize = totalFrames;
        }
        // Progress is shown only for ranges over 50,000 frames, in steps of 100 divided by the
        // block count, which is 10% each.
        boolean showProgress = (totalFrames > (5000*10));
        int percent = 0;
        if(showProgress){
        	ConsoleOut.print("Scan Progress: 0%..");
        }
        while(totalFrames > 0) {
        	tmmBufInfoDefault = tmmSource.getTMBufferInfo(maxBlockSize);
            totalFrames -= maxBlockSize;
            percent += (100/MAXNUMINBLOCK);
            if(showProgress && (percent <= 100)){
            	ConsoleOut.print(percent + (percent == 100 ? "%" : "%..")); 
            }
        }
        if(showProgress){
            ConsoleOut.print("\n");
        }
        // Only the last block's info is printed and returned, so the values it holds must be
        // accumulated by the manager across calls.
        if(tmmBufInfoDefault != null) { 
            tmmBufInfoDefault.toConsoleOutString();
        }
        return tmmBufInfoDefault;
    }

    /** Starts the stdin reader thread and waits until it signals that it is running.
     * @throws InterruptedException 
     */
    @SuppressFBWarnings({"WA_NOT_IN_LOOP", "UW_UNCOND_WAIT"})
    void startStdinReadThread() throws InterruptedException
    {
    	stdinReadThread = new StdinReadThread();
    	// The lock is taken before the thread starts, and wait() releases it, so a thread that
    	// notifies under this same monitor cannot do so before the wait begins. As a daemon, the
    	// thread does not keep the JVM alive after decoding ends.
    	synchronized(stdinReadThread){
    		stdinReadThread.setDaemon(true);
    		stdinReadThread.start();
    		stdinReadThread.wait();
    	}
    }
    
    @Override
	public IDqProfilier getProfiler(){
		// Each call returns a new profiler, so callers that want one report across a run must keep
		// the instance, as processTraceRecords does.
		return new DqProfiler();
    }
    
    /**
     * Outputs a single trace record.
     * Overridable method used for subclasses.
     */
    protected boolean OutputTraceRecord(TraceRecord record, boolean is_last){
    	return false;
    }
    
    protected void setupDeviceConfiguration(File tcfFile, int userCoreNumber ){
		// A null configuration file leaves deviceConfiguration as it was. A file that fails to
		// parse stops setup with an unchecked exception carrying the parse error.
		if(tcfFile != null){
			targetConfiguration = new TargetConfiguration(tcfFile);
			if(!targetConfiguration.isFileParseSucessful){
				throw new RuntimeException("Parsing Trace Config File (.tcf): " + targetConfiguration.parseError);
			} else {
				// Source ids of 12 and above are not cores; fall back to core 0
				deviceConfiguration = targetConfiguration.getDeviceConfiguration((userCoreNumber<12)?userCoreNumber:0);
			}
		}
    }


	public static void main(String[] args) throws Exception{

		StringBuilder cmdLine = new StringBuilder();
		for (String arg: args){
			cmdLine.append(arg);
			cmdLine.append(" ");
		}
		// Text generation is always switched off, because the records are only iterated and
		// discarded before the profiler report is printed.
		cmdLine.append(" -notext");

		IMipsDequeEngine dqr = DequerFactory.makeDequer(cmdLine.toString());
		Iterator<ITraceRecord> it = dqr.getTraceRecordIterator();
		// Draining the iterator is what drives decoding here; each record is fetched and dropped.
		while(it.hasNext()) {
			ITraceRecord tr = it.next();
		}
		System.out.println(dqr.getProfiler().getReport());

	}

	
}
