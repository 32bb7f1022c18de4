package com.melradex.ics.hdi.model;

/**
 * Handle for one MIPS device on a JTAG chain. init must run before any other call, and close frees
 * the handle. Every method except newAddress can throw HdiException. go takes checkMtase first and
 * allTcs second, but go2 takes allTcs first, so two boolean arguments can be swapped without a
 * compile error. step takes allTcs as an int, not a boolean. The coprocessor register overloads
 * differ only in how many int arguments they take, so an extra or missing int selects the other
 * overload. setTcVisible expects a TC number from 0 to one less than the TC count. Objects from
 * newPcSamplingConfiguration, getPcSamplingConfiguration, newPcSamplingResultParams and
 * newPcSamplingResultPageParams stay valid only until the next call of the matching new method.
 */
public interface IMipsDevice {
    public final static int HDI_CM_DEVICE = -2; //Convenience value
    
    /**
     * Defaults for lower-level underflow handling: at most 340 frames per chunk, and 2097152
     * (2^21) frames searched.
     */
    public final static int DEFAULT_LOWER_LEVEL_UNDERFLOW_MAX_FRAME_CHUNK_SIZE = 340;
    public final static int DEFAULT_LOWER_LEVEL_UNDERFLOW_MAX_FRAMES_SEARCHED = 2097152;

    /**
     * Initializes the device. Must be called before any other function.
     * 
     * @throws HdiException
     */
    public void init() throws HdiException;

    /**
     * Closes the device. Should be called when the device handle is no longer used so that the underlying resources can be freed.
     * 
     * @throws HdiException
     */
    public void close() throws HdiException;

    /**
     * Gets the JTAG chain index this device is associated with.
     * 
     * @return chain index
     * @throws HdiException
     */
    public int getChainIndex() throws HdiException;

    /**
     * Gets the VPE number assigned to this device.
     * 
     * @return VPE number
     * @throws HdiException
     */
    public int getVpeNumber() throws HdiException;

    /**
     * Gets the processor number assigned to this device
     * 
     * @return processor number
     * @throws HdiException
     */
    public int getProcessorNumber() throws HdiException;

    /**
     * If the device may be associated with more than one processor
     * 
     * @return true if the device may be associated with more than one processor; false otherwise
     * @throws HdiException
     */
    public boolean isProcessorMultiplexed() throws HdiException;

    /**
     * Reset the target.
     * 
     * @param resetType type of reset to perform
     * @param delay a delay between asserting and deasserting the reset, in milliseconds
     * @throws HdiException
     */
    public void reset(final ResetType resetType, final int delay) throws HdiException;
    
    /**
     * The processor specific cpu information. 
     * 
     * @throws HdiException 
     */
    IMipsCpuInfo getCpuInfo() throws HdiException;

    /**
     * Start execution of the processor, or any TCs on the target. Run mode of all TC's is first set appropriately, then thread context
     * execution is started.
     * @param allTcs true to execute all TC's considering their runStep state, false to just execute the current TC
     * @param checkMtase allows interrogating TCStatus_MST in mtaseInfo when allTcs is true, if false 
     * run fails with CPU switch requested track in mtaseInfo.
     */
    public void go(final boolean checkMtase, final boolean allTcs) throws HdiException;

    /**
     * Start execution of the processor, or any TCs on the target. Run mode of all TC's is first set appropriately, then thread context
     * execution is started.
     * @param allTcs true to execute all TC's considering their runStep state, false to just execute the current TC
     * @param alwaysStep step if starting on a software breakpoint
     */
    public void go2(final boolean allTcs, final AlwaysStepType alwaysStep) throws HdiException;

    /**
     * Start execution of the processor on the current TC.
     * Use go for multi-TC devices.
     * For a TC with the thread halt bit(TCHalt.H) set, execution cannot be restarted without first resetting the target or
     * clearing the thread halt bit(TCHalt.H) and issuing a set pc yield to the TC.
     * Run mode of the TC is first set to gate the specified register, then thread context
     * execution is started.
     * @param reg register to gate
     */
    public void gr(int reg) throws HdiException;

    /**
     * Halt the processor or TCs
     */
    public void halt() throws HdiException;

    /**
     * Single step the processor or TCs
     * @param allTcs selects stepping of all TCs or just the current TC
     * @param stepOverCalls true to step over breakpoints, calls, and yields
     */
    public void step(int allTcs, boolean stepOverCalls) throws HdiException;

