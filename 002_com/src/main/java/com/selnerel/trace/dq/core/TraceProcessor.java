package com.selnerel.trace.dq.core;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.elf.core.SourceInfo;
import com.selnerel.trace.dq.instinfo.IInstructionInfo;
import com.selnerel.trace.dq.instinfo.InstructionInfoFactory;
import com.selnerel.trace.dq.model.ITraceProcessor;
import com.selnerel.trace.dq.model.ITraceRecord;
import com.selnerel.trace.dq.model.ITraceSource;
import com.selnerel.trace.dq.pdtrace.ContextInfo;
import com.selnerel.trace.dq.pdtrace.ContextManager;
import com.selnerel.trace.dq.pdtrace.ITmoas;
import com.selnerel.trace.dq.pdtrace.PdtraceTmMsgManager;
import com.selnerel.trace.dq.pdtrace.PerfCounterTracker;
import com.selnerel.trace.dq.pdtrace.TmoasFactory;
import com.selnerel.trace.dq.pdtrace.tfm.TF1;
import com.selnerel.trace.dq.pdtrace.tfm.TF2;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TF34Message;
import com.selnerel.trace.dq.pdtrace.tfm.TF4;
import com.selnerel.trace.dq.pdtrace.tfm.TF5;
import com.selnerel.trace.dq.pdtrace.tfm.TF6;
import com.selnerel.trace.dq.pdtrace.tfm.TF8;
import com.selnerel.trace.dq.pdtrace.tfm.TF8SDBID;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;
import com.selnerel.trace.dq.pdtrace.tfm.TFTimeStamp;
import com.selnerel.trace.dq.util.Profiler;
import com.selnerel.trace.dq.util.mem.MemoryManager;
import com.melradex.ics.traceDQ.MipsDQer;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * This class implements the core processing of the MIPS trace bit stream.
 */
public abstract class TraceProcessor implements ITraceProcessor{
	
	protected static enum PROCESS_LOAD_STORE {DONE, TD, TLA, TSA}
	protected static enum SEARCH_IPC_RESYNC {DONE, TMO, TPC}
	
	public static int branchLikelyCount = 0;
	
	/** load record types indexed by data cycle size */
	private static int[] loadTypesBySize = {
		TraceRecord.TRACETYPE_LOAD,
		TraceRecord.TRACETYPE_LOAD8,
		TraceRecord.TRACETYPE_LOAD16,
		-1,
		TraceRecord.TRACETYPE_LOAD32,
		-1,
		-1,
		-1,
		TraceRecord.TRACETYPE_LOAD64
	};
	
	/** The maximum TC value. */
	public static final int MAX_TC = 15;
    protected static MemoryManager memoryManager = MemoryManager.getInstance();
    
    protected static final long misalignment_correction=0xfffffff8L;
    
    public static boolean outOfData = false;
	
	protected static final int PROC_STATE_IDLE = 0;
	protected static final int PROC_STATE_PROCESS_LOAD_STORE = 4;
	protected static final int PROC_STATE_RESOLVE_BRANCH = 3;
	protected static final int PROC_STATE_RESOLVE_BRANCH_LIKELY = 5;
	protected static final int PROC_STATE_SEARCH_INIT_SYNC_BRANCH = 1;
	protected static final int PROC_STATE_SEARCH_IPC_RE_SYNC = 2;
	protected static final int PROC_STATE_TERMINATED = 6;

	private final static int[] SIZES = {8,16,32,64}; 

	protected static final int STATE_BREAK = 1;
	protected static final int STATE_CONTINUE = 0;
	protected static final int STATE_RETURN_NULL = -1;
	/** store record types indexed by data cycle size */
	private static int[] storeTypesBySize = {
		TraceRecord.TRACETYPE_STORE,
		TraceRecord.TRACETYPE_STORE8,
		TraceRecord.TRACETYPE_STORE16,
		-1,
		TraceRecord.TRACETYPE_STORE32,
		-1,
		-1,
		-1,
		TraceRecord.TRACETYPE_STORE64		
	};

	protected static final int TM_FIFO_MAX = 8000;

	/**
	 * The index is the data cycle size and null info uses index 0. For example, a store with size
	 * 4 gives type 11 and a load with size 8 gives 12. Sizes 3, 5, 6 and 7 map to -1, and sizes
	 * above 8 are outside the tables.
	 */
	protected static int getMdiLoadStoreType(IInstructionInfo instInfo, TFMessage tfm) {
		int indx = (instInfo == null ? 0 : instInfo.getDataCycleSize());
		return tfm.isStore ? storeTypesBySize[indx] : loadTypesBySize[indx];
	}
    
    /** active accumulation of trace frames made from the tfmessage queues data **/
	protected ArrayList<TraceRecord> activeTraceFrameBuffer = new ArrayList<TraceRecord>();
    
    protected boolean bUnexpectedIPCMissmatch;
    protected int currentLoadStoreQueueDepth=-1;
    protected long cycleCounter=0;
	protected boolean dontTrustDeltaAdLoads = false;
    protected boolean dontTrustDeltaAdSaves = false;
    protected long fetchHighAddr = 0;
    protected long fetchLowAddr = Long.MAX_VALUE;
    /** has a start of trace tmf been processed for tcn */
    protected boolean haveStartOfTrace;
    /** idle cycle count accumulator */
    protected int idleCycleCount = 0;
    protected boolean isAbortProcessing = false;
    
    protected boolean isAutoConsumed74KFirstTpc = false;
    protected boolean isContinueOnMemoryError=false;
    /** set when the current processing pass is finished */
    protected boolean isDone;
    protected boolean isLoadStoreAddressTpc;
    protected boolean isMemoryFetched = false;
    public boolean isShowIpcResyncs = false;
    protected boolean isTmCapturePc;
    protected boolean isTmFdt;
    protected boolean isTmLoadAddress;
    protected boolean isTmLoadData;
    protected boolean isTmLoadStoreMiss;
    protected boolean isTmLoadStoreMissHasAddr;
    protected boolean isTmStoreAddress;
    protected boolean isTmStoreData;
    /** keep track of the last idle cycle record produced */
    protected TraceRecord lastIdleCycleFrame = null;
    protected long lastMdiFrameProcessed = 0;
    protected TraceRecord lastProcessedMdiFrame = null;
    protected TFMessage lastTfmFrameProcessed = null;
    /** counts memory errors */
    protected int memoryErrorCount=0;
    public long misaligned_addr=0;
    protected long oldAddr = 0;
    protected boolean outputPcOnNextValidFrame=false;
    int pcvTpcInitCount = 0;
    protected PerfCounterTracker perfCounterTracker = null;
    protected TFMessage potentialMemoryErrMessage = null;
    protected FrameRange processedFrameRange = new FrameRange();
    
    protected PROCESS_LOAD_STORE processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
    
    boolean recordHistory = false;
    protected boolean respectAsid = false;
    protected SEARCH_IPC_RESYNC searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
    protected int slotNumber;
    
    /** messages preceding the start of trace whose context has already started */
    protected ArrayList<TFMessage> startOfTraceMessageQueue = new ArrayList<TFMessage>();
    /** used in searching for a branch/branch likely in the ipc resync processing routines */
    protected TFMessage targetBranchLikely = null;
    /** used in searching for a branch/branch likely in the  ipc resync processing routines */
    protected TFMessage targetBranchResyncTfm = null;
    /** used in resync routines */
    protected TFMessage targetIpcResyncTfm;
    /** target message of the load/store processing state */
    protected TFMessage targetLoadStoreTfm = null;
    /** tm fifo emulation */
    protected ArrayList<TFMessage> tfMessageQueue = new ArrayList<TFMessage>();
    /** index for getTfMessage */
    protected int tfMessageQueueIndex=0;
    protected PdtraceTmMsgManager tmMessageManager = null;
    protected int traceProcessorState = PROC_STATE_SEARCH_INIT_SYNC_BRANCH;
    
    /** buffer in memory that has completed processing, it remains in memory and can be added to when frames are processed*/
    protected ArrayList<TraceRecord> traceRecordQueue = new ArrayList<TraceRecord>();
    protected int traceRecordQueueMemoryReadErrorCount = 0;
	protected DeviceConfiguration deviceConfig = null;
	
	/** used to suppress duplicate sourceInfo */
	static SourceInfo[] sourceInfoTracker;
	
	/** stores the last PC of the last load/store operation for each VP */
	static BigInteger[] lastLoadStorePC;
    
	/**
	 * The tables are static, so building any processor replaces them for every instance. This
	 * constructor allocates only sourceInfoTracker.
	 */
	public TraceProcessor() {
		TraceProcessor.sourceInfoTracker = new SourceInfo[MAX_TC];
	}
	
	/**
	 * Ctor
	 * @param traceSource
	 * @param deviceConfig
	 */
	public TraceProcessor(ITraceSource traceSource, DeviceConfiguration deviceConfig) {
		// Setup the source info lookup tables, one entry per TC
		TraceProcessor.sourceInfoTracker = new SourceInfo[MAX_TC];
		TraceProcessor.lastLoadStorePC = new BigInteger[MAX_TC];

		this.deviceConfig = deviceConfig;
        respectAsid = MipsDequeEngine.respectAsidMmid;
        this.tmMessageManager = new PdtraceTmMsgManager(deviceConfig, traceSource);
        
		this.isTmLoadAddress = deviceConfig.traceCapturedLoadAddress;
		this.isTmLoadData = deviceConfig.traceCapturedLoadData;
		this.isTmStoreAddress = deviceConfig.traceCapturedStoreAddress;
		this.isTmStoreData = deviceConfig.traceCapturedStoreData;
		this.isTmCapturePc = deviceConfig.traceCapturedPC;
		this.isTmLoadStoreMiss = deviceConfig.traceLoadStoreMisses;
		this.isTmFdt = deviceConfig.isFilteredDataTrace;

		
		// Load/store addresses come with TPCs only when misses are traced with no PC, load data or
		// store data capture.
		this.isLoadStoreAddressTpc = isTmLoadStoreMiss && 
									!isTmCapturePc && 
									!isTmLoadData &&
									!isTmStoreData;
		// initialize the context manager
		ContextManager.init(deviceConfig, MAX_TC);
		
		// initialize performance counters
		ArrayList<String> enabledCounterNums = deviceConfig.getEnabledPMCounterList();
		this.perfCounterTracker = new PerfCounterTracker(enabledCounterNums);

		// Slot numbers alternate between 0 and 1 only on dual-issue, cycle-accurate cores. A value
		// of -1 turns the alternation off.
		slotNumber = deviceConfig.isDualIssuePipelineCpu && deviceConfig.cycleAccurateTrace ? 0 : -1;
		if (!this.isTmCapturePc) {
			traceProcessorState = PROC_STATE_IDLE;
		}
	}