    /**
     * Single step the processor or TCs within a step range.
     * @param allTcs selects stepping of all TCs or just the current TC
     * @param stepActive true to step over breakpoints, calls, and yields
     * @param asLow lower address of inclusive step range. If either asLow or asHigh is 0, then step range is ignored.
     * @param asHigh higher address of inclusive step range. If either asLow or asHigh is 0, then step range is ignored.
     */
    public void step(int allTcs, boolean stepActive, long asLow, long asHigh) throws HdiException;
    

    /**
     * Execute an encoded instruction of targetInstNumbits bits on the target.
     */
    public void instructionExecute(int targetInstNumbits, long encodedInst) throws HdiException;

    /**
     * Get the processor or TC state
     */
    public RunState getRunState() throws HdiException;

    /**
     * Get the processor or TC break cause
     */
    public BreakCause getBreakCause() throws HdiException;

    /**
     * Activate the Debug Mode.
     */
    public void dmActivate() throws HdiException;

    /**
     * Request the RTL for suspending its internally generated Debug Mode requests to the Debug Unit, for enabling external Debug Unit Accesses.
     * @param isSuspended true if RTL is to suspend generating Debug Mode requests, false if RTL is allowed to generate Debug Mode requests (default).
     */
    public void dmSuspend(boolean isSuspended) throws HdiException;

    /**
     * Set the value of the specified register on all TCs.
     * @param reg: FPU registers are not accepted in reg argument
     */
    public void setRegister(HdiRegister reg, long value) throws HdiException;

    /**
     * Get the value of the specified regsiter.
     * 
     * @param reg the index of the register requested.
     * @return the value of requested register
     * @throws HdiException
     */
    public IRegisterInfo getRegister(final HdiRegister reg) throws HdiException;

    /**
     * Get the value of the specified registers.
     * This function is used to request multiple registers with a single JTAG access.
     * 
     * @param firstReg the index of the first register requested.
     * @param count the number of registers requested.
     * @return returnValues array of register values
     * @throws HdiException
     */
    public IRegisterInfo[] getRegisterList(final HdiRegister firstReg, final int count) throws HdiException;

    /**
     * Get register values for multiple registers on multiple TCs and coprocessors. The bulkRegInfo array stores requests 
     * for multiple register requests. Each request defines a source (main, cop0, cop1, cop2), a starting register index, and the number of 
     * registers to be read. Additionally, when referring to a coprocessor source, the select field is specified. 
     * 
     * @param bulkRegInfo bulk register read info list
     * @return an iterator of bulk register info. Each entry provides access to individual registers.
     * @throws HdiException
     */
    public IIterator<IBulkRegisterInfo> getBulkRegisterList(final BulkRegisterReadInfo[] bulkRegInfo) throws HdiException;

    /**
     * Set the value of the specified coprocessor register.
     */
    public void setCoprocessorRegister(final int copNumber, final int regNumber, final int arg, final CopSize cpreg, final long value) throws HdiException;

    /**
     * Get the value of the specified coprocessor register on the current thread context.
     */
    public long getCoprocessorRegister(final int cop, final int regNumber, final int sel, final CopSize size) throws HdiException;

    /**
     * Set the value of the specified coprocessor control register on the current thread context.
     */
    public void setCoprocessorControlRegister(final int copNumber, final int regNumber, final int arg, final long value) throws HdiException;
    
    /**
     * Get the value of the specified coprocessor control register on the current thread context.
     */
    public long getCoprocessorControlRegister(final int cop, final int regNumber, final int arg) throws HdiException;

    /**
     * Set the value of the specified coprocessor register on the current thread context.
     */
    public void setCoprocessorRegister(final int cop, final int regNumber, final int regSel, final int arg, final CopSize cpreg, final long value) throws HdiException;
    
    /**
     * Get the value of the specified coprocessor register on the current thread context.
     */
    public long getCoprocessorRegister(final int cop, final int regNumber, final int regSel, final int arg, final CopSize cpreg) throws HdiException;

    /**
    * Removes all instruction breakpoints, hardware breakpoints and SDBBPs.
    * If the processor is running, the processor is first halted, all breakpoints
    * removed then execution resumed from the point at which the processor
    * was halted.
    */
    public void removeAllBreakpoints() throws HdiException;

    /**
     * Get a new address.
     */
    public IAddress newAddress();

    /**
     * Read a specified number of bytes, words, or double words from a static memory location or reserved area on the target to the 
     * specified buffer.
     */
    public void readMemory(IAddress addr, int count, AccessSize memAccessOpt, DataSize dataSizeOpt, MemEndianOverride endianOpt, byte[] dest, int destOffset) throws HdiException;

    /**
     * Write a specified number of bytes, words, or double words to a static memory location or reserved area on the target 
     * from the specified buffer.
     */
    public void writeMemory(IAddress addr, int count, int size, AccessSize errorOpt, DataSize dataSizeOpt, MemEndianOverride endianOpt, boolean desWrites, byte[] source, int sourceOffset) throws HdiException;

    /**
     * Disassemble instructions from a memory location on the target.
     */
    public IIterator<IDisassembledInstruction> getMemoryDisassembly(IAddress addr, AccessSize memAccessOpt, MemEndianOverride endianOpt, DasmInstType inst) throws HdiException;

    /**
     * Creates a new TLB entry with the specified values.
     * @return {@link ITlbEntry} is used only to set the TLB values.
     */
    public ITlbEntry newTlbEntry(long entryLo0, long entryLo1, long pageMask, long tlbIndex, long entryHi) throws HdiException;

    /**
     * Write a specified memory translation to the translation lookaside buffer at given index.
     */
    public void setTlb(boolean isHardwareTlb, int index, ITlbEntry entry) throws HdiException;

    /**
     * Read a specified memory translation from translation lookaside buffer at given index.
     */
    public ITlbEntry getTlb(boolean isHardwareTlb, int index) throws HdiException;

    /**
     * Write the specified cache operation on the target.
     */
    public void cacheOperation(CacheOp cacheOps) throws HdiException;

    /**
     * Read from virtual address and put data in sequence in the buffer.
     */
    public void cacheRead(CacheType cacheType, IAddress vAddr, long width, byte[] dest, int destOffset) throws HdiException;

    /**
     * Execute a cache instruction on the target for the given address.
     */
    public void cacheInstructionExecute(CacheType cacheType, IAddress addr, int arg) throws HdiException;

    /**
     * Read cache tag array entry from given index.
     * 
     * @see com.melradex.ics.hdi.model.ICacheTagArrayEntry
     */
    public ICacheTagArrayEntry cacheTagArrayRead(CacheType cacheType, int index) throws HdiException;

    /**
     * Creates a new cache tag array entry.
     * This entry can be written to the cache using the cacheTagArrayWrite function.
     * @see com.melradex.ics.hdi.model.ICacheTagArrayEntry
     * @param tag the tag value
     * @param lock the lock value
     */
    public ICacheTagArrayEntry newCacheTagArrayEntry(long tag, int lock) throws HdiException;
    
    /**
     * Write a cache tag array entry to the given index.
     * 
     * @see com.melradex.ics.hdi.model.ICacheTagArrayEntry
     */
    public void cacheTagArrayWrite(CacheType cacheType, int index, ICacheTagArrayEntry tagArrayEntry) throws HdiException;

    /**
     * Invalidate the specified cache on the target.
     */
    public void cacheInvalidate(InvalidateCacheType invCacheType) throws HdiException;

    /**
     * This command makes the TC Identified visible to the debugger. 
     * The TC number is expected to be between 0 and 1 less than the number of TCs
     * configured for the device.
     */
    public void setTcVisible(int tcNo) throws HdiException;

    /**
     * Get the identification number for the TC currently visible to the debugger.  
     */
    public int getTcVisible() throws HdiException;

    /**
     * Returns the TC number responsible for debug exceptions.  
     */
    public int getTcEjtag() throws HdiException;

    /**
     * Get the number of TCs accessible through this device.
     */
    public int getTcCount() throws HdiException;

    /**
     * Get the current state of the selected TC
     */
    public ITcStateInfo getTcState(int tc) throws HdiException;

    /**
     * Set the run mode of multiple TC on the target. 
     */
    public void setTcRunMode(boolean allTcs, int tcSel, TcRunMode tcRunMode) throws HdiException;

    /**
     * Get the current run mode of the selected TC.  
     */
    public ITcRunModeInfo getTcRunMode(final int tcSel) throws HdiException;

    /**
     * Queries the supported trace modes.
     */
    public ITcbRevSupport getTraceModeSupport() throws HdiException;

    /**
     * Allocate a new set of trace mode settings. 
     */
    public ITraceModeCopy newTraceModeCopy() throws HdiException;

    /**
     * Set the Trace mode for the TC, VPE or the processor.
     */
    public void setTraceMode(ITraceModeCopy traceMode) throws HdiException;

    /**
     * Return TC, VPE or processor Trace Mode. 
     */
    public ITraceModeCopy getTraceMode() throws HdiException;
    
    /**
     * Return the hardware Trace Mode. 
     */
    public ITraceModeCopy getHwTraceMode() throws HdiException;

    /**
     * Return raw trace information.
     */
    ITraceInfo getTraceInfoRaw() throws HdiException;

    /**
     * Get MDI trace information.
     */
    public ITraceInfo getTraceInfoMdi(final IAbortRequester abortRequester) throws HdiException;