	protected void addTraceRecordToQueue(TraceRecord tr) {
		// Instruction records under PC trace are appended in arrival order. Every other record is
		// placed by frame number.
		if (this.isTmCapturePc && tr.isInsComp) {
			// PC trace - add instruction records to the record array directly,
			//            since we can assume there are no out-of-order record scenarios
			this.traceRecordQueue.add(tr);
		} else {
			this.insertItemInFrameOrder(tr);
		}
	}

    protected void appendMdiFrameMemoryError(TFMessage tfm, long address, long asid) {
		TraceRecord tfMdi = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_MEM_READ_ERROR, tfm.frameNumMajor, new TraceRecordFlags(tfm), address, BigInteger.valueOf(asid));
		tfMdi.ASID = (int)asid;
		this.traceRecordQueueMemoryReadErrorCount++;
		this.addTraceRecordToQueue(tfMdi);
	}

    protected void appendMdiFrameMemoryErrorLimit(long frameNum) {
		TraceRecord tfMdi = new TraceRecord(this.deviceConfig, null, TraceRecord.TRACETYPE_MEM_ERROR_LIMIT, frameNum, new TraceRecordFlags(), 0, BigInteger.ZERO);
		this.addTraceRecordToQueue(tfMdi);
	}
    
    /**
     * 
     * @param frameNum
     * @param srcId
     * @param contextId
     */
    protected void appendMdiFrameResyncing(long frameNum, int srcId, int contextId) {
		if (outOfData) return;
		TraceRecord tfMdi = new TraceRecord(this.deviceConfig, null, TraceRecord.TRACETYPE_RESYNCING, frameNum, new TraceRecordFlags(srcId, contextId), 0, BigInteger.ZERO);
		this.addTraceRecordToQueue(tfMdi);
	}

    protected void appendMdiFrameTfMsgOverflowError(TFMessage tfm) {
		TraceRecord tfMdi = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_TFMSG_OVERFLOW, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0, BigInteger.ZERO);
		this.addTraceRecordToQueue(tfMdi);
	}
    
    protected void appendMdiFrameunexpectedPcDelta(TFMessage tfm, long nextPCInterface, long ad) {
		TraceRecord tfMdi = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_UNEXPECTED_PCDELTA, tfm.frameNumMajor, new TraceRecordFlags(tfm), nextPCInterface, BigInteger.valueOf(ad));
		this.addTraceRecordToQueue(tfMdi);
	}

    protected void appendMdiFrameUnresolvedBranch(TFMessage tfm, long pcOfUnresolvedBranch) {
		TraceRecord tfMdi = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_UNRESOLVED_BRANCH,tfm.frameNumMajor, new TraceRecordFlags(tfm) ,pcOfUnresolvedBranch, BigInteger.ZERO);
		this.addTraceRecordToQueue(tfMdi);
	}
    
    /**
     * 
     * @param tfm
     * @throws DQException
     */
    protected void calculateBranchDestAddr(TFMessage tfm) throws DQException {
		ContextInfo context = ContextManager.stateArray[tfm.contextId];

    	// The destination is only worked out for TF2, TF3, TF4, TF8 and TF8SDBID. Other messages
    	// keep whatever branchDestinationAddress they already had.
    	if (   tfm instanceof TF2 
    		|| tfm instanceof TF3 
    		|| tfm instanceof TF4 
    		|| tfm instanceof TF8 
    		|| tfm instanceof TF8SDBID) {
    		// With no TPC/TMO pair, the branch is looked for at the current PC, then at the
    		// previous stacked PC, then one instruction back. The destination is set only if a
    		// branch with a knowable target is found.
    		if (tfm.associatedTpc == null || tfm.associatedTmo == null) {
                IInstructionInfo instInfo =  this.getInstructionInfoAtAddress(tfm.contextId,context.currentPc);

                // instSize stays 4 unless the previous stacked PC is consulted, in which case it
                // is the length of the instruction at the current PC.
                int instSize = 4;
                    if (instInfo.isBranchInstruction() == false) {
                    if (context.stackPtrPrev !=-1) {
                        instSize = instInfo.getInstructionLength();
                        instInfo =  this.getInstructionInfoAtAddress(tfm.contextId,context.pastInstStack2[context.stackPtrPrev].pcAddr);
                    }
                }
                if (instInfo.isBranchInstruction() == false && context.currentPc!=0) { // sameBranch
                    instInfo =  this.getInstructionInfoAtAddress(tfm.contextId,context.currentPc - instSize );
                }
                if (instInfo.isBranchInstruction() && instInfo.isTargetAddressKnowable()) {
                    tfm.branchDestinationAddress =  this.deviceConfig.virtualAddressMask & instInfo.getBranchTargetAddress();
                }

    		} else {
    	    	tfm.branchDestinationAddress = tfm.associatedTpc.pc;
    		}
   	    }
    }
    
    /**
     * Creates a PC record for the current pc of the message's context.
     * @param tfm
     * @throws DQException
     */
    protected TraceRecord ceateMdiFramePc(TFMessage tfm) throws DQException {
    	
		// The returned record may be null: in the MDB svec range, or when the opcode read fails.
		// The caller then adds nothing.
		int asid=-1;
		boolean upr128=false;
		ContextInfo context = ContextManager.stateArray[tfm.contextId];
				
		if( this.deviceConfig.supportsUpr128) {
			if ( tfm.associatedTd0 instanceof TF4) {
                upr128 = tfm.associatedTd0.upr128;
			}
			else {
                upr128 = tfm.upr128;
			}
		}
		
		try {
			asid = this.respectAsid ?ContextManager.stateArray[tfm.contextId].getCurrentMode().tmoas.getAsid() : -1;
		} catch (DQException e1) {
			e1.printStackTrace();
			asid = -1;
		}
		long currentPc = ContextManager.stateArray[tfm.contextId].currentPc;

		// Check if the PC is in the MDB svec address range...
		if (!DeviceConfiguration.traceDebugMode && ((currentPc & 0xFFFFFFFFL) >= 0xFF200000L) && ((currentPc & 0xFFFFFFFFL) < 0xFF2FFFFFL)) {
			// Ignore this frame, as we can't fetch instructions in the MDB svec address range
			return null;
		}

		long opcodeVal = this.memoryManager.fetchTargetMemory(currentPc, asid, ContextManager.stateArray[tfm.contextId].getCurrentMode().tmoas.getCpuMode());		
		// A fetch result of -1 means the read failed. A memory error record replaces the PC
		// record, and createTraceRecordFor adds nothing more until that error has been returned by
		// getNextTraceRecord.
		if (opcodeVal == -1) {			
			this.appendMdiFrameMemoryError(tfm, currentPc, asid);
    		return null;
    	} 
			
		int type = tfm.isBranchLikleyMaybeKilled ? TraceRecord.TRACETYPE_BL_INTERRUPTED : TraceRecord.TRACETYPE_PC;
    	TraceRecord tfMdi =  new TraceRecord(this.deviceConfig,tfm,type,tfm.frameNumMajor,
    										new TraceRecordFlags( tfm, context.lastOperationWasFused ),
    										currentPc,
    										BigInteger.valueOf(this.slotNumber),
    										asid,
    										upr128,
    										context.macro,
    										tfm.overflow);
    	
    	// Each PC record flips the slot, so consecutive instructions get slots 0, 1, 0, 1.
    	// createMdiFrameIdle puts it back to 0.
    	if (this.slotNumber != -1) {
    		if (this.slotNumber == 1) {
    			this.slotNumber = 0;
    		} else {
    			this.slotNumber = 1;
    		}
    	}

    	if (tfm.associatedCmMessage != null) {
            tfMdi.associatedCmFrame = tfm.associatedCmMessage;
    	}

    	checkLsmIndicator(tfm, tfMdi);

    	return tfMdi;
    }
    
    /**
     * 
     * @param tfm
     * @param tfMdi
     */
	protected void checkLsmIndicator(TFMessage tfm, TraceRecord tfMdi) {
		if (this.deviceConfig.traceLoadStoreMisses &&    // PDTrace LSM enabled
            !this.deviceConfig.traceCapturedLoadStoreAddressData  &&  // and no TLA/TSA
            !this.deviceConfig.traceCapturedPC) { // and no TPC
            // PDTrace - output load/store miss indicator
            tfMdi.setisLSM();
    	} else if ((!this.isTmCapturePc || this.deviceConfig.useCmBitForLSMCacheMiss && tfm.isCoherentCacheMiss) && tfm.isCoherentCacheMiss) {
            tfMdi.setisLSM();
        }
	}
    
    /**
     * 
     * @param tfMessage
     * @throws DQException
     */
    protected void checkModeChanged(TFMessage tfMessage) throws DQException  {
			
		ContextInfo tcState = ContextManager.stateArray[tfMessage.contextId];
		
		// processModeChange runs first so its mode record is always queued. The opcode probe with
		// the new mode runs only when ASIDs are respected and a valid PC is set.
		if (this.processModeChange(tfMessage) && respectAsid && tcState.isValidPcSet ) {
			int asid=-1;
			TFMessage lastMode =  tcState.getCurrentMode();
	        long currentPc = ContextManager.stateArray[tfMessage.contextId].currentPc;
			
			asid = lastMode.tmoas.getAsid();
			
			long opcodeVal = this.memoryManager.fetchTargetMemory(currentPc,asid,lastMode.tmoas.getCpuMode());	
			if (opcodeVal == -1) {			
				this.appendMdiFrameMemoryError(tfMessage, currentPc, asid);
	    	} 
		}
	}
    
    
    /**
     * computePc
     * 
     * Computes the next pc for the message. Without PC trace the pc is
     * taken from branch destinations or the associated TPC message; with
     * PC trace it is advanced by the instruction length.
     * 
     */
    protected boolean computePc(TFMessage tfm)throws DQException {
		if (!this.isTmCapturePc) {
			// Without PC trace, a known branch destination wins. A value of -1 means none was
			// found.
			if (tfm.isBranchDestination && tfm.branchDestinationAddress != -1 ) {
				this.setCurrentPcVal( tfm, tfm.branchDestinationAddress, false);
				return true;
			}
			// PDTrace - only handle instruction frames or TPC messages
			if (!tfm.isBranchDestination && !tfm.isInst && !tfm.isFusedInstr) {
				// A non-instruction message moves the PC only when perf counters come with IPCs.
				// In that case an unconsumed TPC sets the PC and asks for a PC record on the next
				// valid frame.
				if (!this.deviceConfig.isTracePerfCounterOnIPC || !this.deviceConfig.traceContainsPerformanceCounterData) return false;
				if (tfm instanceof TF3) {
					TF3 tf3Test = (TF3) tfm;
					if (tf3Test.isTPC && !tf3Test.isTpcConsumed) {
						setCurrentPcVal(tfm, ((TF34Message)tfm).ad, false);
						this.outputPcOnNextValidFrame = true;
						createTraceRecordFor(tf3Test);
					}
				}
			} else {
				// When load or store data is captured without a TPC for that kind of access, there
				// is no address to take the PC from.
				if (tfm.isLoad && this.isTmLoadData && !this.deviceConfig.traceCapturedLoadTpc) {
					return false;
				}
				if (tfm.isStore && this.isTmStoreData && !this.deviceConfig.traceCapturedStoreTpc) {
					return false;
				}
				TF3 associatedTf3 = this.getNextAvailTfMessageTpc(tfm, true);
				if (associatedTf3==null) {
					// no TPC available
					return false;
				}
				long newPc =associatedTf3.ad;
				linkTpc(tfm,associatedTf3);
				setCurrentPcVal(tfm, newPc, false);
				if (deviceConfig.traceContainsPerformanceCounterData == true) {
					// scan the following TF3 messages up to the next instruction or TPC
					TF3 tf3;
					// This walk only moves through the TF3 messages after the TPC, up to the next
					// instruction or TPC. getTfMessage may read more blocks and enable perf
					// counter tracking along the way. Any failure, including the end of data,
					// gives false.
					int fetchIndex = this.tfMessageQueue.indexOf(associatedTf3) + 1; 
					try {
						TFMessage nextTfm = this.getTfMessage(fetchIndex);
						while (nextTfm instanceof TF3) {
							tf3 = (TF3) nextTfm;
							if ((tf3.isInst == true) || (tf3.isTPC))  {
								break;
							} else {
								fetchIndex++;
								nextTfm = this.getTfMessage(fetchIndex);
							}
						}
					} catch (Exception ex) {
						return false;
					}
				}
			}
		} else { // handle full PC trace
			if (!tfm.pcComputed) {
				ContextInfo context = ContextManager.stateArray[tfm.contextId];

				if (tfm.isBranchDestination && tfm.isInst) {
					setCurrentPcVal(tfm, tfm.branchDestinationAddress, false);
				} else if (tfm.isInst) {
					long currentPc = context.currentPc;
					int delta = 4;
					TFMessage mode = context.lastMode;
					// In CPU mode 1 the step is the length of the instruction at the PC. A delay
					// slot counts only for a 2-byte branch, so 2 doubles to 4. Otherwise a delay
					// slot flag already set on the message doubles 4 to 8.
					if (mode != null && mode.tmoas.getCpuMode() == 1) {
						delta = 2;
						
						IInstructionInfo instInfo = this.getInstructionInfoAtAddress(tfm.contextId, currentPc);
						if (instInfo.hasBranchDelaySlot()) { 
							tfm.isAddDelaySlot = true;
						}
						delta = instInfo.getInstructionLength();
	                    
						if (delta == 4) {
							tfm.isAddDelaySlot = false;
						}
					}
					if (tfm.isAddDelaySlot) delta *= 2;
					setCurrentPcVal(tfm, currentPc + delta, false);
				}
			}
		}

		return true;
	}
    
    /** 
     * countTowardLimit
     * 
     * decides if the TFMessage encoutered could trigger
     * a tcn limit in resolveBranch
     *   
     * @return boolean true if the message counts toward the tcn limit
     */
	protected boolean countTowardLimit(TFMessage tfm) { 
        if (tfm instanceof TF3) {
            TF3 tf3 = (TF3)tfm;
            // TF3 types 2, 3 and 4 never count toward the limit, and neither do TPCs or IPCs that
            // are already consumed.
            if (tf3.tType ==2 || 
                    tf3.tType ==3 ||
                    tf3.tType ==4 ) {
                return false;
            }
            if (tf3.isTPC && tf3.isTpcConsumed ||
                    tf3.isIPC && tf3.isIpcConsumed) {
                return false;
            }
        }
        else if( tfm instanceof TF4 || tfm instanceof TFTimeStamp || tfm instanceof TF1) {
            return false;
        }
        return true;
    }

    protected void createMdiFrameBackStallCycles(TF6 tfm) {
		TraceRecord tr = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_BACKSTALL_CYCLES, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0, BigInteger.valueOf(tfm.tcbInfo));
		this.addTraceRecordToQueue(tr);
	}

    protected TraceRecord createMdiFrameIdle(TFMessage tfm) {
    	this.slotNumber = 0;
		return new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_IDLE_CYCLES, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0, BigInteger.ONE);
	}

    protected void createMdiFrameLoadStoreAddr(TFMessage tfm, int type, long addr) {
		TraceRecord tfMdi =  new TraceRecord(this.deviceConfig, tfm, type, tfm.frameNumMajor, new TraceRecordFlags(tfm), addr, BigInteger.ZERO);
		tfMdi.dataIsInvalid = MipsDequeEngine.invalidateDataTrace;
		this.checkLsmIndicator(tfm, tfMdi);
		this.addTraceRecordToQueue(tfMdi);
	}

    protected void createMdiFrameModeInfo(TFMessage tfm, long frameNum) {
        TraceRecord tfMdi = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_MODE_CHANGE, frameNum, new TraceRecordFlags((int)tfm.srcId, tfm.contextId), 0, BigInteger.valueOf(tfm.associatedTmo.ad));
		this.addTraceRecordToQueue(tfMdi);
	}

    protected void createMdiFrameModeInfo(TFMessage tfm, long frameNum, int contextid, long ad) {
        TraceRecord tfMdi = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_MODE_CHANGE, frameNum, new TraceRecordFlags((int)tfm.srcId, contextid), 0, BigInteger.valueOf(ad));
		this.addTraceRecordToQueue(tfMdi);
	}

    /**
     * This is used for all TF_ins_comp_nopc scenarios 
     * not fdt mode
     * 
     * @param tfm
     * @return createMdiFrame
     */
    protected TraceRecord createMdiFrameNoInstrExecuted(TFMessage tfm) {
		return new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_NO_INSTR_EXE, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0, BigInteger.ONE, tfm.upr128);
	}

    protected void createMdiFrameNoTraceCycles(TF6 tfm) {
		TraceRecord tr = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_NOTRACE_CYCLES, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0, BigInteger.valueOf(tfm.tcbInfo));
		this.addTraceRecordToQueue(tr);
	}
    
    /**
     * Creates a frame for a TF5 message.
     * @param tfm
     */
    protected void createMdiFrameOverflow(TF5 tfm) {
    	TraceRecord tr = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_OVERFLOW, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0, BigInteger.ZERO);
  	    this.addTraceRecordToQueue(tr);
  	    MipsDQer.overflowDetected = true;
    }
    
    /**
     * 
     * @param tf3
     */
	protected void createMdiFramePcvValue(TF3 tf3) {
		// output the previous and current counter value as a single record
		long currCounterValue =0;

		String counterLabel = null;
		
		int numValues = 1;
		// A 64-bit PCV produces two records: the low 32 bits first, then the high 32. For example,
		// ad 0x0000000500000003 gives 3 and then 5.
		if (tf3.adWidth == 64) { // if it's a 64-bit PCV, separate into two TraceRecords
			numValues = 2;
		}
		
		for (int i=0 ; i<numValues ; i++) {
			
			currCounterValue = tf3.ad;
			currCounterValue = ((tf3.ad >> (i * 32))  & 0xFFFFFFFFL);
			// With no earlier counter frame, the previous value equals the current one.
			long prevCounterValue = currCounterValue;
			
			counterLabel = "??";
			
			// if there is only one then the counter num is not output
			if (PerfCounterTracker.getNumCounters() == 1) {
				counterLabel = this.perfCounterTracker.getCounterLabel(0);
				TF34Message prevMsg = this.perfCounterTracker.getPreviousCounterFrame() ;
		        if( prevMsg != null) {
		        	prevCounterValue = ((prevMsg.ad >> (i * 32))  & 0xFFFFFFFFL);
		        }
		        // The entry is stored only after the previous frame has been read, so the previous
		        // value always comes from an earlier PCV.
		        if (i == numValues - 1) {
		        	this.perfCounterTracker.storeEntry(tf3);
		        }
			} 
			else if (this.perfCounterTracker.isTrackingEnabled)
	        {
				counterLabel = this.perfCounterTracker.getCurrentCounter();
            	TF34Message prevMsg = this.perfCounterTracker.getPreviousCounterFrame() ;
				if( prevMsg != null) {
                	prevCounterValue = ((prevMsg.ad >> (i* 32))  & 0xFFFFFFFFL);
		        }
				this.perfCounterTracker.storeEntry(tf3);
	        }
		    
	        // if we haven't seen a counter value yet for any pmu register, 
		    // remember it
		    if( this.perfCounterTracker.initialPcvFound == null) {
		        this.perfCounterTracker.initialPcvFound = tf3;
		    }
		    TraceRecord tfMdi =                                     
		                     new TraceRecord(this.deviceConfig,                                         
		                                     tf3,                                                            
		                                     TraceRecord.TRACETYPE_PCV,                                      
		                                     tf3.frameNumMajor,                                                                      
		                                     new TraceRecordFlags(tf3, true/* pcv*/),                                             
		                                     prevCounterValue,                                              
		                                     BigInteger.valueOf(currCounterValue),                                                             
		                                     counterLabel);                                                           
			
		    this.addTraceRecordToQueue(tfMdi);
	
		}
	}
    
    /**
     * 
     * @param tfm
     * @param currAdMode
     * @param currentPc
     */
    protected void createMdiFramePeriodicSync(TFMessage tfm, long currAdMode, long currentPc) {
		int asid=-1;
		try {
			asid = this.respectAsid ?ContextManager.stateArray[tfm.contextId].getCurrentMode().tmoas.getAsid() : -1;
		} catch (DQException e) {
			e.printStackTrace();
		}
		TraceRecord tr = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_IPC_SYNC, tfm.frameNumMajor, new TraceRecordFlags(tfm), currentPc, BigInteger.valueOf(currAdMode), asid);
		this.addTraceRecordToQueue(tr);
		// A periodic sync turns perf counter tracking on when counters come with IPCs. On MT cores
		// it also moves the active counter pointer on.
		if (this.deviceConfig.isTracePerfCounterOnIPC) {
			this.perfCounterTracker.isTrackingEnabled = true;
			if (deviceConfig.isMtAse)  {
				this.perfCounterTracker.forceInrementActivePointer();
			}
		}
	}

    protected void createMdiFramePiKill(TFMessage tfm) {
		TraceRecord tr = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_INST_KILLED, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0, BigInteger.ZERO);
   	    this.addTraceRecordToQueue(tr);
	}

     protected void createMdiFrameTriggerInfo(TF6 tfm) {
		TraceRecord tr = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_TRIGGER_INFO, tfm.frameNumMajor, new TraceRecordFlags(tfm), tfm.tcbCode, BigInteger.valueOf(tfm.tcbInfo));
		this.addTraceRecordToQueue(tr);
	}
     
    protected void createMdiFrameUtm(TFMessage tfm) {
    	if (tfm instanceof TF3) {
    		TF3 tf3 = (TF3)tfm;
    		if (tf3.isUTM) {
                long utmNum = (tf3.tType == 6) ? 1 : 2;
                TraceRecord tr = new TraceRecord(this.deviceConfig, tfm, TraceRecord.TRACETYPE_UTM, tfm.frameNumMajor, new TraceRecordFlags(tfm), utmNum, BigInteger.valueOf(tf3.ad));
        		this.addTraceRecordToQueue(tr);
    		}
    	}
	}
	
	/**
	 * Add tfm to trace records queue and do associated trace processing
	 * @param tfm
	 * @throws DQException
	 */
    public void createTraceRecordFor(TFMessage tfm) throws DQException {
    	// nothing is added while memory read errors are pending
    	if(this.traceRecordQueueMemoryReadErrorCount > 0) return;
    	
    	TraceRecord tr = null;
    	
    	// handle idleCycle tfm
		if (tfm.isIdleCycle) {
			// PDTrace
			// only output a trace record if we have an address
			if (!this.isTmCapturePc && this.outputPcOnNextValidFrame) {
				this.outputPcOnNextValidFrame = false;
				if (tfm instanceof TF3) {
					TF3 tf3 = (TF3)tfm;
					if (tf3.isTPC && tf3.insComp != 0) {
						tr = ceateMdiFramePc(tfm);
					}
				}
			}
			if (tr == null) {
				if (this.deviceConfig.cycleAccurateTrace) {
					tr = createMdiFrameIdle(tfm);
				} else {
					tr = createMdiFrameNoInstrExecuted(tfm);
				}
			}
		// no instruction completed
		} else if (tfm.insComp == 0) {
			tr = createMdiFrameNoInstrExecuted(tfm);
		// normal instruction to output
		} else {
			tr = ceateMdiFramePc(tfm);
		}
		     	
		// add frame to traceRecordQueue
		if (tr != null) {
			this.addTraceRecordToQueue(tr);
		}
		
    }
	
    public void dumpQ(int index, TraceRecord target, String action) {
    	System.out.println();
    	System.out.println("Trace Record Queue (" + action + ")");
    	int start = index -10 < 0 ? 0 : index - 10;
    	int end = index + 10 > this.traceRecordQueue.size() ? this.traceRecordQueue.size() : index + 10;
    	for (int n = start; n < end; n++) {
    		TraceRecord tr = this.traceRecordQueue.get(n);
    		System.out.print(String.format("%1$03d   ", n));
    		if (tr == target ) {
    			System.out.print("==>");
    		} else {
    			System.out.print("   ");
    		}
    		System.out.print(" ");
    		System.out.println(tr.toString());
    	}
    	System.out.println();
    }
    

	protected void enablePerfCounterTracking(TFMessage tpcTf3) {
		// Tracking starts only after the start of trace and is never turned off here. Non-MT cores
		// and cores whose counters start in order enable it at once. MT cores with counters on
		// IPCs need two TPCs after the first PCV.
		if(!this.haveStartOfTrace || this.perfCounterTracker.isTrackingEnabled) {
    		return;
    	} 
		
		// not an mt core always enabled
		if (this.haveStartOfTrace && !deviceConfig.isMtAse) {
			this.perfCounterTracker.isTrackingEnabled = true;
        } 
		
		// perf counter's start in order ?
		if (!this.perfCounterTracker.isTrackingEnabled && deviceConfig.perfCountersStartInOrder) {
			this.perfCounterTracker.isTrackingEnabled = true;
        }
		
		// look for first TPC after the last init pcv message 
		if (	this.perfCounterTracker.initialPcvFound  != null && // got a pcv value
				!this.perfCounterTracker.isTrackingEnabled ) { 
        			if (tpcTf3.frameNumMajor > this.perfCounterTracker.initialPcvFound.frameNumMajor) {   						        				            
        				if (this.deviceConfig.isTracePerfCounterOnIPC && deviceConfig.isMtAse) {
	        				pcvTpcInitCount++;
	        				if (pcvTpcInitCount >= 2) {
	        					this.perfCounterTracker.isTrackingEnabled = true;
	        				}
	        				
        				} else {
        					this.perfCounterTracker.isTrackingEnabled = true;
        				}
        			}
        	
			
		}
		
	}
    
    /**
     * A fused branch gives two records. The first is at the current PC, the second at PC + 4 and
     * marked as fused.
     */
    protected void fusedBranchInstrution(TFMessage tfMessage) throws DQException {
        this.createTraceRecordFor(tfMessage);
        long currentPc = ContextManager.stateArray[tfMessage.contextId].currentPc;
        this.setCurrentPcVal(tfMessage, currentPc + 4 , true);
        this.createTraceRecordFor(tfMessage);        	
	}
    
    /**
     * A fused instruction moves the PC before each of its two records, giving PC + 4 and then PC +
     * 8. Only the second is marked as fused.
     */
    protected void fusedInstruction(TFMessage tfMessage) throws DQException {
        long currentPc = ContextManager.stateArray[tfMessage.contextId].currentPc;
        this.setCurrentPcVal(tfMessage, currentPc + 4 , false);
        this.createTraceRecordFor(tfMessage);  
        
        currentPc = ContextManager.stateArray[tfMessage.contextId].currentPc;
        this.setCurrentPcVal(tfMessage, currentPc + 4 , true);
        this.createTraceRecordFor(tfMessage);
	}

	/**
	 * An address of -1 skips the fetch and decodes opcode 0. A failed read throws with the address
	 * and ASID. The context's macro flag, once set, stays set.
	 */
	protected IInstructionInfo getInstructionInfoAtAddress(int tc, long addr) throws DQException {
		ContextInfo context = ContextManager.stateArray[tc];
		ITmoas mode = context.getCurrentMode().tmoas;
		int cpuMode = mode.getCpuMode();
		
		int asid = -1;
		if ( this.respectAsid ) {
			asid = mode.getAsid();
		}
		long opCodeVal = 0;
		if (addr != -1) {
			this.updateLowHighMemFetchVals(addr);
			opCodeVal = this.memoryManager.fetchTargetMemory(addr, asid, cpuMode);
		   	if (opCodeVal == -1) throw new DQException(null, addr, asid);
		}
		IInstructionInfo info = InstructionInfoFactory.makeInstructionInfo(this.deviceConfig, opCodeVal, addr, cpuMode);
		if ( !context.macro) {
			context.macro = info.isMacro();
		}
		return info;
	}
    
    @Override
    public AddressRange getMemoryFetchedRange() {
		if (!this.isMemoryFetched) {
			// slow path, need to scan all tc's
			for(int tcNum=0; tcNum < TraceProcessor.MAX_TC; tcNum++) {
				this.isMemoryFetched = true;
				long pc =  ContextManager.stateArray[tcNum].currentPc;
				if( pc < this.fetchLowAddr) {
					this.fetchLowAddr = pc;
				}
				if( pc > this.fetchHighAddr) {
					this.fetchHighAddr = pc;
				}
			} 
			if (!this.isMemoryFetched) {
				// give some values not the same
				return new AddressRange(0x80100000, 0x80101000);
			}
		}
        return new AddressRange(fetchLowAddr, fetchHighAddr);
    }

    /**
     * getNextAvailTfMessageTla
     *
     * gets the next unconsumed TLA message
     * starting at a specific index in the tfmessage queue
     *
     * @throws DQException
     */
     @Nonnull
	 protected TFMessage getNextAvailTfMessageTla(TFMessage startTfm) throws DQException {
		// startTfm must be in the queue. indexOf would otherwise return -1, and getTfMessage
		// treats -1 as "take the next message and advance tfMessageQueueIndex". The scan stops
		// only on a match, a TF5 (error 9) or the end of the stream (error 1).
		int fetchIndex = this.tfMessageQueue.indexOf(startTfm);
		TFMessage tfm;
        while (true) {
			tfm = this.getTfMessage(fetchIndex);
			if (tfm instanceof TF5) throw new DQException(9, null, tfm);
            if (tfm instanceof TF34Message) {
            	TF34Message tf34 = (TF34Message)tfm;
            	if ((tf34.isTla() && !tf34.isTlaConsumed)) {
            		tf34.isTlaConsumed = true;
     	            return tf34;
            	}
            }
            fetchIndex ++;
        }
			
	}

    /**
     * getNextAvailTfMessageTmo
     * @param startTfm
     * @throws DQException
     */
    @Nonnull
	protected TF3 getNextAvailTfMessageTmo(TFMessage startTfm) throws DQException {
		// Every TF3 passed over, matching or not, is marked as consumed for TD, TLA and TSA. Those
		// skipped are also marked as consumed for TPC, so later searches will not pair them with
		// another instruction. PCV values met on the way are output here.
		int fetchIndex = this.tfMessageQueue.indexOf(startTfm);
		TFMessage tfm = null;
		int tmoContextId;
        int contextId = startTfm.contextId;
        		
		// look for the first tmo
        while (true) {
			tfm = this.getTfMessage(fetchIndex);
			if (tfm instanceof TF5) throw new DQException(9, null, tfm);
			if (tfm == null) throw new DQException(1, null);
			if (tfm instanceof TF3) {
    			TF3 tf3 = (TF3)tfm;
				tf3.isTdConsumed = true;
    			tf3.isTlaConsumed = true;
    			tf3.isTsaConsumed = true;    			
            	if (!this.isTmCapturePc && 
           		     !tf3.isPcvConsumed &&
            	     tf3.isPcvFrame  && 
            	     tf3.isTd() &&
            	     tf3.tEnd == 0) {
            		  this.createMdiFramePcvValue(tf3);
            		  tf3.isPcvConsumed = true;
            	}

            	// A TMO with no tmoas, or with context ID -1, matches any context. Otherwise it
            	// must carry the context of startTfm.
            	tmoContextId = tf3.tmoas == null ? -1 : tf3.tmoas.getContextId();

            	boolean compareContextId = tmoContextId == -1 ? false : true;
            	boolean useIt = !compareContextId;

            	if (tf3.isTmoas && !tf3.isTmoConsumed && tf3.tmoas.isSync()) {
            		if (compareContextId && contextId == tmoContextId) {
            			useIt = true;
            		}
	            	if (useIt) {
	            		tf3.isTmoConsumed = true;
	 	            	return tf3;
	            	}
	            }
            	tf3.isTpcConsumed = true;
            }
            fetchIndex ++;
		}
	}

	/**
	 * getNextAvailTfMessageTpc
	 * 
	 * gets the first available tpc from a tfmessage
	 * that has not been consumed by another nopc cycle;
	 * throws if the queue ends
	 * 
	 * @param skipSync
	 * @return
	 * @throws DQException
	 */
	protected TF3 getNextAvailTfMessageTpc(TFMessage startTfm, boolean skipSync) throws DQException {
		// Same preconditions as the TLA search. Pending PCV values met on the way are output, and
		// when mode frames are shown, mode changes met on the way are recorded.
		int fetchIndex = this.tfMessageQueue.indexOf(startTfm);
		int tpcThreshold = 0;
		// look for the first tpc
		while (true) {
			TFMessage tfm = this.getTfMessage(fetchIndex);
			if (tfm instanceof TF5) throw new DQException(9, null, tfm);
			if (tfm == null) throw new DQException(1, null);
			if (tfm instanceof TF3) {
                TF3 tf3 = (TF3)tfm;

				if (!this.isTmCapturePc && tf3.isPcvFrame  && tf3.isTd() && tf3.tEnd == 0 && !tf3.isPcvConsumed) {
					this.createMdiFramePcvValue(tf3);
					tf3.isPcvConsumed = true;
				}

				// A sync TMO is skipped together with the message right after it.
				if (skipSync && tf3.isTmoas && (tf3.tmoas.isSync())) {
					fetchIndex += 2;
					continue;
				}
				if (fetchIndex >= tpcThreshold) {
	            	if (tf3.isTPC && !tf3.isTpcConsumed) {
	            		tf3.isTpcConsumed = true;
	            		return tf3;
	            	}
	            }

                if (CmdLineArgs.isShowTmoModeFrame && tf3.isTmoas && this.isModeChanged(tf3.tmoas.getContextId(), tf3)) {
                    this.linkTmo(tf3, tf3);
                    this.createMdiFrameModeInfo(tfm, startTfm.frameNumMajor);
                }
			}
			fetchIndex ++;
		}
	}
	
	/**
	 * getNextAvailTfMessageTsa
	 * 
	 * gets the next unconsumed TSA message
	 * starting at a specific index in the tfmessage queue
	 * 
	 * @throws DQException
	 */
	 @Nonnull
	 protected TFMessage getNextAvailTfMessageTsa(TFMessage startTfm) throws DQException {
		// Same preconditions and end conditions as getNextAvailTfMessageTla, but for TSA messages.
		int fetchIndex = this.tfMessageQueue.indexOf(startTfm);
		TFMessage tfm;
        while (true) {
			tfm = this.getTfMessage(fetchIndex);
			if (tfm instanceof TF5) throw new DQException(9, null, tfm);
            if (tfm instanceof TF34Message) {
            	TF34Message tf34 = (TF34Message)tfm;
            	if ((tf34.isTsa() && !tf34.isTsaConsumed)) {
            		tf34.isTsaConsumed = true;
     	            return tf34;
            	}
            }
            fetchIndex ++;
        }
			
	}
	
	/**
	 * returns the next frame that can be displayed 
	 * 
	 * @return
	 * @throws DQException
	 */
	@Override
    public TraceRecord getNextTraceRecord() throws DQException {
		// make sure there is something in the buffer, if not
		// create another queue of frames

		if (!this.activeTraceFrameBuffer.isEmpty()) {
			TraceRecord returnFrame = this.activeTraceFrameBuffer.get(0);
			this.activeTraceFrameBuffer.remove(0);
			return returnFrame;
		}

		TraceRecord traceRecord = null;
		while(true) {
			traceRecord = this.next();
			if (traceRecord == null) break;
			// Type 31 records never reach the caller. They are dropped here, and hasNext's idle
			// filter is only a second guard.
			if (traceRecord.recordType == TraceRecord.TRACETYPE_NO_INSTR_EXE) continue;
			if (traceRecord.recordType == TraceRecord.TRACETYPE_PC || traceRecord.recordType == TraceRecord.TRACETYPE_IPC_SYNC) {
				this.cycleCounter++;
				// cycleCounter counts type 1 and type 30 records plus idle records, and the cycle
				// count is half of it with integer division. For example, a counter of 5 gives
				// startingCycleCount + 2.
				traceRecord.cycleCount = TraceRecord.startingCycleCount + (this.cycleCounter / 2);
			}
			// Idle records (type 19) are not returned one by one. The loop counts them and keeps
			// the last one, then stops at the first other record or at null.
			if (traceRecord.recordType != TraceRecord.TRACETYPE_IDLE_CYCLES) break;
			this.idleCycleCount++;
			this.cycleCounter++;
			this.lastIdleCycleFrame = traceRecord;
		}
		if (traceRecord == null && this.idleCycleCount == 0) return null;
		// A type 28 record comes from appendMdiFrameMemoryError. Decrementing the pending count
		// lets createTraceRecordFor produce records again once every queued error has been
		// returned.
		if (traceRecord != null && traceRecord.recordType == TraceRecord.TRACETYPE_MEM_READ_ERROR) {
			this.traceRecordQueueMemoryReadErrorCount--;
			if (this.isContinueOnMemoryError) {
				this.resetTraceStack();
			} else {
				this.memoryErrorCount++;
				// Only consecutive memory errors count toward the limit, because any other record
				// except type 0 resets memoryErrorCount to zero. The limit record is queued once
				// the count is greater than memoryRetryLimit.
				if (memoryErrorCount > MipsDequeEngine.memoryRetryLimit) {
					// create a memory read error limit record to tfq
					this.appendMdiFrameMemoryErrorLimit(traceRecord.framenum);
				}
			}
		} else if (traceRecord != null && traceRecord.recordType != TraceRecord.TRACETYPE_TS) {
			// reset memoryErrorCount for every successful record
			memoryErrorCount = 0;
		}

        if (this.idleCycleCount > 0) {
	    	// On dual-issue, cycle-accurate cores, idle cycles are reported in pairs. One idle
	    	// cycle gives a single type 32 record. Four give one type 19 record with a count of 2.
	    	// Five give a type 32 record plus a type 19 record with a count of 2, and cycleCounter
	    	// is lowered by one.
	    	if (this.deviceConfig.isDualIssuePipelineCpu && this.deviceConfig.cycleAccurateTrace) {
	    		// Special logic to handle dual issue instructions and idle cycles
	       		if (this.idleCycleCount == 1) {
	   		        // The paired idle record borrows the frame number of the last idle record kept
	   		        // above.
	   		        TraceRecord tfMdiIdleOdd = new TraceRecord(this.deviceConfig, lastIdleCycleFrame, TraceRecord.TRACETYPE_IDLE_SLOT, this.lastIdleCycleFrame.framenum, new TraceRecordFlags(), 0, BigInteger.ONE);
	    			this.activeTraceFrameBuffer.add(tfMdiIdleOdd);
	    			this.idleCycleCount = 0;
	    			this.lastIdleCycleFrame = null;
	    		} else if (this.idleCycleCount % 2 == 0) { // even number of cycles
	    			this.idleCycleCount = this.idleCycleCount / 2;	    			
	    		} else if (this.idleCycleCount % 2 != 0) {
   		        	TraceRecord tfMdi = new TraceRecord(this.deviceConfig, lastIdleCycleFrame, TraceRecord.TRACETYPE_IDLE_SLOT, this.lastIdleCycleFrame.framenum, new TraceRecordFlags(), 0, BigInteger.ONE);
	    			this.activeTraceFrameBuffer.add(tfMdi);
    		    	this.idleCycleCount--;
                    this.cycleCounter--;
	    			this.idleCycleCount = this.idleCycleCount / 2;
	    		}
	    	}
        }
        if (this.idleCycleCount > 0) {
			TraceRecord tfMdi = new TraceRecord(this.deviceConfig, lastIdleCycleFrame, TraceRecord.TRACETYPE_IDLE_CYCLES, this.lastIdleCycleFrame.framenum, new TraceRecordFlags(), 0, BigInteger.valueOf(this.idleCycleCount));
			this.activeTraceFrameBuffer.add(tfMdi);
			this.idleCycleCount = 0;
			this.lastIdleCycleFrame = null;
        }
        if (traceRecord == null) return this.activeTraceFrameBuffer.remove(0);

        
		// record the last pc value for any MIPS load/store operation
		if ((traceRecord.isLoad() || traceRecord.isStore()) && traceRecord.recordType == TraceRecord.TRACETYPE_PC) {
			// The context number indexes lastLoadStorePC, so it must be below MAX_TC.
			TraceProcessor.lastLoadStorePC[traceRecord.getContext()] = BigIntegerFactory.makeBigInteger(traceRecord.addr);
		}
		if (MipsDequeEngine.resolveSourceInfo) {
			// Generate the source information for the current PC
			traceRecord.generateSouceInfo(TraceProcessor.lastLoadStorePC[traceRecord.getContext()]);
		}
		
		// A VP count of 0 always selects per-context tracking. A positive count selects it only
		// when a TC filter is set. Otherwise all contexts share slot 0 of sourceInfoTracker.
		boolean singleVpOutput = (this.deviceConfig.dataStreamProcessor.getVpCount() != 0) ? ((this.deviceConfig.dataStreamProcessor.getVpCount() > 0) && (MipsDequeEngine.filterTc != -1)) : true; 
		
		// Check for and possibly filter (consolidate) the source info.
		int contextId = singleVpOutput ? traceRecord.getContext() : 0;
		
		
		if ((!MipsDequeEngine.doNotConsolidateSourceInfo) && (traceRecord.sourceInfo != null)) {			
			// A record whose source info matches the previous one for the same slot gets
			// NO_SOURCE_INFO, so repeated source lines are shown only once.
			if (traceRecord.sourceInfo.equals(TraceProcessor.sourceInfoTracker[contextId])) {
				traceRecord.sourceInfo = SourceInfoManager.NO_SOURCE_INFO;
			} else {
				// cache the new source information
				TraceProcessor.sourceInfoTracker[contextId] = traceRecord.sourceInfo;
			}
		}

		// The current record goes behind any idle records added above, so those are returned
		// first. The rest wait in activeTraceFrameBuffer for later calls.
		this.activeTraceFrameBuffer.add(traceRecord);
		TraceRecord returnframe = this.activeTraceFrameBuffer.get(0);
		this.activeTraceFrameBuffer.remove(0);

		return returnframe;
    }
	
    /**
     * getTfMessage
     * 
     * Used by processor to fetch the next tf message.
     * 
     *  @param i -1 to get next else index of tmf
     *  @return the indexed tfm
     * @throws DQException if the queue is exhausted or overflows
     * 
     */
    @Nonnull
    protected TFMessage getTfMessage(int i) throws DQException {
    	int index = i;
        // An argument of -1 reads at tfMessageQueueIndex and advances it. Any other value is an
        // absolute index and leaves the shared index alone.
        boolean getNextMessage = (i == -1);
        if (getNextMessage) {
	        index = this.tfMessageQueueIndex;		
			this.tfMessageQueueIndex++;
        }
		TFMessage returnTfm = null;
		
        // the queue can't grow bigger than a certain limit
		int qSize = this.tfMessageQueue.size();		
		// At most one block is read per call. If the index is still beyond the queue after that,
		// error code 1 is thrown below.
		if ( index >= qSize ) { // need to read tms stream
			this.tfMessageQueue.addAll(this.tmMessageManager.getNextTFMessageBlock());
			qSize = this.tfMessageQueue.size();
			// Error code 6 is turned by next() into an overflow record followed by
			// resetTraceStack.
			if(qSize > TM_FIFO_MAX) {
				throw new DQException(6, null);
			}
		}
		if ( index < qSize && index >= 0) { 
			    returnTfm = this.tfMessageQueue.get(index);  
			    this.potentialMemoryErrMessage = returnTfm;				

                if (returnTfm instanceof TF3) {
                    TF3 chkfor = (TF3)returnTfm;
                    // PDTrace - enable perf counter tracking if a TPC message                                
                    if (chkfor.isTPC || !chkfor.isPcvFrame ) {
						this.enablePerfCounterTracking( chkfor );
					}
				}

		} else {
		    // getting frame which is past end of list
			 throw new DQException(1, null);
		}
		return returnTfm;
	}

	protected int handleStateIdle() throws DQException {
		return STATE_CONTINUE;
	}

	protected int handleStateInitSyncBranch() throws DQException {
		return STATE_CONTINUE;
	}
    
	protected boolean handleStateProcessLoadStore(TFMessage targetLoadStoreTfm2) throws DQException {
		return false;
	}

	/**
	 * When branch resolution finishes on an overflowed message, processing drops back to idle. In
	 * either case the flag stops next() from forcing the idle state afterwards.
	 */
	protected boolean handleStateResolveBranch() throws DQException {
		boolean finished = this.resolveBranch(this.targetBranchResyncTfm);
		if (finished) {
			if (this.targetBranchResyncTfm.overflow) {
				this.traceProcessorState = PROC_STATE_IDLE;
			}
			this.bUnexpectedIPCMissmatch = true;
		}
		return finished;
	}

	protected boolean handleStateResolveBranchLikely(TFMessage targetBranchLikely2) throws DQException {
		return false;
	}

	protected int handleStateSearchIpcResync() throws DQException {
		return STATE_CONTINUE;
	}

	/**
	 * hasTD
	 * 
	 * tells if the load or store cycle carries trace data,
	 * based on the isTmLoadData / isTmStoreData settings
	 * made in the constructor
	 */
	 protected boolean hasTD(TFMessage tfm) {
		if (this.isLoadCycle(tfm) && this.isTmLoadData) return true;
		if (this.isStoreCycle(tfm) && this.isTmStoreData) return true;
		return false;
	}
	 
	 /**
	  * && binds tighter than ||. A load has a TLA when load addresses are captured, when PDTrace
	  * reports misses with addresses or filtered data, or when a cache miss has its address
	  * captured.
	  */
	 protected boolean hasTLA(TFMessage tfm) {
			if (this.isLoadCycle(tfm) &&
				(this.isTmLoadAddress || // for pdTrace
					(!this.isTmCapturePc && // is PDTrace
					(this.isTmLoadStoreMissHasAddr || this.isTmFdt )) ||
					(this.deviceConfig.traceCapturedLoadAddressOnCacheMiss && tfm.isCoherentCacheMiss)
					)) {
				return true;
			} else {
				return false;
			}
	 }
	 
	 /**
	  * Same rule as hasTLA, applied to stores and store addresses.
	  */
	 protected boolean hasTSA(TFMessage tfm) {
			if (this.isStoreCycle(tfm) &&
				(this.isTmStoreAddress || // for pdTrace
					(!this.isTmCapturePc && // is PDTrace
					(this.isTmLoadStoreMissHasAddr || this.isTmFdt )) ||
					(this.deviceConfig.traceCapturedStoreAddressOnCacheMiss && tfm.isCoherentCacheMiss)
					)) {
				return true;
			} else {
				return false;
			}
	 }
	 
	/**
	 * initializeTraceProcessor()
	 * 
	 */
	 @Override
     public void initializeTraceProcessor()  {
    	// Without PC trace there is no sync branch to look for, so processing starts idle.
    	this.traceProcessorState = PROC_STATE_SEARCH_INIT_SYNC_BRANCH;
		outOfData = false;
        this.haveStartOfTrace = false;
		if (!this.isTmCapturePc) {
			this.traceProcessorState = PROC_STATE_IDLE;
		}
		this.traceRecordQueue.clear();
	    this.tfMessageQueue.clear();
	    this.tfMessageQueueIndex = 0;
        ContextManager.initAllTcStates();
		this.idleCycleCount = 0;
		this.lastIdleCycleFrame = null;
		this.activeTraceFrameBuffer.clear();
		// processedFrameRange is left null after initialization.
		this.processedFrameRange = null;
		this.currentLoadStoreQueueDepth = -1;
	}

	/**
	 * Insert an item in frame order into the traceRecordQueue.
	 * @param newFrame
	 */
	protected int insertItemInFrameOrder(TraceRecord newFrame) {

		int index = 0;
		int qSize = this.traceRecordQueue.size();
		if ( qSize > 0) {
			// A new record goes after every record with the same or a lower frame number, so
			// records of one frame keep the order in which they were added.
			while(index < qSize && newFrame.framenum >= this.traceRecordQueue.get(index).framenum) {
				index++;
			}
			this.traceRecordQueue.add(index, newFrame);
			return index;
		} else {
			this.traceRecordQueue.add(newFrame);
			return this.traceRecordQueue.size() - 1;
		}
	}
		
	/**
	 * Tells if this is a load
	 * @param tfm
	 * @return
	 */
	protected boolean isLoadCycle(TFMessage tfm) {
		 if (this.isTmCapturePc) {
			return tfm.isLoad;
		}
		if (tfm.isLoad)
			return true;
		return false;
	}
	
	/**
	 * check if mode has been changed.
	 * 
	 * @param contextId
	 * @param tf3Tmo 
	 * 
	 * @return
	 */
	protected boolean isModeChanged(int contextId, TF34Message tf3Tmo) {
        // A change is recorded in the context as lastMode and marks its trace as started. A
        // failure to read the current mode counts as a change.
        try {
			ContextInfo stateInfo = ContextManager.stateArray[contextId];
			if (!stateInfo.isModeNotSet() && tf3Tmo.tmoas.equals(stateInfo.getCurrentMode().tmoas)) {
				return false;
			}
			stateInfo.traceStarted = true;
			stateInfo.lastMode = tf3Tmo;
			return true;
		} catch (DQException e) {
			e.printStackTrace();
		}
		return true;
   }

	/**
	 * 
	 * Checks memory and determines if instruction is MSA instruction.
	 * 
	 * @param tc
	 * @param addr
	 * @return number of bytes for the MSA instruction
	 * @throws DQException 
	 */
    protected int isMsaAtAddress(int tc, long addr) throws DQException {
    	if (!this.isTmCapturePc) {
    		return 0;
    	} 
		int cpuMode = 0;
        if (!ContextManager.stateArray[tc].isActive ) {
            return 0;
        }
		TFMessage lastMode =  ContextManager.stateArray[tc].getCurrentMode();
		cpuMode = lastMode.tmoas.getCpuMode();
			
		int asid = -1;
		if (this.respectAsid) {
			asid =  ContextManager.stateArray[tc].getCurrentMode().tmoas.getAsid();
		}
		
		long opCodeVal = 0;
		// An address of 0 skips the fetch, and opcode 0 is then not MSA.
		if (addr != 0) {
            this.updateLowHighMemFetchVals(addr);
            
			opCodeVal = this.memoryManager.fetchTargetMemory(addr, asid, cpuMode);
			if (opCodeVal == -1L) return 0;
		}
		// An MSA instruction has major opcode 30 in bits 31..26, and its low 2 bits select 8, 16,
		// 32 or 64. For example, 0x78000002 gives 32.
		long instr = (opCodeVal >> 26) & 63;
		// check for MSA instructions
		if (instr != 30) return 0;
		int size = (int)(opCodeVal & 0x3);
        return SIZES[size];
	}

	protected boolean isStoreCycle(TFMessage tfm) {
		if (this.isTmCapturePc) {
			return tfm.isStore;
		}
		if (tfm.isStore)
			return true;
		return false;
	}
	
	/**
	 * Process the queued TfMessages
	 * @return
	 */
	@Override
	public Iterator<ITraceRecord> iterator() {
		if (CmdLineArgs.checkForEvpBug()) {
			this.recordHistory = true;
			TraceRecordHistory.init();
		}
		
		MipsDequeEngine.primaryDeviceConfiguration.rawTraceSource.setStartFrame(
				MipsDequeEngine.traceSourceStartFrame);

		Iterator<ITraceRecord> it = new Iterator<ITraceRecord>() {

			// The end frame is rounded down to a multiple of frameMultiplier. For example, an end
			// frame of 1005 with a multiplier of 10 gives 1000.
			long endFrame = (MipsDequeEngine.argFrameRange.endFrame / MipsDequeEngine.frameMultiplier) * MipsDequeEngine.frameMultiplier;
			long recordsOutput = 0;
			long lastTimeStamp = -1;
			ModeInfoTracker modeInfoTracker = new ModeInfoTracker(TraceProcessor.this.deviceConfig);
			boolean[] returnedStartingMode = new boolean[TraceProcessor.MAX_TC];
			TraceRecord traceRecord = null;

			@Override
			public boolean hasNext() {
				try {
					while (true) {
						if (this.traceRecord != null) return true;
						if (this.traceRecord == null) {
							this.traceRecord = TraceProcessor.this.getNextTraceRecord();
						}
						if (this.traceRecord == null) {
							return false;
						}
						if (this.traceRecord.framenum > this.endFrame) {
							if (this.recordsOutput <= 0) {
								ConsoleOut.println("End of Trace Frame Range Reached");
							}
							return false;
						}
						Profiler.recordsOutput++;
						if (TraceProcessor.this.recordHistory) {
							TraceRecordHistory.add(traceRecord);
						}
						this.traceRecord.modeInfo = this.modeInfoTracker.getModeInfo(traceRecord.getContext());
						if(ContextManager.stateArray != null && ContextManager.stateArray[traceRecord.getContext()] != null && ContextManager.stateArray[traceRecord.getContext()].lastMode != null){
							this.traceRecord.tmoas = ContextManager.stateArray[traceRecord.getContext()].lastMode.tmoas;							
						}else if(this.traceRecord.tmoas == null){
							this.traceRecord.tmoas = TmoasFactory.create(traceRecord.deviceConfig, 0L);
						}
									
						if (this.traceRecord.isModeChange) {
							this.modeInfoTracker.recordModeChange(traceRecord);
						}

						// The timestamp is set before lastTimeStamp is updated below. A type 0
						// record therefore carries the previous stamp, and only the records after
						// it carry its value.
						this.traceRecord.timeStamp = this.lastTimeStamp;
						if (!isFiltered()) break;
						this.traceRecord = null;
					}
					if (this.traceRecord.recordType == TraceRecord.TRACETYPE_TS)  this.lastTimeStamp = traceRecord.dataValue.longValue();
					// The type 36 record queued by appendMdiFrameMemoryErrorLimit ends the
					// iteration. It is never handed to the caller.
					if (this.traceRecord.recordType == TraceRecord.TRACETYPE_MEM_ERROR_LIMIT) return false;
					this.recordsOutput = this.recordsOutput + (this.traceRecord == null ? 0 : 1);
					return this.traceRecord != null;
				} catch (DQException e) {
					e.printStackTrace();
				}
				return false;
			}

			private boolean isFiltered() {
				if (MipsDequeEngine.filterNoIdle) {
					if (this.traceRecord.recordType == TraceRecord.TRACETYPE_IDLE_CYCLES) return true;
					if (this.traceRecord.recordType == TraceRecord.TRACETYPE_NO_INSTR_EXE) return true;
					if (this.traceRecord.recordType == TraceRecord.TRACETYPE_IDLE_SLOT) return true;
				}
				if (MipsDequeEngine.filterNoPcv && this.traceRecord.recordType == TraceRecord.TRACETYPE_PCV) return true;
				if (MipsDequeEngine.filterInstWithoutData) {
					if (this.traceRecord.isInsComp && !this.traceRecord.isLoadStore) return true;
				}
				
				// pcv and trigger records are only filtered by the start frame
				if (this.traceRecord.recordType == TraceRecord.TRACETYPE_PCV 
					 || this.traceRecord.recordType == TraceRecord.TRACETYPE_TRIGGER_INFO ) {
					if (this.traceRecord.framenum < MipsDequeEngine.argFrameRange.startFrame) return true;
					return false;
				}
				
				if ((MipsDequeEngine.filterTc > -1) && (this.traceRecord.getContext() != MipsDequeEngine.filterTc)) {
					// Idle, type 0, type 14 and type 41 records are kept even when they belong to
					// a TC other than the one being filtered for.
					if (this.traceRecord.recordType != TraceRecord.TRACETYPE_IDLE_CYCLES && this.traceRecord.recordType != TraceRecord.TRACETYPE_TS && this.traceRecord.recordType != TraceRecord.TRACETYPE_OVERFLOW && this.traceRecord.recordType != 41) return true;
				}
				if (MipsDequeEngine.filterTimeStamps && this.traceRecord.recordType == TraceRecord.TRACETYPE_TS) return true;
				
				if (this.traceRecord.framenum < MipsDequeEngine.argFrameRange.startFrame) {
					return true;
				}
				
				if (this.traceRecord.recordType == TraceRecord.TRACETYPE_IPC_SYNC && MipsDequeEngine.filterIpcSyncs) {
					return true;
				}
					
                if (DeviceConfiguration.continueDebugMode) {
					if (this.traceRecord.tmoas.getPom() == 3 && 
						this.traceRecord.recordType != TraceRecord.TRACETYPE_IPC_SYNC && 
						this.traceRecord.recordType != TraceRecord.TRACETYPE_MODE_CHANGE)
					{
						return true;
					}
				}
				return false;
			}
			
			@Override
			public TraceRecord next() {
				int contextId = this.traceRecord.getContext();
				// The first record returned for each context is preceded by that context's last
				// mode record, if the tracker has one. The current record stays buffered and is
				// returned on the following call. So next() is only valid after hasNext() has
				// returned true, because traceRecord is read without a null check.
				if (this.returnedStartingMode[contextId] == false) {
					if (this.traceRecord.isModeChange) {
						returnedStartingMode[contextId] = true; // we don't need to output a mode record since this TraceRecord will have that info
					} else {
						TraceRecord lastModeRecord = traceRecord.modeInfo.modeTraceRecord;
						if (lastModeRecord != null) {
							lastModeRecord.outputFrameNum = traceRecord.framenum;
							this.recordsOutput = this.recordsOutput + 1;
							this.returnedStartingMode[contextId] = true;
							return lastModeRecord;
						}
					}
				} 
				TraceRecord r = this.traceRecord;
				this.traceRecord = null;
				return r;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Cannot remove TraceRecords");
		}

		};
		return it;
	}
	
    /**
     * PdTraceLinkTd0
     * 
     * link the td0 to the instruction and vise versa
     * also marks the td0 as consumed
     * 
     */
	protected void linkTd0(TF34Message td, TFMessage pc) {
		td.isTdConsumed = true;
		td.associatedInscomp = pc;
		pc.associatedTd0 = td;
	}
	
    /**
     * linkTla
     * 
     * links the tla to the instruction and vise versa
     * 
     */
	protected void linkTla(TFMessage inscomp, TFMessage tla) {
		inscomp.associatedTla = tla;
		tla.associatedInscomp = inscomp;
	}
	
    /**
     * linkTmo
     * 
     * links the Tmo to the instruction and vise versa
     * also makes sure the original record is marked as 
     * consumed
     * 
     */
	protected void linkTmo(TFMessage inscomp, TF3 tmo) {
		inscomp.associatedTmo = tmo;
		inscomp.associatedTmo.isTmoConsumed = true;
		tmo.associatedInscomp = inscomp;
	}


	/**
	 * PdTraceLinkTpc
	 * 
	 * links the Tpc to the instruction and vise versa
	 * also makes sure the original record is marked as 
	 * consumed
	 * 
	 * the inscomp must be an instruction for PdTrace
	 * 
	 */
	protected void linkTpc(TFMessage inscomp, TF3 tpc) {
		inscomp.associatedTpc = tpc;
		inscomp.associatedTpc.isTpcConsumed = true;
		tpc.associatedInscomp = inscomp;
	}
	
    /**
     * linkTsa
     * 
     * links the Tsa to the instruction and vise versa
     * 
     */
	protected void linkTsa(TFMessage inscomp, TFMessage tsa) {
		inscomp.associatedTsa = tsa;
		tsa.associatedInscomp = inscomp;
	}
	
	/**
	 * next
	 * 
	 * Returns the next queued trace record; if the queue is empty,
	 * runs the processing state machine to fill it up.
	 * 
	 */

	protected TraceRecord next() throws DQException {

		if (!this.traceRecordQueue.isEmpty()) {
			TraceRecord tfMdi = this.traceRecordQueue.get(0);
			this.traceRecordQueue.remove(0);
			return tfMdi;
		}

		try {
			// Every pass rescans the message queue from index 0, so consumption flags are what
			// keep one message from being paired twice.
			this.tfMessageQueueIndex = 0;
			this.bUnexpectedIPCMissmatch = false;
			this.isDone = false;
			
			while(!this.isDone && !outOfData) {
				switch (this.traceProcessorState) {
				case PROC_STATE_SEARCH_INIT_SYNC_BRANCH:
					// STATE_BREAK and STATE_CONTINUE both lead to another turn of the loop here.
					// Only STATE_RETURN_NULL leaves it.
					int next = this.handleStateInitSyncBranch();
					if (next == STATE_RETURN_NULL) return null;
					if (next == STATE_BREAK) continue;
					break;
				case PROC_STATE_SEARCH_IPC_RE_SYNC:
					next = this.handleStateSearchIpcResync();
					if (next == STATE_RETURN_NULL) return null;
					if (next == STATE_BREAK) continue;
					break;
				case PROC_STATE_RESOLVE_BRANCH:
					this.isDone = this.handleStateResolveBranch();
					continue;
				case PROC_STATE_PROCESS_LOAD_STORE:
					this.isDone = this.handleStateProcessLoadStore(this.targetLoadStoreTfm);
					continue;
				case PROC_STATE_RESOLVE_BRANCH_LIKELY:
					this.isDone = this.handleStateResolveBranchLikely(this.targetBranchLikely);
					continue;
				case PROC_STATE_TERMINATED:
					return null;
				case PROC_STATE_IDLE:
				default:
					// Reaching the idle state is what marks the start of trace. Perf counter
					// tracking cannot be enabled before that.
					this.haveStartOfTrace = true;
					this.handleStateIdle();
					continue;
				}
			}

			// After a pass the state falls back to idle, unless branch resolution finished (which
			// sets bUnexpectedIPCMissmatch) or processing has terminated.
			if (!this.bUnexpectedIPCMissmatch && traceProcessorState != PROC_STATE_TERMINATED) {
				this.traceProcessorState = PROC_STATE_IDLE;
			}
			if (this.traceRecordQueue.isEmpty()) {
				return null;
			} else {
				TraceRecord tfMdi = this.traceRecordQueue.get(0);
				this.traceRecordQueue.remove(0);
				return tfMdi;
			}
		} catch (DQException ex) {
			if (ex.getErrCode() == 6) {
				// create mdi frame overflow frame
				this.appendMdiFrameTfMsgOverflowError(this.tfMessageQueue.get(0));
				this.resetTraceStack();
			}
			this.traceProcessorState = PROC_STATE_IDLE;
			
			// attempt to dump out any elements possible in the prior rec array
			if (!this.traceRecordQueue.isEmpty()) {
				TraceRecord tfMdi = this.traceRecordQueue.get(0);
				this.traceRecordQueue.remove(0);
				return tfMdi;
			}

			// Code 0 is handled as a memory read error on the last message fetched. That message
			// is dropped from the queue so the next pass does not hit it again. If no record is
			// ready, it falls through to return null, like code 1. Codes 2 and 8 are rethrown
			// wrapped, and any other code yields null.
			switch (ex.getErrCode()) {
			case 0:
				if(potentialMemoryErrMessage != null) {
					this.lastTfmFrameProcessed = potentialMemoryErrMessage;
					this.appendMdiFrameMemoryError(potentialMemoryErrMessage, ex.getMemReadErrorAddress() , ex.getMemReadErrorASID());
					this.tfMessageQueue.remove(potentialMemoryErrMessage);
					if (!this.traceRecordQueue.isEmpty()) {
						TraceRecord tfMdiReturn = this.traceRecordQueue.get(0);
						this.traceRecordQueue.remove(0);
						return tfMdiReturn;
					}
				}
			case 1:
				return null;
			case 2:
			case 8:
				throw new DQException(ex.getErrCode(), ex);
			}
			return null;
		}
	}

	
    /**
     * noTargetFound
     * 
     * Computes the pc for the message and creates its trace records.
     *  
     * @return false if no instruction was output
     * @throws DQException
     */
    protected boolean noTargetFound(TFMessage tfMessage) throws DQException {
    	boolean deltaPC = computePc(tfMessage);
	
		if (tfMessage.isFusedInstr && this.isTmCapturePc) {
			this.fusedInstruction(tfMessage);
	    } else if (tfMessage.isFusedBranch && this.isTmCapturePc) {
			this.fusedBranchInstrution(tfMessage);
	    } else {

	        checkModeChanged(tfMessage);
	        this.createTraceRecordFor(tfMessage);	
	    	// Under PDTrace, false means no PC was found and no record is queued. The caller then
	    	// skips load/store output.
	    	if (!this.isTmCapturePc && !deltaPC && this.traceRecordQueue.isEmpty()) {
	    		// PDTrace
	    		// no instructions output, so do not output load/store info
	    		return false;  
	        } 
    	}

		this.createMdiFrameUtm(tfMessage);
	    	
		return true; //true means frame was produced
    		
 
    }
	
    /**
     * Monitors the current mode tfm and updates the tracers records processor when a change occurs.
     * It will also generate MDI frame output if there has been a mode change.
     * 
     * @param tfm
     */
    protected boolean processModeChange(TFMessage tfm) throws DQException {
		int tmoContextId;
		int contextId;
		if (tfm instanceof TF3) { 
			TF3 tf3 = (TF3)tfm;   
			if (tf3.isTmoas && !tf3.isTmoConsumed) {
    	       tmoContextId = tf3.tmoas.getContextId();
    	       contextId = tfm.contextId;
    	       // A TMO for another context only gets a mode record under PDTrace, and it is never
    	       // reported as a change.
    	       if (contextId != tmoContextId && tmoContextId != -1) {
	    	       // PDTrace - does not have context IDs 
	    	       if (!this.isTmCapturePc) 
	    	    	   this.createMdiFrameModeInfo(tf3, tf3.frameNumMajor, tf3.tmoas.getContextId(), tf3.ad);
    	       } else {
	               // make sure that the tmo starts with linking
    	           if (tf3.associatedTmo == null) {
    	               this.linkTmo(tf3, tf3);
    	           }
    	           if (this.isModeChanged(tf3.contextId, tf3)) {
    	               this.createMdiFrameModeInfo(tf3, tf3.frameNumMajor);
    	               return true; // mode has changed      
    	           }
    	   
    	       }
	        } 
	    }
	    return false;  //mode has not changed
	}

	/**
	 * Process a TF6 TFMessage
	 * @param tf6
	 * @throws DQException
	 */
    protected void processTf6(TF6 tf6) throws DQException {
    	// No-trace, back-stall and trigger messages are only reported. Every other TF6, except the
    	// TF7 format, ends in a type 14 record and a reset.
    	if (tf6.isNoTraceCycles()) {
    		createMdiFrameNoTraceCycles(tf6);
    		return; // trace not erroring out so just output
    	} else if (tf6.isBackStallCycles()) {
    		createMdiFrameBackStallCycles(tf6);
    		return; // trace not erroring out so just output
    	} else if (tf6.isTriggerStart() || tf6.isTriggerEnd() || tf6.isInstDataBktpTriggerIndicator()) {
    		createMdiFrameTriggerInfo(tf6);
    		return; // trace not erroring out so just output
    	} 
     	// treat rest of TF6 messages as resync 
		if (!tf6.isTF7Format()) {
			TraceRecord tr = new TraceRecord(this.deviceConfig, tf6, TraceRecord.TRACETYPE_OVERFLOW, tf6.frameNumMajor, new TraceRecordFlags(tf6), 0, BigInteger.ZERO);
			this.addTraceRecordToQueue(tr);
			this.resetTraceStack();
		}
	}
	
    /**
     * Remove from tfMessageQueue to the target message
     * @param target
     */
    protected void removeUpTo(TFMessage target) {
    	TFMessage tfm = this.tfMessageQueue.get(0);
    	// target must be in the queue and is compared with equals. Every message before it is
    	// dropped and target stays at index 0.
    	while (!tfm.equals(target)) {
    		this.tfMessageQueue.remove(0);
    		tfm = this.tfMessageQueue.get(0);
    	}
    }

    /**
     * A reset drops the oldest message and queues a resync record for it, preceded by an overflow
     * record if that message was a TF5. It then clears every pairing and consumption flag, so the
     * rest of the queue is processed again from scratch.
     */
    protected void resetTraceStack() throws DQException {
    	// output the resync frame first 
    	long frameNum = 0;
    	if(!this.tfMessageQueue.isEmpty()){
    		TFMessage tfm1 = this.tfMessageQueue.remove(0);
    		if (tfm1 != null) {
    			frameNum = tfm1.frameNumMajor;
    		}
    		if (tfm1 instanceof TF5) {
    			this.createMdiFrameOverflow((TF5)tfm1);
    		}
    		// With an empty queue no resync record is made and the current pass is ended instead.
    		this.appendMdiFrameResyncing(frameNum, (int)tfm1.srcId, tfm1.contextId);
    	}  else {
    		// no more messages to process anyway
    		this.isDone = true;
    	}
		this.activeTraceFrameBuffer.clear();    		
		Iterator<TFMessage> tfmIter = this.tfMessageQueue.iterator();
		while(tfmIter.hasNext()){
			TFMessage tfm = tfmIter.next();
			tfm.isTestedForTraceRestart = false;
			tfm.associatedTmo = null;
			tfm.associatedTpc = null;
			tfm.cid = null;
			tfm.branchDestinationAddress = -1;
			if (tfm instanceof TF34Message) {
				((TF34Message)tfm).isTdConsumed = false;
			}
			if (tfm instanceof TF3) {
				TF3 tf3 = (TF3)tfm;
				tf3.isTlaConsumed = false;
				tf3.isTmoConsumed = false;
				tf3.isTpcConsumed = false;
				tf3.isCidConsumed = false;
				tf3.isTsaConsumed = false;
				tf3.isPcvConsumed = false;
			}
		}
		this.traceProcessorState = PROC_STATE_SEARCH_INIT_SYNC_BRANCH;
        if (!this.isTmCapturePc) {
            this.traceProcessorState = PROC_STATE_IDLE;
        }
		
		this.tfMessageQueueIndex = 0;
        ContextManager.initAllTcStates();
		this.idleCycleCount = 0;
		this.lastIdleCycleFrame = null;
		this.currentLoadStoreQueueDepth = -1;
        this.perfCounterTracker.activeIndexPtr = 0;
        // Perf counter state restarts from the first counter after a reset.
        this.perfCounterTracker.reset();
    }
    
    /** resolveBranch
     * 
     * Resolves the branch for the given message; returns true when finished.
     * This base implementation resolves nothing.
     * 
     * @throws DQException 
     */
    protected boolean resolveBranch(TFMessage rtfm) throws DQException {
        return false;
	}
    
    /**
     * 
     * @param tfMessage
     * @param val
     * @param fused
     * @throws DQException
     */
	protected void setCurrentPcVal(TFMessage tfMessage, long val, boolean fused) throws DQException {
        ContextManager.stateArray[tfMessage.contextId].setPCValue( val );
        ContextManager.stateArray[tfMessage.contextId].lastOperationWasFused = fused;
        tfMessage.pcComputed = true;
    }
	
	/** setMemoryErrorResetThreshold
	 * 
	 * set if continue on memory error or not
	 * 
	 * @param cont
	 * 
	 */
	@Override
	public void setMemoryErrorResetThreshold(boolean cont) {
		 this.isContinueOnMemoryError = cont;
	}

	
	/**
	 * setTfMessageQueueStartMessage
	 * 
	 * copies the messages preceding the start of trace, in queue order,
	 * dropping those whose context has not started
	 * 
	 * @throws DQException 
	 */
	 protected void setTfMessageQueueStartMessage(TFMessage tfStartOfTrace) throws DQException {
		 this.startOfTraceMessageQueue.clear();
		 TFMessage tfActive;
		 int i=0;
		 // tfStartOfTrace must be in the queue. Messages from contexts whose trace has not started
		 // are removed from tfMessageQueue itself, not just left out of the copy.
		 while (!this.tfMessageQueue.isEmpty()) {
			 tfActive = this.tfMessageQueue.get(i);
			 if (tfActive == tfStartOfTrace) break;

			 if (!ContextManager.stateArray[tfActive.contextId].traceStarted) {
				 tfMessageQueue.remove(i);
                 continue;
             } 
			 startOfTraceMessageQueue.add(tfActive);
			 i++;
		}
	 }
	
	/**
	 * This is a helper for maintenance of the 
	 * current load address of the context.
	 * 
	 * @param context
	 * @param updateTfm
	 */
	protected void updateCurrentAdLoads(int context, TFMessage updateTfm) {
		if (updateTfm instanceof TF3) {
			TF34Message tf3 = (TF34Message)updateTfm;
			if (tf3.isTla() && (this.isTmLoadAddress || !this.isTmCapturePc)) {
		    	// tMode 0 is passed as the flag to setLoadAd. A false result, when wrapped-buffer
		    	// detection is on, invalidates all data trace from then on.
		    	boolean isOK = ContextManager.stateArray[context].setLoadAd(tf3.ad, (tf3.tMode == 0));
		    	if (!isOK && MipsDequeEngine.detectWrappedBuffer) {
					ConsoleOut.println( "Invalidating data addr/value trace due to possible wrapped buffer (first TLA was a delta)");
					MipsDequeEngine.invalidateDataTrace = true;
		    	}
		    	if (tf3.tMode == 1) {
		    		this.dontTrustDeltaAdLoads =false;
		    	}
			}
		}
	}

	protected void updateCurrentAdStores(int context, TFMessage updateTfm) {
		if (updateTfm instanceof TF3) {
			TF34Message tf3 = (TF34Message)updateTfm;
			if (tf3.isTsa() && (this.isTmStoreAddress || !this.isTmCapturePc)) {
		    	// Same rule as for loads, applied to the context's store address.
		    	boolean isOK = ContextManager.stateArray[context].setStoreAd(tf3.ad, (tf3.tMode == 0));
                if (!isOK && MipsDequeEngine.detectWrappedBuffer) {
					ConsoleOut.println("Invalidating data addr/value trace due to possible wrapped buffer (first TSA was a delta)");
					MipsDequeEngine.invalidateDataTrace = true;
				}
		    	if (tf3.tMode == 1) {
		    		this.dontTrustDeltaAdSaves = false;
		    	}
			}
		}
	}


	/**
	 * updateLowHighMemFetchVals()
	 * 
	 * tracks the lowest and highest fetched addresses
	 * 
	 * @param ad
	 */
	protected void updateLowHighMemFetchVals(long ad) {
		this.isMemoryFetched = true;
		// The range is kept in masked virtual addresses, so high address bits beyond the mask do
		// not widen it.
		long vad = this.deviceConfig.virtualAddressMask & ad;
		if( vad < this.fetchLowAddr) {
			this.fetchLowAddr = vad;

		}
		if( vad > this.fetchHighAddr) {
			this.fetchHighAddr = vad;
		}
	}	
}