    /**
     * Get TM trace information.
     */
    public ITraceInfo getTraceInfoTm(final IAbortRequester abortRequester) throws HdiException;

    /**
     * Get CM trace information.
     */
    public ITraceInfo getTraceInfoCm(final IAbortRequester abortRequester) throws HdiException;

    /**
     * Allocates a trace frame number from two parts.
     * @param high most significant part of the frame number
     * @param low least significant part of the frame number
     */
    ITraceFrameNum newFramenum(int high, int low) throws HdiException;

    /**
     * Allocates the Iterator interface to the application for reading the trace samples. Read the RAW trace information.
     * @param start Specifies the trace frame number of the first sample to be dumped
     */
    IIterator<ITraceRawInfo> getTraceRaw(final ITraceFrameNum start) throws HdiException;

    /**
     * Allocates the Iterator interface to the application for reading the trace samples. Read the MDI trace information.
     * @param start Specifies the trace frame number of the first sample to be dumped
     */
    IIterator<ITraceMdiInfo> getTraceMdi(final ITraceFrameNum start) throws HdiException;

    /**
     * Allocates the Iterator interface to the application for reading the trace samples. Read the TM trace information.
     * @param start Specifies the trace frame number of the first sample to be dumped
     */
    IIterator<ITraceTmInfo> getTraceTm(final ITraceFrameNum start) throws HdiException;

    /**
     * Allocates the Iterator interface to the application for reading the trace samples. Read the CM trace information.
     * @param start Specifies the trace frame number of the first sample to be dumped
     */
    IIterator<ITraceCmInfo> getTraceCm(final ITraceFrameNum start) throws HdiException;
    
    /**
     * Allocates the Iterator interface to the application for reading the trace samples. Read the timestamp information.
     * @param start Specifies the trace frame number of the first sample to be dumped
     */
    IIterator<ITraceTimestampInfo> getTraceTimestamp(final ITraceFrameNum start) throws HdiException;

    /**
     * Allocates the Iterator interface to the application for reading filtered raw trace samples.
     * Read the RAW trace information based on the Source id
     * @param sourceId Specifies the source id to filter on.
     */
    IIterator<ITraceRawFilteredInfo> getTraceRawFilteredOnSourceId(int sourceId, int pMask, int low, int high) throws HdiException;

    /**
     * Set the tracing status. 
     */
    public void setTracing(TraceStatus status) throws HdiException;

    /**
     * Get the tracing status. 
     */
    public TraceStatus getTracing() throws HdiException;

    /**
     * Creates a builder for trace find events. 
     */
    public ITraceFindEventBuilder newTraceEventBuilder() throws HdiException;

    /**
     * Searches the trace for the given event, starting at the given frame, in the given direction.
     */
    public IIterator<ITraceTmInfo> findTrace(ITraceFrameNum start, final boolean reverseOrder, final ITraceFindEvent event) throws HdiException;

    /**
     * Get the information about available triggers on the current target.  
     */
    public ITriggersInfo getTriggersInfo() throws HdiException;

    /**
     * Creates a new trigger.
     */
    public ITrigger newTrigger() throws HdiException;

    /**
     * Set trace, code, or data trigger. 
     */
    public void setTrigger(ITrigger.Type type, int index, ITrigger trigger) throws HdiException;

    /**
     * Returns the trigger of the given type at the given index. 
     */
    public ITrigger getTrigger(ITrigger.Type type, int index) throws HdiException;

    /**
     * Clears the trigger of the given type at the given index.
     */
    public void clearTrigger(ITrigger.Type type, int index) throws HdiException;

    /**
     * Enables the trigger of the given type at the given index.
     * @param index The Trigger number
     */
    public void enableTrigger(ITrigger.Type type, int index) throws HdiException;

    /**
     * Disables the trigger of the given type at the given index.
     * @param index The Trigger number
     */
    public void disableTrigger(ITrigger.Type type, int index) throws HdiException;

    /**
     * Clears all the triggers.
     */
    public void clearAllTriggers() throws HdiException;

    /**
     * Returns the value of the parameter for the current device. 
     * The valid parameters can be discovered through the getConfigList API.
     */
    public String getConfig(final String name) throws HdiException;

    /**
     * Sets the value of the parameter for the current device. 
     */
    public void setConfig(final String name, final String value) throws HdiException;

    /**
     * Enumerate (device) list of configurable parameters.
     */
    public IIterator<IConfig> getConfigList() throws HdiException;

    /**
     * @return Empty configuration object, valid until next call to newPcSamplingConfiguration.
     */
    public IPcSamplingConfigurationCopy newPcSamplingConfiguration() throws HdiException;

    /**
     * Takes an object from newPcSamplingConfiguration or getPcSamplingConfiguration. Both go stale
     * at the next newPcSamplingConfiguration call, so pass it here before asking for another.
     */
    public void setPcSamplingConfiguration(IPcSamplingConfigurationCopy configuration) throws HdiException;

    /**
     * @return Configuration object, valid until next call to newPcSamplingConfiguration.
     */
    public IPcSamplingConfigurationCopy getPcSamplingConfiguration() throws HdiException;

    /**
     * A region is a start address plus a byte count, not an end address. For example, 0x80000000
     * with 0x1000 spans 4096 bytes, ending at 0x80000FFF.
     */
    public void addPcSamplingRegion(long startAddr, long numBytes) throws HdiException;


    /**
     * Takes the same start address and byte count pair as addPcSamplingRegion.
     */
    public void removePcSamplingRegion(long startAddr, long numBytes) throws HdiException;

    /**
     * Drops every region in one call, without naming each start and size.
     */
    public void removeAllPcSamplingRegions() throws HdiException;

    /**
     * @return Pc sampling regions configured for the current device.
     */
    public IIterator<IPcSamplingRegion> getPcSamplingRegions() throws HdiException;

    /**
     * Whether sampling is under way can be read from getPcSamplingStatus().isRunning().
     */
    public void startPcSampling() throws HdiException;

    public void stopPcSampling() throws HdiException;

    public void clearPcSampling() throws HdiException;

    /**
     * Reports stored and non-stored sample counts and elapsed milliseconds alongside the running
     * flag.
     */
    public IPcSamplingStatus getPcSamplingStatus() throws HdiException;

    /**
     * @return Empty pc sampling results parameter object, valid until the next call to newPcSamplingResultParams.
     */
    public IPcSamplingResultParams newPcSamplingResultParams() throws HdiException;

    /*
     * Get PC sampling data from the buffer.
     * 
     * @return Pc sampling data segment contains the samples.
     */
    public IIterator<Long> getPcSamplingResults(IPcSamplingResultParams params) throws HdiException;

    /**
     * Takes the same params object as getPcSamplingResults. That object is valid only until the
     * next newPcSamplingResultParams call, so reuse one object for both calls.
     */
    public long getPcSamplingResultsTotal(IPcSamplingResultParams params) throws HdiException;

    /**
     * @return Empty pc sampling result page parameter object, valid until next call to newPcSamplingResultPageParams.
     */
    public IPcSamplingResultPageParams newPcSamplingResultPageParams() throws HdiException;

    /*
     * Get PC sampling data from the buffer, page by page.
     * 
     * @return PC sampling data segment contains the samples.
     */
    public IIterator<IPcSamplingResultPage> getPcSamplingResultPages(IPcSamplingResultPageParams params) throws HdiException;

    /**
     * @return list of supported choices for primed cbt
     */
    public ICbtChoice[] getCbtPrimedChoices() throws HdiException;

    /**
     * @return list of supported choices for cbt tuples
     */
    public ICbtChoice[] getCbtTupleChoices() throws HdiException;

    /**
     * @return list of supported choices for cbt qualified trigger
     */
    public ICbtChoice[] getCbtQualifiedChoices() throws HdiException;
    


    //=========================================
    // Associated Enums and Interfaces
    //=========================================
    
    enum RunState
    {
        /**
         * Each hex comment equals the constant's position in the declaration. Inserting or
         * reordering constants makes the comments wrong.
         */
        HDI_HALTED,            /* 0x00 */   /*!< The processor (or all TC's) are halted. */
        HDI_RUNNING,            /* 0x01 */   /*!< The processor  (or any TC's) are currently running. */
        HDI_FROZEN,            /* 0x02 */   /*!< The processor has been frozen */
        HDI_DISABLED,        /* 0x03 */   /*!< The processor core is currently disabled */
        HDI_POWER_OFF,        /* 0x04 */   /*!< The processor is powered off */
        HDI_RESET_PENDING,    /* 0x05 */   /*!< A reset signal is pending. */
        HDI_RUN_STATE_UNKNOWN,/* 0x06 */   /*!< The run state of the processor(or any TC's) is unknown. */
    }
    
    /**
     * For every constant before HDI_REG_TCBCONTROLA, getValue returns the ordinal, so the hex in
     * each comment must equal its position. For example, HDI_REG_PC is the 33rd constant, giving
     * ordinal 32 = 0x20. Inserting, removing or reordering any of these constants shifts the value
     * of every constant after it. Only the TCB constants are pinned by explicit values.
     */
    enum HdiRegister {
        HDI_REG_R0            ,   /* 0x00, CPU */	
        HDI_REG_AT            ,   /* 0x01 */	
        HDI_REG_V0            ,   /* 0x02 */	
        HDI_REG_V1            ,   /* 0x03 */	
        HDI_REG_A0            ,   /* 0x04 */	
        HDI_REG_A1            ,   /* 0x05 */	
        HDI_REG_A2            ,   /* 0x06 */	
        HDI_REG_A3            ,   /* 0x07 */	
        HDI_REG_T0            ,   /* 0x08 */	
        HDI_REG_T1            ,   /* 0x09 */	
        HDI_REG_T2            ,   /* 0x0a */	
        HDI_REG_T3            ,   /* 0x0b */	
        HDI_REG_T4            ,   /* 0x0c */	
        HDI_REG_T5            ,   /* 0x0d */	
        HDI_REG_T6            ,   /* 0x0e */	
        HDI_REG_T7            ,   /* 0x0f */	
        HDI_REG_S0            ,   /* 0x10 */	
        HDI_REG_S1            ,   /* 0x11 */	
        HDI_REG_S2            ,   /* 0x12 */	
        HDI_REG_S3            ,   /* 0x13 */	
        HDI_REG_S4            ,   /* 0x14 */	
        HDI_REG_S5            ,   /* 0x15 */	
        HDI_REG_S6            ,   /* 0x16 */	
        HDI_REG_S7            ,   /* 0x17 */	
        HDI_REG_T8            ,   /* 0x18 */	
        HDI_REG_T9            ,   /* 0x19 */	
        HDI_REG_K0            ,   /* 0x1a */	
        HDI_REG_K1            ,   /* 0x1b */	
        HDI_REG_GP            ,   /* 0x1c */	
        HDI_REG_SP            ,   /* 0x1d */	
        HDI_REG_FP            ,   /* 0x1e */	
        HDI_REG_RA            ,   /* 0x1f */	
        /**
         * Follows the 32 general registers, so its ordinal is 32 (0x20).
         */
        HDI_REG_PC            ,   /* 0x20 */	
        HDI_REG_HI            ,   /* 0x21 */	
        HDI_REG_LO            ,   /* 0x22 */	
        /* -- Cop 0 -- */	
        HDI_REG_INDEX         ,   /* 0x23, cop0 */	
        /**
         * The cop0 block starts at ordinal 35 (0x23) with HDI_REG_INDEX just above.
         */
        HDI_REG_RANDOM        ,   /* 0x24 */	
        HDI_REG_ENTRYLO0      ,   /* 0x25 */	
        HDI_REG_ENTRYLO1      ,   /* 0x26 */	
        HDI_REG_CONTEXT       ,   /* 0x27 */	
        HDI_REG_PAGEMASK      ,   /* 0x28 */	
        HDI_REG_WIRED         ,   /* 0x29 */	
        HDI_REG_BADVADDR      ,   /* 0x2a */	
        HDI_REG_COUNT         ,   /* 0x2b */	
        HDI_REG_ENTRYHI       ,   /* 0x2c */	
        HDI_REG_COMPARE       ,   /* 0x2d */	
        HDI_REG_STATUS        ,   /* 0x2e */	
        HDI_REG_CAUSE         ,   /* 0x2f */	
        HDI_REG_EPC           ,   /* 0x30 */	
        HDI_REG_PRID          ,   /* 0x31 */	
        HDI_REG_CONFIG        ,   /* 0x32 */	
        HDI_REG_LLADDR        ,   /* 0x33 */	
        HDI_REG_WATCHLO       ,   /* 0x34 */	
        HDI_REG_WATCHHI       ,   /* 0x35 */	
        HDI_REG_DEBUG         ,   /* 0x36 */	
        HDI_REG_DEPC          ,   /* 0x37 */	
        HDI_REG_TAGLO         ,   /* 0x38 */	
        HDI_REG_ERROREPC      ,   /* 0x39 */	
        HDI_REG_CONFIG1       ,   /* 0x3a */	
        HDI_REG_DATALO        ,   /* 0x3b */	
        HDI_REG_CONFIG2       ,   /* 0x3c */	
        HDI_REG_CONFIG3       ,   /* 0x3d */	
        HDI_REG_TRACECTL      ,   /* 0x3e */	
        HDI_REG_PAGEGRAIN     ,   /* 0x3f */	
        /**
         * The DSPR2 accumulator block starts here at ordinal 64 (0x40).
         */
        HDI_REG_ACX           ,   /* 0x40, DSPR2 */	
        HDI_REG_HI1           ,   /* 0x41 */	
        HDI_REG_HI2           ,   /* 0x42 */	
        HDI_REG_HI3           ,   /* 0x43 */	
        HDI_REG_LO1           ,   /* 0x44 */	
        HDI_REG_LO2           ,   /* 0x45 */	
        HDI_REG_LO3           ,   /* 0x46 */	
        HDI_REG_ACX1          ,   /* 0x47 */	
        HDI_REG_ACX2          ,   /* 0x48 */	
        HDI_REG_ACX3          ,   /* 0x49 */	
        /**
         * This is the last ordinal-valued constant, at 74 (0x4a).
         */
        HDI_REG_DSPCONTROL    ,   /* 0x4a */	
        /**
         * Explicit values from 0xF001 bypass the ordinal. These constants still have ordinals from
         * 75 on, but getValue never returns them.
         */
        HDI_REG_TCBCONTROLA   (0xF001), /* 0xF001 - TCB */	
        HDI_REG_TCBCONTROLB   (0xF002), /* 0xF002 */	
        HDI_REG_TCBCONTROLC   (0xF003), /* 0xF003 */	
        HDI_REG_TCBDATA       (0xF004), /* 0xF004 */	
        HDI_REG_TCBCONFIG     (0xF005), /* 0xF005 */	
        /**
         * CONTROLD and CONTROLE take 0xF006 and 0xF007, after DATA and CONFIG rather than next to
         * CONTROLC.
         */
        HDI_REG_TCBCONTROLD   (0xF006), /* 0xF006 - TCB */	
        HDI_REG_TCBCONTROLE   (0xF007); /* 0xF007 */

        /**
         * The field initializer runs before the constructor body, so the int constructor's
         * assignment to true takes effect.
         */
        private boolean haveCustomValue = false;
        /**
         * Read only when haveCustomValue is true; otherwise it stays 0.
         */
        private int customValue;
        
        /**
         * Used only by the TCB constants that carry an argument.
         */
        HdiRegister(int value) {
            this.haveCustomValue = true;
            this.customValue = value;
        }
        /**
         * Used by every constant declared without an argument list.
         */
        HdiRegister() {
        }
        
        /**
         * Returns the register number. For example, HDI_REG_SP gives 29 (0x1d) and HDI_REG_TCBDATA
         * gives 0xF004.
         */
        public int getValue() {
            if (haveCustomValue) {
                return customValue;
            } else {
                // Depends only on declaration order.
                return this.ordinal();
            }
        }
        
    }
    
    /**
     * Restricts access granularity, and HDI_SIZE_ANY leaves it open. ANY takes position 0x00, so
     * HDI_SIZE_8 is 0x01 while DataSize's HDI_DATA_SIZE_8 is 0x00.
     */
    enum AccessSize
    {
        HDI_SIZE_ANY,       /* 0x00 */   /*!< Allow access of any granularity */
        HDI_SIZE_8,            /* 0x01 */   /*!< Allow access of only in bytes */
        HDI_SIZE_16,        /* 0x02 */   /*!< Allow access of only to halfwords */
        HDI_SIZE_32,        /* 0x03 */   /*!< Allow access of only to words */
        HDI_SIZE_64         /* 0x04 */   /*!< Allow access of only to double words */
    }
    
    /**
     * Sets the size of each buffer element. For example, 4 elements of HDI_DATA_SIZE_32 span 16
     * bytes.
     */
    enum DataSize
    {
        HDI_DATA_SIZE_8,        /* 0x00 */  /*!< Each data element is a byte */
        HDI_DATA_SIZE_16,       /* 0x01 */  /*!< Each data element is a halfword (two bytes) */
        HDI_DATA_SIZE_32,       /* 0x02 */  /*!< Each data element is a word (four bytes) */
        HDI_DATA_SIZE_64        /* 0x03 */  /*!< Each data element is a double word (8 bytes) */
    }

    /**
     * HDI_USE_TARGET_ENDIAN defers to the target; the other two force one byte order regardless of
     * the target.
     */
    enum MemEndianOverride
    {
        HDI_USE_TARGET_ENDIAN,    /* 0x00 */  /*!< Use default endianness associated with target */
        HDI_USE_LITTLE_ENDIAN,    /* 0x01 */  /*!< Use little endianness to interpret data */
        HDI_USE_BIG_ENDIAN        /* 0x02 */  /*!< Use big endianness to interpret data */
    }

    /**
     * DASM_AUTO lets the instruction set be determined; the other values force one set.
     */
    enum DasmInstType
    {
        DASM_AUTO,                /* 0x00 */    /*!< Automatically determine instruction type. */
        DASM_MIPS16,            /* 0x01 */    /*!< Disassemble only MIPS16 instructions */
        DASM_MIPS32,            /* 0x02 */    /*!< Disassemble only MIPS32 instructions */
        DASM_MICROMIPS            /* 0x03 */    /*!< Disassemble only microMIPS instructions */
    }
    
    /**
     * Passed to setTracing and returned by getTracing.
     */
    enum TraceStatus
    {
      HDI_TRACE_OFF,    /* 0x00 */   /*!< Disables the trace circuitry */
      HDI_TRACE_ON,        /* 0x01 */   /*!< Enables the trace circuitry */
      HDI_TRACE_RESET    /* 0x02 */   /*!< Resets the trace circuitry */
    }
    
    /**
     * Values for go2's alwaysStep argument, which decides stepping when starting on a software
     * breakpoint.
     */
    enum AlwaysStepType {
        HDI_DONT_STEP,              /* 0x00 */
        HDI_ALWAYS_STEP,            /* 0x01 */
        HDI_STEP_IF_NOT_MTASE,      /* 0x02 */
    }

    /**
     * Returned by getBreakCause. Position 0x00 is HDI_BKPT_NONE_YET.
     */
    enum BreakCause {
        HDI_BKPT_NONE_YET,            /* 0x00 */
        HDI_BKPT_USER_HALT,         /* 0x01 */
        HDI_BKPT_SINGLE_STEP,        /* 0x02 */
        HDI_BKPT_SOFTWARE,           /* 0x03 */
        HDI_BKPT_HARDWARE,            /* 0x04 */
        HDI_BKPT_TRIGGER,            /* 0x05 */
        HDI_BKPT_USER_RESET,        /* 0x06 */
        HDI_BKPT_EXT_TRIGGER,        /* 0x07 */
        HDI_BKPT_SMM_ENTRY,            /* 0x08 */
        HDI_BKPT_SMM_EXIT,            /* 0x09 */
        HDI_BKPT_TASK,                /* 0x0A */
        HDI_BKPT_DEBUG_REG_ACCESS_FAULT, /* 0x0B */
        HDI_BKPT_DEBUG_INTERRUPT,     /* 0x0C */
        }
    
    /**
     * Passed to reset together with a delay in milliseconds.
     */
    enum ResetType {
        HDI_RESET_ALL,               /* 0x00 */
        HDI_RESET_CPU,               /* 0x01 */
        HDI_RESET_TARGET,            /* 0x02 */
        HDI_RESET_NORMALBOOT,        /* 0x03 */
        HDI_RESET_EJTAGBOOT,        /* 0x04 */
    }

    /**
     * Sets the width of a coprocessor register access, 32 or 64 bits. The value travels in a long
     * either way.
     */
    enum CopSize {
        HDI_COP_SIZE_32,           /* 0x00 */
        HDI_COP_SIZE_64,           /* 0x01 */
    }

    /**
     * List of cache operations
     */
    enum CacheOp{
        /**
         * Used by cacheOperation. InvalidateCacheType is a separate type for cacheInvalidate, and
         * the two are not interchangeable.
         */
        HDI_CACHE_FLUSH_ALL,              /* 0x00 */
        HDI_CACHE_FLUSH_INST,             /* 0x01 */
        HDI_CACHE_FLUSH_DATA,             /* 0x02 */
        HDI_CACHE_FLUSH_ALL_NOWRITEBACK,  /* 0x03 */
        HDI_CACHE_FLUSH_DATA_NOWRITEBACK, /* 0x04 */
    };

    /**
     * Selects the cache for cacheRead, cacheInstructionExecute and the tag array calls.
     */
    enum CacheType {
        CACHE_INST,      /* 0x00 - primary instruction cache */
        CACHE_DATA,      /* 0x01 - primary data cache */
        CACHE_SECONDARY, /* 0x02 - secondary cache */
        CACHE_TERTIARY,  /* 0x03 - tertiary cache */
    }

    /**
     * Used by cacheInvalidate. It is a distinct enum from CacheOp even where the names line up.
     */
    enum InvalidateCacheType {
        INVALIDATE_INST_AND_DATA,           /* 0x00 */
        INVALIDATE_INST,                    /* 0x01 */
        INVALIDATE_DATA,                    /* 0x02 */
        INVALIDATE_INST_AND_DATA_NO_WRITEBACK, /* 0x03 */
        INVALIDATE_DATA_NO_WRITEBACK,       /* 0x04 */
	}
    
    /**
     * Passed to setTcRunMode and reported back through ITcRunModeInfo.getMode.
     */
    enum TcRunMode {
        HDI_TC_RUNMODE_RUN,        /* 0x00 */
        HDI_TC_RUNMODE_STEP,     /* 0x01 */
        HDI_TC_RUNMODE_SUSPEND      /* 0x02 */
    }

}
