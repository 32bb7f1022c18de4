/*
 * Turns the decoded trace-format messages of one trace source into an ordered stream of
 * TraceRecord values. getNextTraceRecord pulls records from next(), which runs a state machine
 * over tfMessageQueue (start-of-trace search, IPC resync, branch, branch-likely and load/store
 * resolution, idle) until a handler sets isDone. getTfMessage refills that queue from
 * PdtraceTmMsgManager on demand. Handlers pair messages through consumed flags and associated
 * links, keep per-context PC and mode in ContextManager.stateArray, and queue records in
 * traceRecordQueue, mostly in frame order. getNextTraceRecord folds runs of idle-cycle records
 * into counted summaries, and resetTraceStack clears the pairing state to force a resync.
 */
package com.selnerel.trace.dq.pdtrace;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.trace.dq.core.BigIntegerFactory;
import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.FrameRange;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceProcessor;
import com.selnerel.trace.dq.core.TraceRecord;
import com.selnerel.trace.dq.core.TraceRecordFlags;
import com.selnerel.trace.dq.instinfo.IInstructionInfo;
import com.selnerel.trace.dq.instinfo.InstructionInfoFactory;
import com.selnerel.trace.dq.model.ITraceSource;
import com.selnerel.trace.dq.pdtrace.tfm.TF1;
import com.selnerel.trace.dq.pdtrace.tfm.TF2;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TF34Message;
import com.selnerel.trace.dq.pdtrace.tfm.TF4;
import com.selnerel.trace.dq.pdtrace.tfm.TF5;
import com.selnerel.trace.dq.pdtrace.tfm.TF6;
import com.selnerel.trace.dq.pdtrace.tfm.TF8;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;
import com.selnerel.trace.dq.pdtrace.tfm.TFTimeStamp;
import com.selnerel.trace.dq.util.mem.MemoryManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class PdtraceProcessor extends TraceProcessor {
	/**
	 * The logger is keyed to the TraceProcessor class name, so messages from this subclass are
	 * filed under the base class logger.
	 */
	private static final Logger logger = Logger.getLogger(TraceProcessor.class.getName());
	
	long lastMdiFrameProcessed = 0;
	public boolean isShowIpcResyncs = false;

	FrameRange processedFrameRange = new FrameRange();
	/**
	 * Records waiting to be handed out by getNextTraceRecord. It holds the idle-cycle summary
	 * records built for a run of idle records, followed by the record that ended the run, and it
	 * is drained one entry per call before next() is asked for more.
	 */
	ArrayList<TraceRecord> activeTraceFrameBuffer = new ArrayList<TraceRecord>();
	/**
	 * Consecutive idle-cycle records swallowed by getNextTraceRecord, and the last of them; that
	 * record supplies the frame number and source message for the summary record that replaces the
	 * run.
	 */
	int idleCycleCount = 0;
	TraceRecord lastIdleCycleFrame = null;
	boolean isAbortProcessing=false;
	TraceRecord lastProcessedMdiFrame = null;
	
	/**
	 * Capture options copied from the device configuration in the constructor. They decide which
	 * message kinds the handlers search for (load/store addresses, data, PC, misses, filtered
	 * data, call/return) and which state the machine starts in.
	 */
	private boolean isTmLoadAddress;
	private boolean isTmLoadData;
	private boolean isTmStoreAddress;
	private boolean isTmStoreData;
	private boolean isTmCapturePc;
	private boolean isTmLoadStoreMiss;
	private boolean isLoadStoreAddressTpc;
	private boolean isTmFuncCallReturn;
	private boolean isTmFdt;

	/**
	 * Address of the last MSA access that was not doubleword aligned. Its low four bits are passed
	 * to the data records of the following access, and it is cleared once that second access has
	 * produced its records.
	 */
	public long misaligned_addr = 0;
	/**
	 * -1 means unset. The first TMO used for an IPC resync supplies its pending queue depth here,
	 * and resolveTd counts it down, passing over that many TF4 TD messages before it starts
	 * matching data to loads and stores.
	 */
	private int currentLoadStoreQueueDepth = -1;
	/**
	 * Set by computePc when a TPC on a performance-counter message sets the PC;
	 * createTraceRecordFor then emits a PC record for the next idle TF3 TPC message instead of an
	 * idle record, and clears the flag.
	 */
	private boolean outputPcOnNextValidFrame = false;
	
	/**
	 * Messages that precede the start-of-trace message but belong to contexts already started;
	 * filled by setTfMessageQueueStartMessage. When it is non-empty, handleStateInitSyncBranch
	 * goes straight to idle instead of syncing on the start message.
	 */
	ArrayList<TFMessage> startOfTraceMessageQueue = new ArrayList<TFMessage>();
	
	/**
	 * Shared singleton used for every opcode fetch in this class; a fetch result of -1 is treated
	 * as unreadable memory.
	 */
	static MemoryManager memoryManager = MemoryManager.getInstance();

	private boolean respectAsid = false;
	/**
	 * Lets autoConsumeFirstTpc mark at most one TPC message as consumed; neither
	 * initializeTraceProcessor nor resetTraceStack clears it, so this holds for the whole life of
	 * the processor.
	 */
	private boolean isAutoConsumed74KFirstTpc = false;
	/**
	 * Consecutive memory-read-error records handed out by getNextTraceRecord; any other record
	 * except a timestamp resets it, and once it passes memoryRetryLimit a memory-error-limit
	 * record is appended for each further error.
	 */
	private int memoryErrorCount = 0;
	/**
	 * getTfMessage throws error code 6 when a refill leaves more than this many messages queued;
	 * next() answers that code with a message-overflow record and a resetTraceStack.
	 */
	private static final int TM_FIFO_MAX = 8000;
	/**
	 * Keeps the low 32 bits and clears the low three, so (addr + 15) & this mask gives the
	 * doubleword boundary at or above addr + 8: 0x1003 + 15 = 0x1012, masked to 0x1010.
	 */
	private static final long misalignment_correction = 0x00000000fffffff8L;

	
	/**
	 * Set through setMemoryErrorResetThreshold. When true, a memory-read-error record makes
	 * getNextTraceRecord reset the trace stack instead of counting toward memoryRetryLimit.
	 */
	private boolean isContinueOnMemoryError = false;
	TFMessage lastTfmFrameProcessed = null; 

	/**
	 * Tracks which performance counter a PCV message belongs to and the previous value of that
	 * counter; tracking only starts once enablePerfCounterTracking or createMdiFramePeriodicSync
	 * turns it on.
	 */
	PerfCounterTracker perfCounterTracker = null;
	
	/**
	 * States of the matching machine run by next(). The constructor, initializeTraceProcessor and
	 * resetTraceStack start it in the sync search, except with PC capture off, where they start it
	 * in idle.
	 */
	private static final int PROC_STATE_IDLE = 0;
	private static final int PROC_STATE_SEARCH_INIT_SYNC_BRANCH = 1;
	private static final int PROC_STATE_SEARCH_IPC_RE_SYNC = 2;
	private static final int PROC_STATE_RESOLVE_BRANCH = 3;
	private static final int PROC_STATE_PROCESS_LOAD_STORE = 4;
	private static final int PROC_STATE_RESOLVE_BRANCH_LIKELY = 5;
	private int traceProcessorState = PROC_STATE_SEARCH_INIT_SYNC_BRANCH;
	
	/**
	 * Decoded messages, appended a block at a time by getTfMessage. Handlers find related messages
	 * by scanning forward from a start message's index and remove messages once they have become
	 * records, so indices shift after each removal and must be looked up again.
	 */
	private ArrayList<TFMessage> tfMessageQueue = new ArrayList<TFMessage>();
	/**
	 * Last message returned by getTfMessage; when next() catches a memory read error, this message
	 * is blamed for it, gets a memory error record and is removed.
	 */
	TFMessage potentialMemoryErrMessage = null; 

	/**
	 * Output records. next() hands out the head; addTraceRecordToQueue decides whether a record is
	 * appended or inserted by frame number.
	 */
	private ArrayList<TraceRecord> traceRecordQueue = new ArrayList<TraceRecord>();
	
	/**
	 * Sub-state of handleStateSearchIpcResync: find a TMO, then a TPC, then stop.
	 */
	private enum SEARCH_IPC_RESYNC { TMO, TPC, DONE };
	SEARCH_IPC_RESYNC searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
	
	/**
	 * Sub-state of handleStateProcessLoadStore: find the load address, the store address or the
	 * data, then stop; the TLA and TSA steps either finish or move on to TD.
	 */
	private enum PROCESS_LOAD_STORE { TLA, TSA, TD, DONE };
	PROCESS_LOAD_STORE processorLoadStoreState = PROCESS_LOAD_STORE.DONE;

	PdtraceTmMsgManager tmMessageManager =null;
	
	int coreNumber = -1;
	/**
	 * Cursor used only when getTfMessage is called with -1. next() sets it to 0 at each call, and
	 * handlers reset it after removals, so the idle state rescans from the queue head.
	 */
	private int tfMessageQueueIndex=0;
    /**
     * With a dual-issue, cycle-accurate CPU this starts at 0 and flips between 0 and 1 for each PC
     * record; otherwise it stays -1. createMdiFrameIdle puts it back to 0.
     */
    private int slotNumber = (MipsDequeEngine.deviceConfiguration.isDualIssuePipelineCpu && MipsDequeEngine.deviceConfiguration.cycleAccurateTrace) ? 0 : -1;
    /**
     * Incremented for each memory error record appended and decremented when getNextTraceRecord
     * hands one out; while it is positive, createTraceRecordFor makes no records.
     */
    private int traceRecordQueueMemoryReadErrorCount = 0;
	/**
	 * Aligned address saved by a misaligned MSA access, used in place of the address of the next
	 * data record and then cleared; 0 means none is pending.
	 */
	private long oldAddr =0 ;
	/**
	 * Set each time next() runs the idle state; enablePerfCounterTracking does nothing until it is
	 * true. initializeTraceProcessor clears it.
	 */
	private boolean haveStartOfTrace;
	/**
	 * With miss tracing on and a TCB revision below 6, handleStateProcessLoadStore looks for a TLA
	 * or TSA message for each load or store even without address capture.
	 */
	private boolean isTmLoadStoreMissHasAddr;
	/**
	 * Number of context slots given to ContextManager.init and scanned by getMemoryFetchedRange.
	 */
	public static final int MAX_TC = 15;


	/**
	 * Reads engine-wide configuration. Any exception is logged and swallowed, so construction
	 * never fails, but the fields set after the failing step keep their defaults.
	 */
	public PdtraceProcessor(ITraceSource traceSource){
		try {
			
			respectAsid = MipsDequeEngine.respectAsidMmid;
			deviceConfig = MipsDequeEngine.deviceConfiguration;
			
			tmMessageManager = new PdtraceTmMsgManager(deviceConfig, traceSource);
			coreNumber = (int)deviceConfig.srcId;
	
			isTmLoadAddress = MipsDequeEngine.deviceConfiguration.traceCapturedLoadAddress;
			isTmLoadData = MipsDequeEngine.deviceConfiguration.traceCapturedLoadData;
			isTmStoreAddress = MipsDequeEngine.deviceConfiguration.traceCapturedStoreAddress;
			isTmStoreData = MipsDequeEngine.deviceConfiguration.traceCapturedStoreData;
			isTmCapturePc = MipsDequeEngine.deviceConfiguration.traceCapturedPC;
			isTmLoadStoreMiss = MipsDequeEngine.deviceConfiguration.traceLoadStoreMisses;
			isTmFuncCallReturn = MipsDequeEngine.deviceConfiguration.isTmFuncCallReturn;
			isTmFdt = MipsDequeEngine.deviceConfiguration.isFilteredDataTrace;
			
			isLoadStoreAddressTpc = (  isTmLoadStoreMiss && !isTmCapturePc && !isTmLoadData  && !isTmStoreData  )  ;
			
			isTmLoadStoreMissHasAddr = (  isTmLoadStoreMiss &&  (MipsDequeEngine.deviceConfiguration.tcbRev < 6 )) ;

			// Context state must exist before any handler runs, since every handler indexes
			// ContextManager.stateArray by a message's contextId.
			ContextManager.init(deviceConfig, MAX_TC);
			ArrayList<String> enabledCounterNums = MipsDequeEngine.deviceConfiguration.getEnabledPMCounterList();
			perfCounterTracker = new PerfCounterTracker(enabledCounterNums);
			
			// Without PC capture there is no TMO/TPC pair to sync on, so matching starts in idle.
			if (!isTmCapturePc )
				traceProcessorState = PROC_STATE_IDLE;
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, ex.toString(), ex);
		}
	}
	
	@Override
	public void setMemoryErrorResetThreshold(boolean cont) {
		isContinueOnMemoryError = cont;
	}
	
	@Override
	public TraceRecord getNextTraceRecord() throws DQException {
		
		if (!activeTraceFrameBuffer.isEmpty()) {
			TraceRecord returnFrame = activeTraceFrameBuffer.get(0);
			activeTraceFrameBuffer.remove(0);
			return returnFrame;
		}

		TraceRecord traceRecord =  null;
		
		while (true) {
			traceRecord = next();
			if (traceRecord == null)
				break;
			
			// An overflow sets the sync search as the state for the next run of the machine, which
			// restarts matching from a fresh sync point.
			if (traceRecord.recordType == TraceRecord.TRACETYPE_OVERFLOW)
				traceProcessorState = PROC_STATE_SEARCH_INIT_SYNC_BRANCH;
			
			// No-instruction-executed records are dropped here and never reach the caller.
			if (traceRecord.recordType == TraceRecord.TRACETYPE_NO_INSTR_EXE)
				continue;
				
			if (traceRecord.recordType != TraceRecord.TRACETYPE_IDLE_CYCLES ) 
				break;
			
			idleCycleCount++;
			lastIdleCycleFrame = traceRecord;
		}
		
		// End of the stream: next() has nothing more and no idle run is waiting to be summarised.
		if (traceRecord == null && idleCycleCount == 0) {
			return null;
		}
		
		// A memory error record leaves the pending-error count. With continue-on-error the trace
		// stack is reset; otherwise consecutive errors are counted and, past memoryRetryLimit, a
		// limit record is queued after this one.
		if (traceRecord != null && traceRecord.recordType == TraceRecord.TRACETYPE_MEM_READ_ERROR) {
			traceRecordQueueMemoryReadErrorCount--;
			if (isContinueOnMemoryError) {
				resetTraceStack();
			}
			else {
				memoryErrorCount++;
				if (memoryErrorCount > MipsDequeEngine.memoryRetryLimit) {
					appendMdiFrameMemoryErrorLimit(traceRecord.framenum );
				}
			}
		}
		else if (traceRecord != null && traceRecord.recordType != TraceRecord.TRACETYPE_TS){
			memoryErrorCount = 0;
		}
			
		
		// Builds the summary for the idle run. On a dual-issue, cycle-accurate CPU, an odd count
		// first yields a record of type 32 for one cycle, and the rest is halved. Five idle
		// records give a type 32 record with 1 and a type 19 record with 2; a single idle record
		// gives only the type 32 record. Elsewhere, n idle records give one type 19 record with n.
		if (idleCycleCount > 0) {
			
			if (MipsDequeEngine.deviceConfiguration.isDualIssuePipelineCpu && MipsDequeEngine.deviceConfiguration.cycleAccurateTrace) {
				if (idleCycleCount == 1) {
					activeTraceFrameBuffer.add(new TraceRecord (deviceConfig, lastIdleCycleFrame, 32, lastIdleCycleFrame.framenum, new TraceRecordFlags(), 0L, BigInteger.ONE ));
					
					idleCycleCount= 0;
					lastIdleCycleFrame = null;
				}
				else {
					if (idleCycleCount % 2 == 0) {
						idleCycleCount = idleCycleCount / 2; // we ignor the slot number, it does not matter when ther are no instructions
					}
					else if (idleCycleCount % 2 != 0) {
						activeTraceFrameBuffer.add(new TraceRecord (deviceConfig, lastIdleCycleFrame, 32, lastIdleCycleFrame.framenum, new TraceRecordFlags(), 0L, BigInteger.ONE ));
						idleCycleCount-- ;
						idleCycleCount = idleCycleCount / 2; // we ignor the slot number, it does not matter when ther are no instructions
					}
				}
			}
			
			if (idleCycleCount > 0)
				activeTraceFrameBuffer.add(new TraceRecord (deviceConfig, lastIdleCycleFrame, 19, lastIdleCycleFrame.framenum, new TraceRecordFlags(), 0L, BigInteger.valueOf((long)idleCycleCount) ));

			idleCycleCount= 0;
			lastIdleCycleFrame = null;			
		}
	
		// The record that ended the idle run is queued after its summary, so the order matches the
		// input.
		if (traceRecord != null)
			activeTraceFrameBuffer.add(traceRecord);
		
		// The buffer cannot be empty here: either a summary or the ending record has just been
		// added.
		TraceRecord returnframe =  activeTraceFrameBuffer.get(0);
		activeTraceFrameBuffer.remove(0);
		return returnframe;

	}

	
	
	@Override
	public void initializeTraceProcessor()
	{
		traceProcessorState = PROC_STATE_SEARCH_INIT_SYNC_BRANCH;
		haveStartOfTrace = false;
		
		if (!isTmCapturePc )
			traceProcessorState = PROC_STATE_IDLE;
		
		traceRecordQueue.clear();
		tfMessageQueue.clear();
		tfMessageQueueIndex=0;
		
		ContextManager.initAllTcStates();
		idleCycleCount = 0;
		lastIdleCycleFrame = null;		
		activeTraceFrameBuffer.clear();
		processedFrameRange = null;
		currentLoadStoreQueueDepth = -1;
	}


/**
 * Returns the next message after startTfm with the same contextId. The loop ends only by returning
 * or by getTfMessage throwing when no messages are left. If startTfm is no longer queued, indexOf
 * gives -1 and the scan starts at the head.
 */
private TFMessage getNextAvailTfMessageByTc(TFMessage startTfm) throws DQException { 
    int fetchIndex = tfMessageQueue.indexOf(startTfm)+1;
	
    for (;;fetchIndex++) {
    	TFMessage tfm = getTfMessage(fetchIndex);
		if (tfm.contextId == startTfm.contextId)
		   return tfm;
    }
    
}

@Nonnull
protected TF3 getNextAvailTfMessageTmo(TFMessage startTfm) throws DQException { 
    int fetchIndex = tfMessageQueue.indexOf(startTfm);
    TFMessage tfm=null;
    for (;;fetchIndex++) {		
    	tfm = getTfMessage(fetchIndex);
		if (tfm instanceof TF3) {
			TF3 tf3 = (TF3)tfm;
			if (!isTmCapturePc &&!tf3.isPcvConsumed && tf3.isPcvFrame && tf3.isTd() && tf3.tEnd == 0 ) {
		    	createMdiFramePcvValue(tf3);
		    	tf3.isPcvConsumed = true;
			}
			if ( tf3.isTmoas && !tf3.isTmoConsumed) {
				tf3.isTmoConsumed = true;
		   		return tf3;
			}
			tf3.isTpcConsumed = true;
		}
    }
}

 /**
  * Scans from startTfm itself for the first TF3 with an unconsumed TPC and marks it consumed.
  * Along the way it emits PCV records when PC capture is off and, when TMO mode frames are shown,
  * mode records for TMOs that change the mode. Any exception, including running out of messages,
  * returns null, which callers treat as no PC available.
  */
 private TF3 getNextAvailTfMessageTpc(TFMessage startTfm)  {
	 try {
		int fetchIndex = tfMessageQueue.indexOf(startTfm);
		int tpcThreshold = 0;

		for (;;fetchIndex++) {
			TFMessage tfm = getTfMessage(fetchIndex);
			if (tfm instanceof TF3) {
				TF3 tf3 = (TF3)tfm;
				if (!isTmCapturePc &&!tf3.isPcvConsumed && tf3.isPcvFrame && tf3.isTd() && tf3.tEnd == 0) {
			    	createMdiFramePcvValue(tf3);
			    	tf3.isPcvConsumed = true;
				}
				if (fetchIndex >= tpcThreshold && tf3.isTPC && !tf3.isTpcConsumed ) {
					tf3.isTpcConsumed = true;
					return tf3;
				}
				
				if ( CmdLineArgs.isShowTmoModeFrame &&  tf3.isTmoas) {
					if (isModeChanged(tf3.tmoas.getContextId(), tf3)) {
						tf3.isTmoConsumed = true;
						tf3.associatedTmo = tf3;
						createMdiFrameModeInfo(tfm, startTfm.frameNumMajor);
					}
				}
			}
		}
	 }
	 catch (Exception ex) {
			 return null;
	 }
}

/**
 * Looks at no more than ten messages, starting with startTfm, for a TF3 CID message. Consumed CIDs
 * are not skipped and the one found is not marked; callers do that. Returns null when none is
 * found or on any exception.
 */
private TF3 getNextAvailTfMessageCid(TFMessage startTfm) {
	try {
		int fetchIndex = tfMessageQueue.indexOf(startTfm);

		int lookAheadLimit = 10;
		while(lookAheadLimit-- > 0) {
			TFMessage tfm = getTfMessage(fetchIndex);
			if (tfm instanceof TF3) {
				TF3 tf3 = (TF3)tfm;
				if (tf3.isCid ) 
					return tf3;
			}
			fetchIndex++;
		}
	
		return null;
	}
	catch (Exception ex) {
		return null;
	}
	
}

@Nonnull
protected TF34Message getNextAvailTfMessageTla(TFMessage startTfm) throws DQException { 
      int fetchIndex = tfMessageQueue.indexOf(startTfm);
      
	  for (;;fetchIndex++) {
        TFMessage tfm = getTfMessage(fetchIndex);
		if (tfm instanceof TF34Message) {
		   TF34Message tf34 = (TF34Message )tfm;
		   if (tf34.isTla() && !tf34.isTlaConsumed) {
			   tf34.isTlaConsumed = true;
			   return tf34;
		   }
		}
      }
}

@Nonnull
protected TF34Message getNextAvailTfMessageTsa(TFMessage startTfm) throws DQException { 
      int fetchIndex = tfMessageQueue.indexOf(startTfm);
      
	  for (;;fetchIndex++) {
        TFMessage tfm = getTfMessage(fetchIndex);
		if (tfm instanceof TF34Message) {
		   TF34Message tf34 = (TF34Message )tfm;
		   if (tf34.isTsa() && !tf34.isTsaConsumed ) {
			   tf34.isTsaConsumed = true;
			   return tf34;
		   }
		}
      }
}

@Nonnull
protected TFMessage getTfMessage(int i) throws DQException {

	final int index;
	final boolean getNextMessage = (i == -1) ;
	if (getNextMessage){
		index=tfMessageQueueIndex;
		tfMessageQueueIndex++;
	}
	else{
		index =i;
	}

    TFMessage returnTfm = null;
    int qSize = tfMessageQueue.size();

	if (index >= qSize) {
		tfMessageQueue.addAll(tmMessageManager.getNextTFMessageBlock());
		qSize = tfMessageQueue.size();
		if (qSize > TM_FIFO_MAX)
		   throw new DQException(6, null);
	}
	if ((index >= qSize) || (index < 0)) {
		throw new DQException(1, null);
	}

	returnTfm = tfMessageQueue.get(index);
	potentialMemoryErrMessage = returnTfm;
	if (returnTfm instanceof TF3) {
		TF3 chkfor = (TF3)returnTfm;
		if (chkfor.isTPC || !chkfor.isPcvFrame) {
			enablePerfCounterTracking(chkfor);
		}
	}

	return returnTfm;
}

/**
 * Links a data message to the load/store it completes and marks it consumed so it is not processed
 * on its own; getDataValue reads associatedTd0 as the low data.
 */
protected void linkTd0(TF34Message td, TFMessage pc) {
	td.isTdConsumed = true; 
	td.associatedPc = pc;
	pc.associatedTd0 = td;
}
/**
 * Links a second data message; getDataValue shifts its value left by 64 bits above the
 * associatedTd0 data.
 */
private void linkTd1(TF34Message td, TFMessage pc) {
	td.isTdConsumed = true; // don't process separately
	td.associatedPc = pc;
	pc.associatedTd1 = td;
}

/**
 * Walks forward from startTfm, collecting load/store messages that expect data in ilsStack, and
 * pairs TD messages with them. It returns true when the queue runs out after at least one pairing,
 * or, from TCB revision 6, when a TD with tEnd set completes the oldest entry. It returns false on
 * overflow, a TF6 with tcbCode 15, a PI kill or a DQException while handling a 128-bit TD. If the
 * queue runs out with nothing paired, startTfm is removed and the error is rethrown.
 */
private boolean resolveTd(TFMessage startTfm, TFMessage referenceAddressFrame)  throws DQException 
{
	ArrayList<TFMessage> ilsStack = new ArrayList<TFMessage>();
    int fetchIndex = tfMessageQueue.indexOf(startTfm);
    TFMessage tfm = null;
	int resolvedCounter = 0;
    TF3 pendingTf3Td64 = null;
    TF4 t4 = null;
    TF3 t3 = null;
	long currentPc = 0;
	boolean getNextTpcAddr = false;
    int tdCount = 0;

	while (true) {
		try {
			tfm = getTfMessage(fetchIndex);
		}
		catch (DQException ex) {
			if (resolvedCounter > 0)
				return true;		
			tfMessageQueue.remove(startTfm);
			throw new DQException(ex.getErrCode(), null);
		}
		if (tfm == null)
			throw new DQException(-1, null);
	
		// On overflow, each pending load/store gets a TF4 placeholder holding zero as its
		// associatedTd0 and is flagged overflow, so later data lookup still finds a value.
		if (tfm instanceof TF5) { //overflow
			for(TFMessage tmesg : ilsStack){
				TF4 tf4 = new TF4(deviceConfig, tfm.frameNumMajor, BigInteger.ZERO);
				linkTd0(tf4, tmesg);
				tmesg.overflow = true;
			}

			lastTfmFrameProcessed = tfm;
			return false;
		}
			
		if (tfm instanceof TF6) { 
			lastTfmFrameProcessed = tfm;
			
			TF6 t6 = (TF6)tfm;
			// Same treatment as overflow, but the placeholders hold -1.
			if (t6.tcbCode == 15 )
			{
				for(TFMessage tmesg : ilsStack){
					TF4 tf4 = new TF4(deviceConfig, tmesg.frameNumMajor, BigInteger.ZERO.subtract(BigInteger.ONE));
					linkTd0(tf4, tmesg);
					tmesg.overflow = true;
				}
				return false;
			}
		}
			
		if (tfm  instanceof TF3) {
			TF3 tf3 = (TF3)tfm;
			
			// A PI kill drops the load/store at the kill's dataOrder from both the stack and the
			// queue, advances the PC by 4, emits a PC record for the dropped message and
			// reinitialises the context.
			if(tf3.tmoas != null && tf3.tmoas.isPiKill()){
				if(!ilsStack.isEmpty() && tf3.dataOrder < ilsStack.size()){
					TFMessage tfIls = ilsStack.remove(tf3.dataOrder);
					tfMessageQueue.remove(tfIls);
					setCurrentPcVal(tfm, ContextManager.stateArray[tfm.contextId].currentPc + 4 , false);
					TraceRecord tr = ceateMdiFramePc(tfIls);
					addTraceRecordToQueue(tr);
					ContextInfo tcInfo = ContextManager.stateArray[tfm.contextId];
					tcInfo.init();
					return false;
				}
			}
			
			if (tf3.isTd() && !tf3.isTdConsumed){
				// From TCB revision 6, TDs attach to the oldest pending load/store: the first TD
				// becomes associatedTd0, the second associatedTd1, and a TD with tEnd set ends the
				// search.
				if (MipsDequeEngine.deviceConfiguration.tcbRev >= 6){

					if(!ilsStack.isEmpty()){
						TFMessage tfIls = ilsStack.get(0);
						if(tdCount==0){
							linkTd0(tf3, tfIls);
						}
						else if (tdCount ==1){
							linkTd1(tf3, tfIls);
						}
						tdCount++;
						if(tf3.tEnd != 0){
							ilsStack.remove(0);
							return true;
						}
					}
				}else if (pendingTf3Td64 == null && tf3.isPcvFrame == false)
					pendingTf3Td64 = tf3;
			}
			// A TMO starts the context, and currentPc is not refreshed from the context until a
			// TPC has been seen.
			if (tf3.isTmoas) {
				ContextManager.stateArray[tfm.contextId].traceStarted = true;
				getNextTpcAddr = true;
			}
            if (getNextTpcAddr  && tf3.isTPC)
				getNextTpcAddr = false;				
		}
		
		// A load or store joins the stack only when its kind of data is captured, so dataOrder
		// values count only those messages.
		if ((isLoadCycle(tfm) && (isTmLoadData || isTmFdt)) || (isStoreCycle(tfm) && (isTmStoreData || isTmFdt))){
			ilsStack.add(tfm);
		}
		
		// Data is paired only once the context has started; the first message of a context that
		// has not started just marks it started.
		if (ContextManager.stateArray[tfm.contextId].traceStarted) { // if trace has synced on correct execution mode
			if (!getNextTpcAddr) {
				currentPc = ContextManager.stateArray[tfm.contextId].currentPc;
			}
			if (tfm instanceof TF4){
				TF4 tf4 = (TF4)tfm;
				if (tf4.isTd() && !tf4.isTdConsumed) {
					if (pendingTf3Td64 != null) {
						tf4.associated64BitFirstTd = pendingTf3Td64;
						pendingTf3Td64 = null;
					}
					
	  	  	        int doVal = tf4.dataOrder; 
					// Skips TDs for loads/stores pending at the resync point: with a depth of 2,
					// the next two TF4 TDs are passed over and the third can be paired.
					if (currentLoadStoreQueueDepth > 0) {  // are we async processing TLA/TSA?
						currentLoadStoreQueueDepth--;

						fetchIndex++;
						continue;
					}

					// TDs at or before the reference message's frame are ignored; pairing looks
					// only forward from the load/store being processed.
					if (tf4.frameNumMajor <= referenceAddressFrame.frameNumMajor) {  // look forward only
						fetchIndex++;
						continue;
					}

					// dataOrder indexes the stack of pending loads/stores: with two pending and
					// dataOrder 1, the second is chosen. Removing it shifts the later entries down
					// by one.
					if (ilsStack.size() > doVal) {

						TFMessage tfIls = ilsStack.get(doVal);
						if (tfIls.associatedTd0 != null) { //TD Resolved 
							fetchIndex++;
							continue;
						}
						
						linkTd0(tf4, tfIls);
						
						ilsStack.remove(doVal);
						resolvedCounter++;
							
						try {
							// With PC capture, a 128-bit TD whose next instruction is not MSA gets
							// a virtual TF3/TF4 pair holding -1 data. The pair is linked to the
							// message after the load/store, inserted just after that message, and
							// skipped by advancing the index.
							if (isTmCapturePc && !isMsaOpcodeAtAddress(tfIls.contextId, (currentPc + 4)) ) { 
								if (tf4.upr128){
									int currentMessageIndex = tfMessageQueue.indexOf(tfIls);	
									TFMessage messageWithMissingData = getTfMessage(currentMessageIndex+1);		
									t3 = new TF3 (deviceConfig, messageWithMissingData.frameNumMajor+1, BigInteger.valueOf(-1));
									t3.ad = -1;
									t3.dataOrder = tf4.dataOrder; 
									t3.tType = tf4.tType; 
									t3.isTdConsumed = false;
									t3.isPcvFrame = false;
									t3.insComp = 0; 
									t3.upr128 = true;
									t3.tEnd = 0;
									t3.virtual = true;
									t4 = new TF4 (deviceConfig, messageWithMissingData.frameNumMajor+2, BigInteger.ZERO.subtract(BigInteger.ONE));
									t4.ad = -1;
									t4.tEnd = 1;
									t4.tType = tf4.tType; 
									t4.upr128 = true;
									t4.dataOrder = tf4.dataOrder; 
									t4.insComp = 0; 
									t4.associated64BitFirstTd = t3;
									t4.virtual = true;

									linkTd0(t4, messageWithMissingData);
									tfMessageQueue.add(currentMessageIndex+2, t3);
									tfMessageQueue.add(currentMessageIndex+3, t4);
									
									fetchIndex+=2;
									if (ilsStack.size() > doVal){
										ilsStack.remove(doVal);
									}
								}
							}
						} catch (DQException ex) {
								ex.printStackTrace();
								return false;
						}
					}
				}
			}
			fetchIndex++;
		}else{
			ContextManager.stateArray[tfm.contextId].traceStarted = true;
			fetchIndex++;
		}
	}
}

/**
 * Inserts after the last record whose frame number is not greater, so records with equal frames
 * keep their arrival order. With frames [3, 5, 5, 8], a new 5 goes in at index 3, before the 8.
 * Returns the index used.
 */
protected int insertItemInFrameOrder(TraceRecord tr) {
	
    int index=0;
    int qSize = traceRecordQueue.size();
    
    if (qSize > 0) {
		  for(; (index < qSize) && (tr.framenum >= traceRecordQueue.get(index).framenum) ; index++  );
		  
		  traceRecordQueue.add(index, tr);
		  return index;
    }

    traceRecordQueue.add(tr);
    return traceRecordQueue.size()-1;
}


public void createTraceRecordFor(TFMessage tfm) throws DQException
{
	if (traceRecordQueueMemoryReadErrorCount > 0 ) { 
		return;
    }
	
	TraceRecord tr = null;
	
	if (tfm.isIdleCycle){
		if (!isTmCapturePc && outputPcOnNextValidFrame) {
			outputPcOnNextValidFrame = false;
			
			if ( tfm  instanceof TF3) {
				TF3 tf3 = (TF3)tfm;
				if (tf3.isTPC){
					tr = ceateMdiFramePc(tfm); 
				}
			}
		}
		if (tr == null) {
			if (MipsDequeEngine.deviceConfiguration.cycleAccurateTrace ) {
				tr = createMdiFrameIdle(tfm);
			}
			else
				tr = createMdiFrameNoInstrExecuted(tfm);
		}
	} else if (tfm.insComp == 0)
		tr = createMdiFrameNoInstrExecuted(tfm);
	else {
		tr = ceateMdiFramePc(tfm); 
		
	}
 
	
	
	if (tr != null)
		addTraceRecordToQueue(tr);

	
	// A delay slot that may have been killed also gets a branch-likely-interrupted record at the
	// current PC plus 4.
	if (tfm.isBranchLikleyMaybeKilled) {
		long currentPc = ContextManager.stateArray[tfm.contextId].currentPc;
			TraceRecord tmp = new TraceRecord(deviceConfig, tfm, TraceRecord.TRACETYPE_BL_INTERRUPTED, tfm.frameNumMajor, new TraceRecordFlags(tfm), currentPc + 4L, BigInteger.ZERO, 0  );
			
			addTraceRecordToQueue(tmp);
	}
}

/**
 * Finds a branch destination for TF2, TF3, TF4 and TF8 messages. If both TMO and TPC are already
 * linked, the TPC's pc is used. Otherwise the instruction at the current PC is decoded; if that is
 * not a branch, the last recorded previous instruction is tried, then the address one instruction
 * back (0x1000 with a 4-byte instruction gives 0x0FFC). The destination is set only for a branch
 * whose target can be known, masked to the virtual address width.
 */
protected void calculateBranchDestAddr(TFMessage tfm) throws DQException {
	ContextInfo context = ContextManager.stateArray[tfm.contextId];

	if(tfm instanceof TF2 || tfm instanceof TF3 || tfm instanceof TF4 || tfm instanceof TF8){	
		if(tfm.associatedTpc!=null && tfm.associatedTmo!=null){
			tfm.branchDestinationAddress = tfm.associatedTpc.pc;
			return;
		}
		IInstructionInfo instInfo = getInstructionInfoAtAddress(tfm.contextId, context.currentPc); 
		int instSize = 4;
		
		if (!instInfo.isBranchInstruction() && context.stackPtrPrev != -1) {
			instSize = instInfo.getInstructionLength();
			instInfo = getInstructionInfoAtAddress(tfm.contextId, context.pastInstStack2[context.stackPtrPrev].pcAddr);
		}
		
		if (!instInfo.isBranchInstruction() && context.currentPc != 0) {
			instInfo = getInstructionInfoAtAddress(tfm.contextId, context.currentPc - instSize);
		}
			
		if(instInfo.isBranchInstruction() && instInfo.isTargetAddressKnowable()) {
			tfm.branchDestinationAddress = MipsDequeEngine.deviceConfiguration.virtualAddressMask & instInfo.getBranchTargetAddress();
		}
	}
}

/**
 * Moves the context PC for one message and returns false when it cannot be derived. Without PC
 * capture, a known branch destination is used, or the address of the next unconsumed TPC. With PC
 * capture, a message whose PC is already computed is left alone; otherwise the PC becomes the
 * branch destination or steps forward from the current PC.
 */
protected boolean computePc(TFMessage tfm) throws DQException {

	if (!isTmCapturePc) {
		if (tfm.isBranchDestination && tfm.branchDestinationAddress != -1) {
			setCurrentPcVal(tfm, tfm.branchDestinationAddress , false); 
			return true;
			
		}else if( tfm.isBranchDestination || tfm.isInst || tfm.isFusedInstr) {
			// With load or store data captured and no PC capture, the TPC search is not attempted
			// and the PC stays unknown.
			if (isTmLoadData || isTmStoreData)
				return false;
			
			TF3 associatedTf3 = getNextAvailTfMessageTpc(tfm);
			if (associatedTf3 == null)
				return false;
			
			long newPc = associatedTf3.ad;
			associatedTf3.isTpcConsumed = true;
			tfm.associatedTpc=associatedTf3;
			
			
			setCurrentPcVal(tfm, newPc, false);
			
			
			// After a TPC, PCV frames up to the next instruction or TPC are turned into counter
			// records at once. If the queue runs out, the result is false even though the PC has
			// already been set.
			if (!isTmCapturePc) {
				if (MipsDequeEngine.deviceConfiguration.traceContainsPerformanceCounterData) {
					try {
						int fetchIndex = tfMessageQueue.indexOf(associatedTf3)+1;
				    	TFMessage nextTfm = getTfMessage(fetchIndex);
				    	while (nextTfm instanceof TF3) {
				    		TF3 tf3 = (TF3)nextTfm;
				    		if ( tf3.isPcvFrame && tf3.isTd() && tf3.tEnd == 0 && !tf3.isPcvConsumed ) {
						    	createMdiFramePcvValue(tf3);
						    	tf3.isPcvConsumed = true;
				    		} else if (tf3.isInst || tf3.isTPC) {
				    			return true;
				    		}
					    	fetchIndex++;
					    	nextTfm = getTfMessage(fetchIndex);
				    	}
					}
					catch (Exception ex) {
						 return false;
					}
				}
			}
			
		} else {
			// Messages that are neither instructions nor branch destinations move the PC only for
			// performance-counter TPCs; the PC record then comes from the next idle TPC message.
			if (!MipsDequeEngine.deviceConfiguration.isTracePerfCounterOnIPC
					|| !MipsDequeEngine.deviceConfiguration.traceContainsPerformanceCounterData)
				return false;
			
			// a TPC carried on a performance counter message sets the PC for the next valid frame
			if (tfm instanceof TF3) {
				TF3 tf3Test = (TF3)tfm;
				if (tf3Test.isTPC && !tf3Test.isTpcConsumed) {
					setCurrentPcVal(tfm, ((TF34Message)tfm).ad, false);
					outputPcOnNextValidFrame = true;
					createTraceRecordFor(tf3Test);
				}
			}
		}
		
		
	} else if (!tfm.pcComputed) {

		 ContextInfo context = ContextManager.stateArray[tfm.contextId];

		 if(tfm.isBranchDestination && tfm.isInst ) {

			setCurrentPcVal(tfm, tfm.branchDestinationAddress , false);
		 } else if (tfm.isInst) {
			// The step is 4 bytes. In cpuMode 1 it is the decoded instruction length, and a delay
			// slot doubles it, except that a 4-byte instruction clears the delay-slot flag. For
			// example, a 2-byte branch with a delay slot gives 4. In other modes, a flag set by
			// the branch-likely handler gives 8.
			long currentPc = context.currentPc;
			
			int delta = 4;

			TF34Message mode = context.lastMode;
			if (mode != null && mode.tmoas.getCpuMode()==1 ) {
				delta = 2; 
				IInstructionInfo instInfo = getInstructionInfoAtAddress(tfm.contextId, currentPc);
				
				if (instInfo.hasBranchDelaySlot()) {
					tfm.isAddDelaySlot = true;
			    }
		    
				delta = instInfo.getInstructionLength();
				
				if (delta == 4) {
			 		tfm.isAddDelaySlot = false; 
				}
			}
		
			
			if (tfm.isAddDelaySlot) {
				delta *= 2; 
			}

			setCurrentPcVal(tfm, currentPc + delta, false);			 
		 }
	}	
	
	return true;	
}

/**
 * Also stores whether the step came from a fused instruction, which processAssociatedTmoTpc reads
 * to pick the base for a relative TPC, and marks the message so computePc does not step it again.
 */
protected void setCurrentPcVal(TFMessage tfm,long pc, boolean isFusedBased) throws DQException {
	ContextManager.stateArray[tfm.contextId].setPCValue(pc);
	ContextManager.stateArray[tfm.contextId].lastOperationWasFused = isFusedBased;
	
	tfm.pcComputed = true;
}

/**
 * getMdiLoadStoreType picks record types from these tables by data-cycle size. A null instruction
 * info selects index 0, and a linked second data message selects index 9.
 */
private static int[] loadTypesBySize = {3,6,8,-1,10,-1,-1,-1,12, 41};
private static int[] storeTypesBySize = {4,7,9,-1,11,-1,-1,-1,13, 42};
    
protected static int getMdiLoadStoreType( IInstructionInfo instInfo, TFMessage tfm){
	if (tfm.associatedTd1 != null)
    	return tfm.isStore ? storeTypesBySize[9] : loadTypesBySize[9];
	
	int indx =  (instInfo == null ? 0 :  instInfo.getDataCycleSize());
	return tfm.isStore ? storeTypesBySize[indx] : loadTypesBySize[indx];
}

/**
 * Counts TPCs seen after the first PCV when counters are traced on IPC with MT ASE; tracking
 * starts at the second such TPC.
 */
int pcvTpcInitCount = 0;

/**
 * Turns counter tracking on once the start of trace has been reached. This happens at once without
 * MT ASE or when counters start in order. Otherwise it happens at the first TPC later than the
 * first PCV, or at the second such TPC when counters are traced on IPC with MT ASE.
 */
private void enablePerfCounterTracking(TF3 tpcTf3) {
   if (haveStartOfTrace && !perfCounterTracker.isTrackingEnabled) {
		if (haveStartOfTrace && !MipsDequeEngine.deviceConfiguration.isMtAse) {
			perfCounterTracker.isTrackingEnabled = true;
		}
		
	   
	   if (! perfCounterTracker.isTrackingEnabled && MipsDequeEngine.deviceConfiguration.perfCountersStartInOrder) {
		   perfCounterTracker.isTrackingEnabled = true;
	   }
	   
	   if ( (perfCounterTracker.initialPcvFound!= null) && !perfCounterTracker.isTrackingEnabled) {
		   if (tpcTf3.frameNumMajor > perfCounterTracker.initialPcvFound.frameNumMajor) {
		   		if (MipsDequeEngine.deviceConfiguration.isTracePerfCounterOnIPC && MipsDequeEngine.deviceConfiguration.isMtAse) {
		   			pcvTpcInitCount++;
		   			if (pcvTpcInitCount>= 2)
		   				perfCounterTracker.isTrackingEnabled = true;						
				}
		   		else
		   			perfCounterTracker.isTrackingEnabled = true;
		   }
   	   }
   }
}

/**
 * Static, so the count is shared by all instances; testPcForBranchLikley increments it for each
 * branch-likely opcode it matches.
 */
public static int branchLikelyCount = 0;

/**
 * Results of the sync and resync handlers: STATE_RETURN_NULL makes next() return null; the other
 * values let next() test isDone again and dispatch the next state.
 */
private static final int STATE_BREAK = 1;
private static final int STATE_CONTINUE = 0;
private static final int STATE_RETURN_NULL = -1;

/**
 * Debug dump to standard output of up to ten records on each side of index, with an arrow at
 * target.
 */
public void dumpQ(int index, TraceRecord target, String action) {
	
	System.out.println();
	System.out.println("Trace Record Queue (" + action + ")");

	int start = index - 10 < 0 ? 0 : index - 10;
	int end = index + 10 > traceRecordQueue.size() ? traceRecordQueue.size() : index + 10;
	for (int n = start; n < end; n++ ) {
		TraceRecord tr = traceRecordQueue.get(n);
		System.out.print(String.format("%1$03d   ", n));
		if (tr == target)
			System.out.print("==>");
		else
			System.out.print("   ");
			
		System.out.print(" ");
		System.out.println(tr.toString());
	}
	System.out.println();
	
}

/**
 * With PC capture, instruction-complete records are appended in the order they are made; every
 * other record is placed by frame number among those already queued.
 */
protected void addTraceRecordToQueue(TraceRecord tr) {
	if (isTmCapturePc && tr.isInsComp)
		traceRecordQueue.add(tr);
	else {
		insertItemInFrameOrder(tr);
	}
}

protected void createMdiFrameLoadStoreAddr(TFMessage tfm, int type, long addr) {
	TraceRecord tfMdi = new TraceRecord(deviceConfig, tfm, type, tfm.frameNumMajor, new TraceRecordFlags(tfm), addr, BigInteger.ZERO);
	
	checkLsmIndicator(tfm, tfMdi);
	addTraceRecordToQueue(tfMdi);
}

/**
 * Sets the miss flag on every record when miss tracing is the only capture, with no load/store
 * address/data and no PC. Otherwise the message's coherent-cache-miss bit is used: without PC
 * capture it alone decides, and with PC capture useCmBitForLSMCacheMiss must also be set.
 */
protected void checkLsmIndicator(TFMessage tfm, TraceRecord tfMdi) {
	if (MipsDequeEngine.deviceConfiguration.traceLoadStoreMisses && 
		 ( !MipsDequeEngine.deviceConfiguration.traceCapturedLoadStoreAddressData &&
		   !MipsDequeEngine.deviceConfiguration.traceCapturedPC)
	   ) {
		tfMdi.setisLSM();
	}
	else {
		
		if (!isTmCapturePc || 
				MipsDequeEngine.deviceConfiguration.useCmBitForLSMCacheMiss && tfm.isCoherentCacheMiss) {
			if (tfm.isCoherentCacheMiss) {
				tfMdi.setisLSM();
			}
		}
	}
}
/**
 * Emits the data record for a load or store. From TCB revision 6 this is a single record. Earlier
 * revisions emit a record for non-MSA accesses, or for MSA accesses when MSA data cannot be
 * captured, then any UTM record for a TF3, then a further record for MSA accesses. An address
 * saved by a previous misaligned MSA access replaces the one given.
 */
private void ceateMdiFrameLoadStoreDataVal(TFMessage tfm,  IInstructionInfo instInfo, long address, BigInteger dataVal, boolean badAddress) throws DQException {
	
	BigInteger setDataValue = dataVal;
	long addr = address;
	boolean isMsa = false;
	long currentPc = ContextManager.stateArray[tfm.contextId].currentPc ;
	int type = getMdiLoadStoreType(instInfo, tfm);
	boolean upr128 = false;
	if (tfm.associatedTd0 != null) {
		upr128 = tfm.associatedTd0.upr128;
	}

  	if (oldAddr !=0 )	{
		// use the aligned address saved by the previous misaligned MSA access
		addr = oldAddr;
		oldAddr = 0;
	}
	
	isMsa = isMsaOpcodeAtAddress(tfm.contextId, currentPc);
	
	if (MipsDequeEngine.deviceConfiguration.tcbRev >= 6) {
		TraceRecord tr = new TraceRecord (deviceConfig, tfm, type, tfm.frameNumMajor, new TraceRecordFlags(tfm), addr, setDataValue, upr128 , isMsa, 0L, tfm.overflow);
	    checkLsmIndicator(tfm, tr);
		addTraceRecordToQueue(tr);
	    return;
	}
	
	// An MSA access on a core that cannot capture MSA data gets two records, this one and the one
	// below; with MSA data capture only the record below is made.
	if (!isMsa || (isMsa && !MipsDequeEngine.deviceConfiguration.msa20DataTraceCapable)) {
		TraceRecord tr = new TraceRecord (deviceConfig, tfm, type, tfm.frameNumMajor, new TraceRecordFlags(tfm), addr, setDataValue, upr128 , isMsa, oldAddr == 0 ? misaligned_addr & 0x0fL : 0L, tfm.overflow);
		tr.dontTrustAddress = badAddress;
		addTraceRecordToQueue(tr);
	}
	
    if ( tfm  instanceof TF3) {
    	createMdiFrameUtm(tfm);
    }
    
	// handle multi-issued msa memory
	if (isMsa) {

		if (!MipsDequeEngine.deviceConfiguration.msa20DataTraceCapable) {
			// since we are not capability of capturing MSA transactions, swap in a value
	        setDataValue = BigInteger.valueOf(-1);
		}

		// Trace of a misaligned MSA access at 0x1003: the PC moves back 4, oldAddr becomes 0x1010
		// and misaligned_addr 0x1003. The next data record uses address 0x1010, carries 3 as the
		// low bits, and then clears misaligned_addr.
		if  (( addr & 0x07) != 0 ) {  // is this address doubleword aligned?
				setCurrentPcVal(tfm, currentPc - 4, false);

				oldAddr = (addr +15) & misalignment_correction;
				misaligned_addr = addr;
		}

		TraceRecord tr = new TraceRecord (deviceConfig, tfm, type, tfm.frameNumMajor, new TraceRecordFlags(tfm), addr, setDataValue, upr128 , isMsa, oldAddr == 0 ? misaligned_addr & 0x0fL : 0L, tfm.overflow);
		addTraceRecordToQueue(tr);
		
		if (oldAddr == 0)  
			misaligned_addr = 0; // second pass
	}
	
}

/**
 * Builds a PC record for the context's current PC, or returns null. Addresses 0xff200000 up to
 * 0xff2fffff in the low 32 bits get no record. An unreadable opcode gets a memory error record.
 * With a slot number in use, each PC record flips it between 0 and 1.
 */
protected TraceRecord ceateMdiFramePc(TFMessage tfm) throws DQException
{
	int asid = -1;
	boolean upr128 = false;
    ContextInfo context = ContextManager.stateArray[tfm.contextId];

	// The 128-bit flag comes from a linked TF4 data message when there is one, else from the
	// message itself.
	if (MipsDequeEngine.deviceConfiguration.supportsUpr128) {
	  if (tfm.associatedTd0 instanceof TF4)
		upr128 = tfm.associatedTd0.upr128;
	  else
		upr128 = tfm.upr128;
	}
	
    try {
		asid = respectAsid ? context.getCurrentMode().tmoas.getAsid() : -1;
	} catch (DQException e) {
		e.printStackTrace();
		asid = -1;
	}

    long currentPc = ContextManager.stateArray[tfm.contextId].currentPc;

	if ((currentPc & 0xffffffffL) >= 0xff200000L && (currentPc & 0xffffffffL) < 0xff2fffffL) 
		return null; // no instruction record for this address range
	
	long opcodeVal = memoryManager.fetchTargetMemory(currentPc, asid, ContextManager.stateArray[tfm.contextId].getCurrentMode().tmoas.getCpuMode());

	if (opcodeVal == -1 ) { 
		appendMdiFrameMemoryError(tfm, currentPc, asid);
    	return null;
	}
	
	int type = tfm.isBranchLikleyMaybeKilled ?  TraceRecord.TRACETYPE_BL_INTERRUPTED :  TraceRecord.TRACETYPE_PC ;
	

	TraceRecord tfMdi = new TraceRecord(deviceConfig, tfm, type, tfm.frameNumMajor, new TraceRecordFlags(tfm, context.lastOperationWasFused), currentPc, BigInteger.valueOf(slotNumber), asid, upr128, context.macro, tfm.overflow);
    if (slotNumber != -1) {
	    if (slotNumber == 1)
	    	slotNumber = 0;
	    else
	    	slotNumber = 1;
    }
        
    if (tfm.associatedCmMessage != null)
    	tfMdi.associatedCmFrame = tfm.associatedCmMessage;
    
    checkLsmIndicator(tfm, tfMdi);
    
	return tfMdi;
}


private void appendMdiFrameResyncing(long frameNum) {
	TraceRecord tfMdi = new TraceRecord(deviceConfig, null, TraceRecord.TRACETYPE_RESYNCING, frameNum, new TraceRecordFlags(), 0L, BigInteger.ZERO);
	addTraceRecordToQueue(tfMdi);
}

/**
 * Raising the pending-error count stops createTraceRecordFor from making records until
 * getNextTraceRecord has handed this error out.
 */
protected void appendMdiFrameMemoryError(TFMessage tfm, long address, long asid) {
	TraceRecord tfMdi = new TraceRecord(deviceConfig, tfm, TraceRecord.TRACETYPE_MEM_READ_ERROR, tfm.frameNumMajor, new TraceRecordFlags(tfm), address, BigInteger.valueOf(asid));
	tfMdi.ASID = (int)asid;
	traceRecordQueueMemoryReadErrorCount++;
	addTraceRecordToQueue(tfMdi);
}

protected void appendMdiFrameMemoryErrorLimit(long frameNum) {
	TraceRecord tfMdi = new TraceRecord(deviceConfig, null, TraceRecord.TRACETYPE_MEM_ERROR_LIMIT, frameNum, new TraceRecordFlags(), 0L, BigInteger.ZERO);
	addTraceRecordToQueue(tfMdi);
}

protected void appendMdiFrameunexpectedPcDelta(TFMessage tfm, long addr1, long addr2) {
	TraceRecord tfMdi = new TraceRecord(deviceConfig, tfm, TraceRecord.TRACETYPE_UNEXPECTED_PCDELTA, tfm.frameNumMajor, new TraceRecordFlags(tfm), addr1, BigInteger.valueOf(addr2));
	addTraceRecordToQueue(tfMdi);
}

protected void appendMdiFrameTfMsgOverflowError(TFMessage tfm) {
	TraceRecord tfMdi = new TraceRecord(deviceConfig, tfm, TraceRecord.TRACETYPE_TFMSG_OVERFLOW, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0L, BigInteger.ZERO);
	addTraceRecordToQueue(tfMdi);
}

protected void appendMdiFrameUnresolvedBranch(TFMessage tfm, long addr1) {
	TraceRecord tfMdi = new TraceRecord(deviceConfig, tfm, TraceRecord.TRACETYPE_UNRESOLVED_BRANCH, tfm.frameNumMajor, new TraceRecordFlags(tfm), addr1, BigInteger.ZERO);
	addTraceRecordToQueue(tfMdi);
}

/**
 * Resets the issue slot to 0, so the next PC record after idle cycles is in slot 0.
 */
protected TraceRecord createMdiFrameIdle(TFMessage tfm)
{
	slotNumber=0;
	return new TraceRecord(deviceConfig, tfm, TraceRecord.TRACETYPE_IDLE_CYCLES, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0L, BigInteger.ONE) ;
}


protected TraceRecord createMdiFrameNoInstrExecuted(TFMessage tfm)
{
	return new TraceRecord(deviceConfig, tfm, TraceRecord.TRACETYPE_NO_INSTR_EXE, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0L, BigInteger.ONE, tfm.upr128);
}

/**
 * Emits one counter record per 32-bit value: two when adWidth is 64, low half first, so ad
 * 0x0000000500000003 gives 3 then 5. The previous value comes from the tracker's previous frame
 * for that counter when tracking, else equals the current value, and the label is "??" unless
 * tracking or only one counter exists. With one counter, the frame is stored once, after its last
 * half; otherwise it is stored for each value. The first PCV seen is remembered for
 * enablePerfCounterTracking.
 */
protected void createMdiFramePcvValue(TF3 tf3) {
	int numValues = 1;
	if (tf3.adWidth == 64)
		numValues = 2;
	
	for (int i = 0; i < numValues; i++) {
	    	long currCounterValue = tf3.ad;
	    	currCounterValue =  (tf3.ad >> (i * 32) ) & 0xFFFFFFFFL;
	    	long prevCounterValue = currCounterValue;
	    	String counterNum = "??";
	   	 	if (PerfCounterTracker.getNumCounters() == 1)
	   	 		counterNum = perfCounterTracker.getCounterLabel(0);
	    	
			if (perfCounterTracker.isTrackingEnabled) {
				counterNum = perfCounterTracker.getCurrentCounter();
		    	TF3 prevMsg = perfCounterTracker.getPreviousCounterFrame();
		    	if (prevMsg != null) {
		    		prevCounterValue = (prevMsg.ad >> (i * 32) ) & 0xFFFFFFFFL;
		    	}
				if (PerfCounterTracker.getNumCounters() != 1 || i == numValues - 1)
					perfCounterTracker.storeEntry(tf3);
			}
			
			if (perfCounterTracker.initialPcvFound == null) {
				perfCounterTracker.initialPcvFound = tf3;
			}
			
	    	TraceRecord tfMdi = new TraceRecord (deviceConfig, tf3, 26, tf3.frameNumMajor, new TraceRecordFlags(tf3, true) , prevCounterValue , BigInteger.valueOf(currCounterValue) , counterNum);
	        addTraceRecordToQueue(tfMdi);
	}
}

private void createMdiFrameCid(TFMessage tfm ) {
	createMdiFrameCid(tfm, tfm.frameNumMajor);
}

private void createMdiFrameCid(TFMessage tfm, long frameNum) {
	TF3 tf3 = (TF3)tfm;
	TraceRecord tfMdi = new TraceRecord (deviceConfig, tfm, 40, frameNum, new TraceRecordFlags(tfm, tf3.cidVpid) , 0L, BigInteger.ZERO);
	addTraceRecordToQueue(tfMdi);
}

/**
 * The value is the linked TMO's ad, so associatedTmo must be set before this is called.
 */
protected void createMdiFrameModeInfo(TFMessage tfm, long frameNum) {
	TraceRecord tfMdi = new TraceRecord (deviceConfig, tfm, 22, frameNum, new TraceRecordFlags(tfm), 0L, BigInteger.valueOf(tfm.associatedTmo.ad));
	addTraceRecordToQueue(tfMdi);
}

private void createMdiFrameModeInfo(TFMessage tfm) {
	createMdiFrameModeInfo(tfm, tfm.frameNumMajor);
}

/**
 * Emits the sync record with the current ASID when ASIDs are respected, else -1. With counters
 * traced on IPC it also forces tracking on and, with MT ASE, advances the tracker to the next
 * counter.
 */
protected void createMdiFramePeriodicSync(TFMessage tfm, long currAdMode, long currentPc)
{
    int  asid = -1;
	try {
		asid =  respectAsid ? ContextManager.stateArray[tfm.contextId].getCurrentMode().tmoas.getAsid() : -1;
	} catch (DQException e) {
		e.printStackTrace();
	}

	TraceRecord tr = new TraceRecord (deviceConfig, tfm, 30, tfm.frameNumMajor, new TraceRecordFlags(tfm), currentPc, BigInteger.valueOf(currAdMode), asid);

	addTraceRecordToQueue(tr);
	
	if (MipsDequeEngine.deviceConfiguration.isTracePerfCounterOnIPC) {
		perfCounterTracker.isTrackingEnabled = true; 
    	if (MipsDequeEngine.deviceConfiguration.isMtAse) {
    		perfCounterTracker.forceInrementActivePointer();
    	}
	}
}

protected void createMdiFrameNoTraceCycles(TF6 tfm) {
	TraceRecord tr = new TraceRecord (deviceConfig, tfm, 17, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0L, BigInteger.valueOf(tfm.tcbInfo));
	addTraceRecordToQueue(tr);
}

protected void createMdiFrameBackStallCycles(TF6 tfm) {
	TraceRecord tr = new TraceRecord (deviceConfig, tfm, 18, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0L, BigInteger.valueOf(tfm.tcbInfo));
	addTraceRecordToQueue(tr);
}

protected void createMdiFrameOverflow(TF5 overflow) {
	TraceRecord tr = new TraceRecord (deviceConfig, overflow, 14, overflow.frameNumMajor, new TraceRecordFlags(overflow), 0L, BigInteger.ZERO);
	addTraceRecordToQueue(tr);
}

protected void createMdiFrameTriggerInfo(TF6 tfm) {
	TraceRecord tr = new TraceRecord (deviceConfig, tfm, 16, tfm.frameNumMajor, new TraceRecordFlags(tfm), tfm.tcbCode, BigInteger.valueOf(tfm.tcbInfo));
	addTraceRecordToQueue(tr);
}
	
protected void createMdiFramePiKill(TFMessage tfm) {
	TraceRecord tr = new TraceRecord (deviceConfig, tfm, 24, tfm.frameNumMajor, new TraceRecordFlags(tfm), 0L, BigInteger.ZERO);
	addTraceRecordToQueue(tr);
}

/**
 * Only TF3 messages marked as UTM get a record; tType 6 gives UTM number 1, any other tType 2.
 */
protected void createMdiFrameUtm(TFMessage tfm) {
	if ( tfm  instanceof TF3) {
		TF3 tf3 = (TF3)tfm;
		if (tf3.isUTM) {
			long utmNum = (tf3.tType == 6) ? 1 : 2;
			TraceRecord tr = new TraceRecord (deviceConfig, tfm, 23, tfm.frameNumMajor, new TraceRecordFlags(tfm), utmNum, BigInteger.valueOf(tf3.ad));
			addTraceRecordToQueue(tr);
		}
	}
}

/**
 * Scans forward from the branch message for an unconsumed TMO and TPC (and, for insComp 8 to 10, a
 * CID and IBT TMOs). It looks at tpcLookAheadLimit counted messages when the destination is known,
 * else 400. Whatever is found is linked and marked consumed, and exceptions end the scan quietly.
 */
private void resolveBranchTmoTpc(TFMessage branchMsg)
{
	int fetchIndex = tfMessageQueue.indexOf(branchMsg);
    TF3 tmo = null;
    TF3 tpc = null;
    TF3 cid = null;
    TFMessage tfm = null;
    int msgLimit = (branchMsg.branchDestinationAddress != -1) ?
    		MipsDequeEngine.deviceConfiguration.tpcLookAheadLimit : 400;
    
	try {
	    boolean mustBeIbt = (branchMsg.insComp == 8 || branchMsg.insComp == 9 || branchMsg.insComp == 10);
    	    
		for (int fwdMsgCount = 0; fwdMsgCount <= msgLimit; fetchIndex++) {
			tfm = getTfMessage(fetchIndex);
			if(tfm==null)
				break;
			// On overflow, the branch message is removed, then messages from the head of the
			// queue, until the overflow message is reached; the scan then ends.
			if (tfm instanceof TF5) { 
					// remove any TF messages up to point of overflow
				int i = tfMessageQueue.indexOf(branchMsg);
				for(TFMessage t = getTfMessage(i); t != tfm; t = getTfMessage(0))
					tfMessageQueue.remove(t);
			  	break;
			}
			if (tfm instanceof TFTimeStamp) continue;
			 
			if (countTowardLimit(tfm))
				fwdMsgCount++;
			// With a known destination, reaching another branch destination or IPC ends the scan
			// with whatever has been found.
			if ((tfm.isBranchDestination || tfm.isIPC) && fetchIndex > 0 && branchMsg.branchDestinationAddress != -1)
				break; // did not find the reference message. Just process what we have here
			
			if (tfm  instanceof TF3) {
				TF3 tf3 = (TF3)tfm;
				// Takes the first unconsumed TMO within tmoLookAheadLimit counted messages that is
				// not in debug mode and, when IBT is required, is an IBT TMO; also takes the first
				// unconsumed TPC and, for IBT, CID.
				if (tf3.isTmoas && !tf3.isTmoConsumed &&
						fwdMsgCount <= MipsDequeEngine.deviceConfiguration.tmoLookAheadLimit &&
						 tmo == null && (!mustBeIbt || (mustBeIbt && tf3.tmoas.isInsclIbt())))  {
							if(!tf3.isDebugMode())
								tmo = tf3;  // skip debug-mode TMOs
				} else if (tf3.isTPC && !tf3.isTpcConsumed && tpc == null) {
					tpc = tf3;
				} else if (mustBeIbt && tf3.isCid && !tf3.isCidConsumed && cid == null) 
					cid = tf3;
			}
			
			// The scan stops at the first CID when IBT is required and the trace has CIDs,
			// otherwise at the first TPC.
			if (mustBeIbt && MipsDequeEngine.deviceConfiguration.traceHasCid ? cid != null : tpc != null)
				break;
	    }
	} catch (Exception ex) {}
    
    if (tmo != null) {
    	branchMsg.associatedTmo = tmo;
    	branchMsg.associatedTmo.isTmoConsumed = true;
    }
    
    if (tpc != null) {
    	branchMsg.associatedTpc = tpc;
    	branchMsg.associatedTpc.isTpcConsumed = true;
    }
	
}

/*
 * Answer whether this message should count toward the message 
 * lookahead limit when resolving a branch.
 */
protected boolean countTowardLimit(TFMessage tfm) {
	// tType 2, 3 and 4, consumed TPCs and IPCs, TF4, TF1 and timestamps do not count; every other
	// message counts once.
	if (tfm instanceof TF3) { // certain TF3 types don't count
		TF3 tf3 = (TF3) tfm;
		if (tf3.tType == 2 || tf3.tType == 3 || tf3.tType == 4 ||
			(tf3.isTPC && tf3.isTpcConsumed) || (tf3.isIPC && tf3.isIpcConsumed))
			return false;
	} else if (tfm instanceof TF4 || tfm instanceof TFTimeStamp
			|| tfm instanceof TF1)
		return false;
	return true;
}

/**
 * Pairs a start-of-trace branch with a TMO and a TPC, plus a CID when the trace has CIDs. A TMO is
 * accepted within one counted message for an active context, or ten otherwise; TPC and CID only
 * after the first counted message. Later matches replace earlier ones until all the needed parts
 * are present. Overflow or an IPC of the same context ends the scan. With MT ASE all contexts'
 * messages count toward the limit; otherwise only this context's.
 */
private void resolveBranchTmoTpcStartOfTrace(TFMessage branchMsg, boolean immediate)
{
	int fetchIndex = tfMessageQueue.indexOf(branchMsg);
    TFMessage tfm = null;
    TF3 tmo = null;
    TF3 tpc = null;
    TF3 cid = null;
	boolean useCid = MipsDequeEngine.deviceConfiguration.traceHasCid;
	int tmoLimit = immediate ? 1 : 10;
	
	try {
		for (int fwdMsgCount = 0; fwdMsgCount <= MipsDequeEngine.deviceConfiguration.tpcLookAheadLimit; fetchIndex++) {
			tfm = getTfMessage(fetchIndex);
			if(tfm==null)
				break;
			
			if (tfm instanceof TF5)
				break;
			
			if (tfm  instanceof TF3) {
				TF3 tf3 = (TF3) tfm;
				if (tf3.isIPC && tf3.contextId == branchMsg.contextId)
					break;
				if (fwdMsgCount <= tmoLimit &&
						tf3.isTmoas && !tf3.isTmoConsumed) {
					if (MipsDequeEngine.deviceConfiguration.tcbRev >= 6 || !tf3.isDebugMode())
						tmo = tf3;  // before TCB rev 6, skip debug-mode TMOs
				} else if (fwdMsgCount > 0 && tf3.isTPC && !tf3.isTpcConsumed)
					tpc = tf3;
				else if (fwdMsgCount > 0 && tf3.isCid && !tf3.isCidConsumed)
					cid = tf3;
			}
			 
			if (tpc != null && tmo != null) {				
				if (!useCid) {
			    	branchMsg.associatedTmo = tmo;
			    	branchMsg.associatedTmo.isTmoConsumed = true;    
					branchMsg.associatedTpc = tpc;
					branchMsg.associatedTpc.isTpcConsumed = true;
					break;
				}
				else if (cid != null) {
			    	branchMsg.associatedTmo = tmo;
			    	branchMsg.associatedTmo.isTmoConsumed = true;    
					branchMsg.associatedTpc = tpc;
					branchMsg.associatedTpc.isTpcConsumed = true;
					branchMsg.cid = cid;
					branchMsg.cid.isCidConsumed = true;
					break;
				}
			}
			if (MipsDequeEngine.deviceConfiguration.isMtAse) {  
				if (countTowardLimit(tfm))
					fwdMsgCount++;  
			}
			else if (branchMsg.contextId == tfm.contextId) {  
				if (countTowardLimit(tfm))
					fwdMsgCount++;
			}
	    }
	} catch (Exception ex) {}
	
}

/**
 * Scans the queue from the head for the start of trace. A branch destination (only IBT TMO
 * destinations on I6400/I6500) qualifies once it gets both a TMO and a TPC; otherwise the first
 * IPC qualifies. Out-of-band messages met on the way become records and are removed, stepping the
 * index back so none is skipped. The loop usually ends by getTfMessage throwing when no messages
 * are left, which is rethrown.
 */
private boolean locateStartOfTrace(boolean useIbtOnly) throws DQException
{
    int fetchIndex = 0;
    TFMessage tfm = null;

	try {
		boolean startOfTraceFound=false;
	    while (!startOfTraceFound) {
			try {
			    tfm = getTfMessage(fetchIndex++);
			    if (tfm == null)   
			    	break;
			    
			    if (useIbtOnly && tfm.isBranchDestinationTmoas ||
			    		!useIbtOnly && tfm.isBranchDestination) {
			    	ContextInfo cInfo = ContextManager.stateArray[tfm.contextId];
			    	resolveBranchTmoTpcStartOfTrace(tfm, cInfo.isActive);
			    	if(tfm.associatedTmo!=null && tfm.associatedTpc!=null){
			    		startOfTraceFound=true;
				    	break;
			    	}
			    	continue;
			    } else if (!tfm.isIPC)
			    	continue;
			    
			    startOfTraceFound = true;

			} finally {
				if (handleOutOfBandMessage(tfm)) {
					tfMessageQueue.remove(tfm);
					fetchIndex--;
				}
			}
	    }

	    if (tfm == null || !startOfTraceFound)
	    	return false;
	    
		// Messages ahead of the start are pruned or set aside, and the cursor returns to the head.
		setTfMessageQueueStartMessage(tfm);
	
	    tfMessageQueueIndex = 0; 
    
	    return true; // matching message found. Else continue on caller determines the next step
	    
	} catch (DQException ex) {
		throw new DQException(ex.getErrCode(), ex);
	}
}

/**
 * Turns out-of-band messages into records and returns true when the message should then be
 * removed: UTM, unconsumed CID and TF6 messages. PCV frames get their record but stay queued.
 */
private boolean handleOutOfBandMessage(TFMessage tfm) throws DQException {
	if (tfm instanceof TF3) { // PCV & CID
		TF3 tf3 = (TF3)tfm;
		if (tf3.isPcvFrame && tf3.isTd() && tf3.tEnd == 0 && !tf3.isPcvConsumed ) {
	    	createMdiFramePcvValue(tf3);
	    	tf3.isPcvConsumed = true; 
	    	return false;    // on Perf counter value
		}
		else if (tf3.isUTM) {
			long utmNum = (tf3.tType == 6) ? 1 : 2;
			TraceRecord tr = new TraceRecord (deviceConfig, tfm, 23, tfm.frameNumMajor, new TraceRecordFlags(tfm), utmNum, BigInteger.valueOf(tf3.ad));
			addTraceRecordToQueue(tr);
			return true;
		}
		else if (tf3.isCid && !tf3.isCidConsumed) {
			createMdiFrameCid(tfm);
			return true;
		}
		else
			return false;
	} else if (tfm instanceof TF6) {
		TF6 tf6 = (TF6) tfm;
		processTf6(tf6);
		return true;
	}
	return false;
}

/**
 * Walks from the head up to the start message: messages of contexts that have not started are
 * removed, and the rest stay queued and are copied into startOfTraceMessageQueue.
 */
protected void setTfMessageQueueStartMessage(TFMessage tfStartOfTrace) throws DQException {
	
	startOfTraceMessageQueue.clear();

	    int i = 0;
	    while (!tfMessageQueue.isEmpty()) {
	    	TFMessage tfActive = tfMessageQueue.get(i);
		    if (tfActive == tfStartOfTrace)
		    	break;
		       
		    if (!ContextManager.stateArray[tfActive.contextId].traceStarted) {
		    	tfMessageQueue.remove(i);
		    }
		    else {
		    	startOfTraceMessageQueue.add(tfActive);
		    	i++;
		    }
		}
}

/**
 * Applies linked TMO and TPC to a message. A TMO may add PI-kill and mode-change records and
 * starts the context. A TPC with tMode 0 is relative: the destination is (ad << 1) plus the
 * current PC, or the previous instruction's PC after a fused step, so ad 0x10 at 0x8000 gives
 * 0x8020. Any other tMode uses ad directly. The result is masked to the virtual address width.
 */
private void processAssociatedTmoTpc(TFMessage tfm)
{
	ContextInfo context =ContextManager.stateArray[tfm.contextId];
		if (tfm.associatedTmo != null) {
			if ( tfm.associatedTmo.tmoas.isPiKill()) 
						createMdiFramePiKill(tfm);
		    
		    if (isModeChanged(tfm.contextId, tfm.associatedTmo))
				  createMdiFrameModeInfo(tfm);
		    
		    context.traceStarted = true;
		}
	
		if (tfm.associatedTpc != null) {

			TF3 tpcMsg = tfm.associatedTpc;
			
			long currentPc = ContextManager.stateArray[tfm.contextId].currentPc;
			  
			if  (tfm.associatedTpc.tMode == 0) {
				  
				if (context.lastOperationWasFused)  // in some cases, processing of the fused address has already started so the context fused flag has to be used
				{
					 StackInstruction si= context.pastInstStack2[context.stackPtrPrev]; // older instruction
					 long pc = si.pcAddr;
	
					 tfm.branchDestinationAddress = (tpcMsg.ad << 1) + pc;
				 }
				 else {
					 tfm.branchDestinationAddress = (tpcMsg.ad << 1) + currentPc;
				 }
			}
				      
			else {
				tfm.branchDestinationAddress = tpcMsg.ad;
			}
			 
			tfm.branchDestinationAddress &= MipsDequeEngine.deviceConfiguration.virtualAddressMask;
		}
	}

/**
 * Syncs on the start of trace. If messages of already-started contexts precede it, the machine
 * goes to idle. A branch start sets the PC from its resolved destination and goes to idle, while
 * an IPC start goes to IPC resync. An empty queue or any other start ends next() with null.
 */
protected int handleStateInitSyncBranch() throws DQException
{
	boolean useIbtOnly = MipsDequeEngine.deviceConfiguration.mipsCore == DeviceConfiguration.CoreType.CORE_TYPE_I6400
			|| MipsDequeEngine.deviceConfiguration.mipsCore == DeviceConfiguration.CoreType.CORE_TYPE_I6500;
	if (locateStartOfTrace(useIbtOnly)) {
	    
		if(tfMessageQueue.isEmpty()) {
			isDone = true;
			return STATE_RETURN_NULL; // done
		}
		
		if (!startOfTraceMessageQueue.isEmpty()) {
			traceProcessorState = PROC_STATE_IDLE;
		} else {
	    	TFMessage resultTfm = tfMessageQueue.get(0);
	    	resultTfm.isTestedForTraceRestart = true;
	    	
	    	if (resultTfm.isBranchDestination){

				processAssociatedTmoTpc(resultTfm);	
			
				setCurrentPcVal(resultTfm, resultTfm.branchDestinationAddress , false);
	
				tfMessageQueueIndex = 0;
				traceProcessorState = PROC_STATE_IDLE;
	    	}
	    	else if (resultTfm.isIPC){
				targetIpcResyncTfm = tfMessageQueue.get(0);
				traceProcessorState = PROC_STATE_SEARCH_IPC_RE_SYNC;
	
				//resultTfm is active
				ContextManager.stateArray[resultTfm.contextId].traceStarted = true;
	    	}
	    	else {
				isDone = true;
				return STATE_RETURN_NULL; // done - no TRACE
	    	}
		}

    }
	
    return STATE_BREAK;


}

/**
 * Resyncs on an IPC by pairing it with a TMO, or using the IPC itself if it is an unconsumed TMO,
 * and a following TPC. It checks that the TPC lands where the next instruction should be, then
 * sets the PC from the TPC and emits a periodic sync record, followed by a PC record or a switch
 * to branch-likely resolution. It removes the IPC message when done.
 */
protected int handleStateSearchIpcResync() throws DQException
{
	TF3 tmoMsg = null;
	TF3 tpcMsg = null;
	TF3 cidMsg = null;
	searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
	  
    boolean isValidMemory = true;
	  
	if (targetIpcResyncTfm instanceof TF3 && ((TF3)targetIpcResyncTfm).isTmoas && !((TF3)targetIpcResyncTfm).isTmoConsumed) {
	  	 searchIpcResyncState = SEARCH_IPC_RESYNC.TPC;
	  	 tmoMsg =(TF3)targetIpcResyncTfm;
	  	 
	  	 if (currentLoadStoreQueueDepth < 0)
	  		 currentLoadStoreQueueDepth = tmoMsg.getTmoPendingQueueDepth();
	  	 
	  	 // An overflowed TMO is consumed but ends the search without looking for a TPC.
	  	 if (tmoMsg.overflow) {
			        searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
			        tmoMsg.isTmoConsumed = true;
	  	 }
	  	 
	  } else
	  	searchIpcResyncState = SEARCH_IPC_RESYNC.TMO;
	  	  
	  while (searchIpcResyncState != SEARCH_IPC_RESYNC.DONE) {
			switch (searchIpcResyncState)	{
				
				case TMO :
						 tmoMsg = getNextAvailTfMessageTmo(targetIpcResyncTfm);
						 if (tmoMsg != null)
						 {
							 if (currentLoadStoreQueueDepth < 0)
						  		 currentLoadStoreQueueDepth = tmoMsg.getTmoPendingQueueDepth();
							 
							 searchIpcResyncState = SEARCH_IPC_RESYNC.TPC;
							 ContextManager.stateArray[tmoMsg.contextId].traceStarted = true;

						 }
						 break;
		
				case TPC :   
						tpcMsg = getNextAvailTfMessageTpc(tmoMsg);
						 // No TPC: the machine returns to idle and next() returns null.
						 if (tpcMsg == null) {		 
							traceProcessorState = PROC_STATE_IDLE;
				        	searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
				        	
				        	return STATE_RETURN_NULL; // restart trace may have been found, but there are no resolved IPCs to sync on
						 }
						 else {
								 if (MipsDequeEngine.deviceConfiguration.traceHasCid) {
									 cidMsg = getNextAvailTfMessageCid(tpcMsg);
									 if (cidMsg != null) {
										 targetIpcResyncTfm.cid = cidMsg;
										 targetIpcResyncTfm.cid.isCidConsumed = true;
									 }
								 }
								 
							 searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
							     
    							 targetIpcResyncTfm.associatedTmo = tmoMsg;							
							targetIpcResyncTfm.associatedTpc = tpcMsg;
							
							traceProcessorState = PROC_STATE_IDLE;
						    
							processAssociatedTmoTpc(targetIpcResyncTfm);
						
							// The expected landing address is the current PC plus 4, or plus 2 in
							// cpuMode 1 or 2 unless the decoded instruction has another length.
							// For example, a current PC of 0x80001000 in mode 0 expects 0x80001004
							// after masking.
							int delta = 4;
							long currPc = ContextManager.stateArray[targetIpcResyncTfm.contextId].currentPc;
							
							int cpuMode = ContextManager.stateArray[targetIpcResyncTfm.contextId].getCurrentMode().tmoas.getCpuMode();
							if (cpuMode == 1 || cpuMode == 2 ) { 
								
								delta = 2;
								IInstructionInfo instInfo = getInstructionInfoAtAddress(targetIpcResyncTfm.contextId, currPc);
					
								if ( instInfo.getInstructionLength() > 0 && instInfo.getInstructionLength() != delta) {
									// sensing when I'm getting the correct length instruction from memory
									// override the detected CPU mode
									delta = instInfo.getInstructionLength() ;
								}	
							}
					
							targetIpcResyncTfm.isIpcConsumed = true;
							boolean isBranchLikely = false;
							
							// When branch-likely handling is on, a branch-likely opcode at the
							// current PC exempts the TPC from the landing check below.
							if (!MipsDequeEngine.skipBranchLikley) {
                                int blAsid = respectAsid ? ContextManager.stateArray[targetIpcResyncTfm.contextId].getCurrentMode().tmoas.getAsid() : -1;
								long blOpcode = memoryManager.fetchTargetMemory(ContextManager.stateArray[targetIpcResyncTfm.contextId].currentPc, blAsid, cpuMode); 
								if ((blOpcode & 0xffe20000L) == 0x45020000L ) {    // BC1FL/BC1TL
									isBranchLikely = true;
								}else if  ((blOpcode & 0xffe20000L) == 0x49020000L ) {    // BC2FL/BC2TL
									isBranchLikely = true;
								}else if  ((blOpcode & 0xf8000000L) == 0x50000000L ) {    // BEQL, BNEL
									isBranchLikely = true;
								}else if ((blOpcode & 0xfc0e0000L ) == 0x04020000L ) {   //BGEZL + BLTZL                                            
									isBranchLikely = true;
								} else if ((blOpcode & 0xf81f0000L ) == 0x58000000L ) {  // BLEZL, BGTZL
									isBranchLikely = true;
								}
							}
	
							long calculatedLandingAddr = MipsDequeEngine.deviceConfiguration.virtualAddressMask &  (currPc + delta);
							
							// A mismatch under PC capture queues an unexpected-delta record, hands
							// the TPC back, resets the trace stack and sets
							// bUnexpectedIPCMissmatch, so next() keeps the state chosen by the
							// reset.
							if (currPc  > 0 && (tpcMsg.ad & MipsDequeEngine.deviceConfiguration.virtualAddressMask) != calculatedLandingAddr  && isTmCapturePc && !isBranchLikely) { 
								
								appendMdiFrameunexpectedPcDelta(targetIpcResyncTfm, calculatedLandingAddr, MipsDequeEngine.deviceConfiguration.virtualAddressMask & tpcMsg.ad);
								tpcMsg.isTpcConsumed=false;
								searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
								
								resetTraceStack();
								
								bUnexpectedIPCMissmatch = true;								
								isDone = true;
								
								break; // this tmo/tpc does not conform; resync on the next one
								 
							}

							setCurrentPcVal(targetIpcResyncTfm,tpcMsg.ad, false);
	
							// With ASIDs respected, an unreadable opcode at the new PC suppresses
							// the sync and PC records and, below, keeps next() looping in idle.
							if (respectAsid) {
								if (ContextManager.stateArray[targetIpcResyncTfm.contextId].isValidPcSet) {
									TF34Message lastMode = ContextManager.stateArray[targetIpcResyncTfm.contextId].getCurrentMode();
									long currentPc = ContextManager.stateArray[targetIpcResyncTfm.contextId].currentPc;
									long opcodeVal = memoryManager.fetchTargetMemory(currentPc,lastMode.tmoas.getAsid(), lastMode.tmoas.getCpuMode()); 
									isValidMemory = (opcodeVal != -1);
								}
							}

							if (isValidMemory) {
								long adMode = ContextManager.stateArray[targetIpcResyncTfm.contextId].getCurrentMode().ad;
								createMdiFramePeriodicSync(targetIpcResyncTfm, adMode, tpcMsg.ad);
								// only the tfm that was actually IPC can be tested for branch likely, not some other tfm
								if (!MipsDequeEngine.skipBranchLikley && testPcForBranchLikley(targetIpcResyncTfm, true)) {
									
						    		traceProcessorState=PROC_STATE_RESOLVE_BRANCH_LIKELY;
								    targetBranchLikely = targetIpcResyncTfm; 
									targetIpcResyncTfm.isTestedForBranchLikely = true;
									searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
									// The loop ends because the sub-state is DONE, while isDone
									// stays false, so next() dispatches the branch-likely state
									// straight away.
									continue;
								}
	
								createTraceRecordFor(targetIpcResyncTfm);
								
							}

						// insComp 14 adds a second PC record 4 bytes on, marked as fused.
						if (targetIpcResyncTfm.insComp == 14) {

							long currentPc = ContextManager.stateArray[targetIpcResyncTfm.contextId].currentPc;
							setCurrentPcVal(targetIpcResyncTfm, currentPc + 4, true);
							createTraceRecordFor(targetIpcResyncTfm);
						}

						isDone = true;
						searchIpcResyncState = SEARCH_IPC_RESYNC.DONE;
						
						tfMessageQueue.remove(targetIpcResyncTfm);
						lastTfmFrameProcessed = targetIpcResyncTfm; 
					

						break;
					}
		}
		
		
		if (!isValidMemory) { 
	    	traceProcessorState = PROC_STATE_IDLE;
			isDone = false;
		}

	  }
	return STATE_BREAK;

}

/**
 * Takes the message at the cursor and decides its handling. A timestamp yields its record and ends
 * the pass. A message of an inactive context either triggers a sync or resync or is dropped. A
 * message of an active context may hand off to IPC resync, branch, branch-likely or load/store
 * states, or is turned into PC records by noTargetFound and removed. The finally block turns PCV,
 * CID and TF6 messages into records whatever path was taken, and also removes TF6 messages.
 */
protected int handleStateIdle() throws DQException
{
	final TFMessage nextMessage = getTfMessage(-1);
	
	try {
		final ContextInfo tcStateInfo = ContextManager.stateArray[nextMessage.contextId];
		
		if (MipsDequeEngine.deviceConfiguration.autoConsumeFirstTpc && !isAutoConsumed74KFirstTpc && nextMessage instanceof TF3) {
			TF3 tf3 = (TF3)nextMessage;
			if ( tf3.isTPC) {
				isAutoConsumed74KFirstTpc = true;
				tf3.isTpcConsumed = true;
			}
		}

	    	    	    
		if (nextMessage instanceof TFTimeStamp) {
	
			TFTimeStamp tfTs = (TFTimeStamp)nextMessage;
			addTraceRecordToQueue(tfTs.getMDIFrame());
	  		isDone = true;
		}
		else {
			isDone = false;
		}

		if (nextMessage.isBranchDestination)
			tcStateInfo.macro = false;

		if (!tcStateInfo.isActive) {
			
			boolean isTF1orTF6 = ( nextMessage instanceof TF1 || nextMessage instanceof TF6 ) ;

		 	// With PC capture, a TF1, TF6 or branch destination on an inactive context triggers
		 	// one sync search; if it has already been tried, the message is dropped.
		 	if ( (isTF1orTF6 || nextMessage.isBranchDestination) && isTmCapturePc) {
		 		if (!nextMessage.isTestedForTraceRestart) {
		 		 
			 		traceProcessorState = PROC_STATE_SEARCH_INIT_SYNC_BRANCH;
			 		tcStateInfo.saveAdLoadStore();
			    	nextMessage.isTestedForTraceRestart = true;
			    	targetBranchResyncTfm = nextMessage; // do this outside of this state otherwise we have issues with thread vs other context restarting at the same time
			    	
			    	return STATE_CONTINUE;
		 		}
		 		else {
		 			tfMessageQueue.remove(nextMessage);
		 			tfMessageQueueIndex = 0; // need if going "back to idle"
					return STATE_CONTINUE;
		 		}
			 }
			
			if (nextMessage.isIPC) {
				targetIpcResyncTfm = nextMessage; // do this outside of this state otherwise we have issues with thread vs other context restarting at the same time

				traceProcessorState = PROC_STATE_SEARCH_IPC_RE_SYNC;

			
		     	return STATE_CONTINUE;
			}else {
				tfMessageQueue.remove(nextMessage);
		 		 tfMessageQueueIndex = 0; // need if going "back to idle"
				 return STATE_CONTINUE;   
			}

		} else {  			
	
			if (nextMessage.isIPC && !nextMessage.isIpcConsumed) {
				targetIpcResyncTfm = nextMessage; // do this outside of this state otherwise we have issues with thread vs other context restarting at the same time

				traceProcessorState = PROC_STATE_SEARCH_IPC_RE_SYNC;

		     	return STATE_CONTINUE;
			}

			// An unresolved branch destination needs its target: with PC capture the branch state
			// resolves it. Without PC capture, an IBT TMO branch is paired here and may go on to
			// load/store processing; any other branch falls through to the checks below.
			if (nextMessage.isBranchDestination && nextMessage.branchDestinationAddress == -1 ) { 
		
				if (isTmCapturePc) {
					traceProcessorState = PROC_STATE_RESOLVE_BRANCH;
					tcStateInfo.saveAdLoadStore();
			    	nextMessage.isTestedForTraceRestart = true;
			    	targetBranchResyncTfm = nextMessage; // do this outside of this state otherwise we have issues with thread vs other context restarting at the same time
			    	
			    	return STATE_CONTINUE;
				}else {
					
					if (nextMessage.isBranchDestinationTmoas){
						//  Need to match PC to tmo for memory to be resolved 
						resolveBranchTmoTpc(nextMessage);

						processAssociatedTmoTpc(nextMessage);
						isDone = false;
						
						if (isLoadCycle(nextMessage) &&  (isTmLoadAddress || isTmLoadData || (!isTmCapturePc &&  ( isTmLoadStoreMiss  || isTmFdt )))) {
							targetLoadStoreTfm = nextMessage; // do this outside of this state otherwise we have issues with thread vs other context restarting at the same time
							traceProcessorState = PROC_STATE_PROCESS_LOAD_STORE;
						 	return STATE_CONTINUE;
						}
						else if (isStoreCycle(nextMessage) && (isTmStoreAddress || isTmStoreData ||  (!isTmCapturePc &&  ( isTmLoadStoreMiss || isTmFdt )))) {
							targetLoadStoreTfm = nextMessage; // do this outside of this state otherwise we have issues with thread vs other context restarting at the same time
							traceProcessorState = PROC_STATE_PROCESS_LOAD_STORE;
						 	return STATE_CONTINUE;
						}
						else {
						 	return STATE_CONTINUE;
						}
					}
				}
			}
	
			if (!MipsDequeEngine.skipBranchLikley && isTmCapturePc && testPcForBranchLikley(nextMessage, false)  && !nextMessage.isTestedForBranchLikely ) {
		    	targetBranchLikely = nextMessage;
		    	nextMessage.isTestedForBranchLikely = true;
			
		    	traceProcessorState=PROC_STATE_RESOLVE_BRANCH_LIKELY;
			    return STATE_CONTINUE;
			}
	
			if (isLoadCycle(nextMessage)  && (isTmLoadAddress || isTmLoadData || (!isTmCapturePc &&  ( isTmLoadStoreMiss  || isTmFdt ) ))){
				targetLoadStoreTfm = nextMessage; // do this outside of this state otherwise we have issues with thread vs other context restarting at the same time
			
				traceProcessorState = PROC_STATE_PROCESS_LOAD_STORE;
			 	return STATE_CONTINUE;
			}
	
			if (isStoreCycle(nextMessage) && (isTmStoreAddress || isTmStoreData ||   (!isTmCapturePc &&  ( isTmLoadStoreMiss || isTmFdt )))){
				targetLoadStoreTfm = nextMessage; // do this outside of this state otherwise we have issues with thread vs other context restarting at the same time
			
				traceProcessorState = PROC_STATE_PROCESS_LOAD_STORE;
			 	return STATE_CONTINUE;
			}

			// Overflow queues its record and sets the sync search, then still goes through
			// noTargetFound and removal below.
			if (nextMessage instanceof TF5) {
				TF5 tf5 = (TF5)nextMessage;
				isDone = false;
				createMdiFrameOverflow(tf5);
				traceProcessorState = PROC_STATE_SEARCH_INIT_SYNC_BRANCH;
			}

			// When noTargetFound returns false, the pass continues with the next message at the
			// cursor.
			if (!isDone) {
				if (!noTargetFound(nextMessage))
					return STATE_CONTINUE;
			}
			
			lastTfmFrameProcessed = nextMessage;
			
			tfMessageQueue.remove(nextMessage);
			isDone = true;
		}
		
		return STATE_BREAK;

	} finally {
		if ( nextMessage  instanceof TF3) {
			TF3 tf3 = (TF3)nextMessage;
			if ( tf3.isPcvFrame && tf3.isTd() && tf3.tEnd == 0 && !tf3.isPcvConsumed ) {
		    	createMdiFramePcvValue(tf3);
		    	tf3.isPcvConsumed = true;    // on Perf counter value
			}
			if (tf3.isCid && !tf3.isCidConsumed) {
				createMdiFrameCid(nextMessage);
			}
		}
		
		if (nextMessage  instanceof TF6) {
			TF6 tf6 = (TF6) nextMessage;
			processTf6(tf6);
			tfMessageQueue.remove(nextMessage);
		}
	}
}

/**
 * Messages handed from the idle state to the state that processes them next.
 */
TFMessage targetIpcResyncTfm = null;
TFMessage targetBranchResyncTfm = null;
TFMessage targetLoadStoreTfm = null;
TFMessage targetBranchLikely = null;
/**
 * isDone ends the loop in next(); bUnexpectedIPCMissmatch stops next() from forcing the idle state
 * afterwards.
 */
boolean isDone;
boolean bUnexpectedIPCMissmatch;

/**
 * Returns the head of traceRecordQueue when one is waiting. Otherwise it runs the state machine
 * from the head of the message queue until a handler sets isDone, then returns the new head or
 * null.
 */
protected TraceRecord next() throws DQException
{

		if (!traceRecordQueue.isEmpty()) {
			TraceRecord traceRecord  = traceRecordQueue.get(0);
			traceRecordQueue.remove(0);
			return traceRecord;
		}
		
	    try {
			// traceProcessState:  pattern match against current TFM queue location for trigger
	    	// and keep state, do search search again until we find the trigger
	
	    	tfMessageQueueIndex = 0; 
			bUnexpectedIPCMissmatch = false;
	
			isDone = false;
			while (!isDone) {
				int next;
				switch (traceProcessorState) {
					case PROC_STATE_SEARCH_INIT_SYNC_BRANCH:
						next = handleStateInitSyncBranch();
						if (next == STATE_BREAK) {
							break;					
						} else if (next == STATE_RETURN_NULL) {
							return null;
						} else {
							continue;
						}

					case PROC_STATE_SEARCH_IPC_RE_SYNC:
						next = handleStateSearchIpcResync();
						if (next == STATE_BREAK) {
							break;					
						} else if (next == STATE_RETURN_NULL) {
							return null;
						} else {
							continue;
						}


					case PROC_STATE_RESOLVE_BRANCH:
						isDone = handleStateResolveBranch();
						continue;						
									
					case PROC_STATE_PROCESS_LOAD_STORE:
						isDone = handleStateProcessLoadStore(targetLoadStoreTfm);
						continue;
							
				    case PROC_STATE_RESOLVE_BRANCH_LIKELY:
				  	    isDone = handleStateResolveBranchLikely(targetBranchLikely);	
				  	    continue;
				  	    
					case PROC_STATE_IDLE:
					default:
						haveStartOfTrace = true;
						next = handleStateIdle();
						continue;
					}
			}

			if (!bUnexpectedIPCMissmatch) {
				// After a reset from a mismatch or an unresolved branch, the state chosen by the
				// reset is kept for the next call.
				traceProcessorState = PROC_STATE_IDLE;  // only goto idle IF are not resyncing, see: case PROC_STATE_SEARCH_IPC_RE_SYNC,when isValidMemory failed
			}
			
			if (!traceRecordQueue.isEmpty()) {
				TraceRecord tfMdi  = traceRecordQueue.get(0);
				traceRecordQueue.remove(0);
				return tfMdi;
			}
			
			return null;
	    }
	    catch (DQException ex) {
	    	// Error code 6 (queue past TM_FIFO_MAX) gets an overflow record for the head message
	    	// and a reset. Any error then returns the machine to idle and hands out a queued
	    	// record if there is one.
	    	if (ex.getErrCode() == 6) {
	    		appendMdiFrameTfMsgOverflowError(tfMessageQueue.get(0));
	    		resetTraceStack();
	    	}
	    	traceProcessorState = PROC_STATE_IDLE; 
	    	
	    	if (!traceRecordQueue.isEmpty()) {
	    		TraceRecord tfMdi  = traceRecordQueue.get(0);
	    		traceRecordQueue.remove(0);
	    		return tfMdi;
	    	}
	    	
	    	switch (ex.getErrCode()) {
	    		// Code 0 is handled as a memory read error: the address and ASID carried by the
	    		// exception go into an error record for the last fetched message, which is
	    		// removed. Code 1, no message at the index, ends with null, codes 2 and 8 are
	    		// rethrown, and all others give null.
	    		case 0:
					if (potentialMemoryErrMessage != null){
						lastTfmFrameProcessed = potentialMemoryErrMessage;
			         	appendMdiFrameMemoryError(potentialMemoryErrMessage, ex.getMemReadErrorAddress(), ex.getMemReadErrorASID());	
			         	tfMessageQueue.remove(potentialMemoryErrMessage);
			            
			         	if (!traceRecordQueue.isEmpty()) {
							TraceRecord tfMdiReturn  = traceRecordQueue.get(0);
							traceRecordQueue.remove(0);
							return tfMdiReturn;
			         	}
			        }
					return null;
	    		case 1:
	    			return null;
	        	
				case 2:
				case 8:
					throw new DQException(ex.getErrCode(), ex);
					
	    		default:
	    			return null;
	    	}
	    }

}

/**
 * Done only when resolveBranch gave up and reset the trace stack; an overflowed branch message
 * then returns to idle, and the mismatch flag keeps next() from overriding the state.
 */
protected boolean handleStateResolveBranch() throws DQException {
	boolean isDone;
	isDone=resolveBranch(targetBranchResyncTfm);
	if(isDone){
		if(targetBranchResyncTfm.overflow){
			traceProcessorState = PROC_STATE_IDLE;
		}
		this.bUnexpectedIPCMissmatch = true;
	}
	return isDone;
}


/**
 * Handles a message that no special state claimed. Without PC capture but with load/store address
 * or data capture, an instruction message is simply removed. Otherwise the PC is stepped, and
 * fused instructions and fused branches each get two PC records; other messages get mode-change
 * handling and their records. It returns false only when the PC could not be derived and no record
 * is queued, leaving the message queued.
 */
protected boolean noTargetFound(TFMessage tfMessage) throws DQException {
	if (!isTmCapturePc && (isTmLoadAddress || isTmLoadData || isTmStoreAddress || isTmStoreData) && tfMessage.isInst) {
		lastTfmFrameProcessed = tfMessage;
		tfMessageQueue.remove(tfMessage);
    	return false;
	}
	
	boolean deltaPC= computePc(tfMessage);
	
	if (tfMessage.isFusedInstr && isTmCapturePc) {
		fusedInstruction(tfMessage);
	} else if (tfMessage.isFusedBranch && isTmCapturePc) {
		fusedBranchInstrution(tfMessage);
	} else {
	      
		checkModeChanged(tfMessage);
		createTraceRecordFor(tfMessage);
		if (!isTmCapturePc){ 
			if (!deltaPC && traceRecordQueue.isEmpty()){
				return false;
			}
		}
	}
	
	createMdiFrameUtm(tfMessage);
	return true;
}

/**
 * A TF6 that is not no-trace cycles, back-stall cycles, a trigger or TF7 format gets the same
 * record type as overflow and resets the trace stack.
 */
protected void processTf6(TF6 tf6) throws DQException {
	if (tf6.isNoTraceCycles() )
		createMdiFrameNoTraceCycles(tf6);
	else if (tf6.isBackStallCycles() )
		createMdiFrameBackStallCycles(tf6);
	
	else if ( tf6.isTriggerStart() || tf6.isTriggerEnd() || tf6.isInstDataBktpTriggerIndicator() )
		createMdiFrameTriggerInfo(tf6);
	
	else if (!tf6.isTF7Format()){
		TraceRecord tr = new TraceRecord (deviceConfig, tf6, 14, tf6.frameNumMajor, new TraceRecordFlags(tf6), 0L, BigInteger.ZERO);
		
		addTraceRecordToQueue(tr);
		resetTraceStack();
	}
}

/**
 * After a mode change with ASIDs respected and a valid PC, the opcode at the PC is probed; if it
 * cannot be read, a memory error record is queued.
 */
protected void checkModeChanged(TFMessage tfMessage) throws DQException{
	ContextInfo tcState = ContextManager.stateArray[tfMessage.contextId];
	
	if (processModeChange(tfMessage) ) {
		if (respectAsid && tcState.isValidPcSet)
		{
			int asid = -1;
			TF34Message lastMode = tcState.getCurrentMode();
			long currentPc = ContextManager.stateArray[tfMessage.contextId].currentPc;
			asid =  lastMode.tmoas.getAsid();
			long opcodeVal = memoryManager.fetchTargetMemory(currentPc, asid, lastMode.tmoas.getCpuMode()); 
			
			if ( opcodeVal == -1 ) { 
			  appendMdiFrameMemoryError(tfMessage, currentPc, asid);
			}

		}
	}
}

/**
 * An unconsumed TMO starts its context and, when it names this context or no context (-1) and
 * changes the mode, emits a mode record and returns true.
 */
protected boolean processModeChange(TFMessage tfm) {
	if (tfm  instanceof TF3)
	{
		TF3 tf3 = (TF3)tfm;
		if ( tf3.isTmoas && !tf3.isTmoConsumed) {
			ContextManager.stateArray[tfm.contextId].traceStarted = true;
			
			int tmoContextId = tf3.tmoas.getContextId();
			
			if ((tfm.contextId == tmoContextId) || (tmoContextId == -1)) {
				if(tf3.associatedTmo==null)
						tf3.associatedTmo=tf3;
				if (isModeChanged(tf3.contextId, tf3)) {
					createMdiFrameModeInfo(tf3);
					return true;
				}
			}
		}
	}
	return false;
}


protected void fusedBranchInstrution(TFMessage tfMessage)
		throws DQException {
	
	createTraceRecordFor(tfMessage);
	long currentPc = ContextManager.stateArray[tfMessage.contextId].currentPc;
	setCurrentPcVal(tfMessage, currentPc + 4, true);

	createTraceRecordFor(tfMessage);
}

/**
 * Steps the PC by 4 for the first half and by 4 again, marked fused, for the second, with a record
 * after each: from 0x100, records at 0x104 and 0x108.
 */
protected void fusedInstruction(TFMessage tfMessage) throws DQException  {
	long currentPc = ContextManager.stateArray[tfMessage.contextId].currentPc;
	setCurrentPcVal(tfMessage, currentPc + 4, false);

	createTraceRecordFor(tfMessage);

	currentPc = ContextManager.stateArray[tfMessage.contextId].currentPc;
	setCurrentPcVal(tfMessage, currentPc + 4, true);

	createTraceRecordFor(tfMessage);
}

/**
 * Resolves a branch target: it is computed from the instruction when the branch is not an IBT TMO
 * branch and not every branch is traced, and from a following TMO/TPC when TMOs lack IBT or the
 * target is still unknown. An unknown target after both steps yields an unresolved-branch record,
 * a reset and true. Otherwise the PC is set, saved load/store addresses are restored and false
 * keeps next() running in idle.
 */
protected boolean resolveBranch(TFMessage branchMessage) throws DQException 
{
	if(!branchMessage.isBranchDestinationTmoas && !MipsDequeEngine.deviceConfiguration.traceAllBranches)
		calculateBranchDestAddr(branchMessage);
	if(!MipsDequeEngine.deviceConfiguration.tmoasHasIbt || branchMessage.branchDestinationAddress == -1){
		resolveBranchTmoTpc(branchMessage);
		processAssociatedTmoTpc(branchMessage);
	}
	if(branchMessage.branchDestinationAddress == -1){
		appendMdiFrameUnresolvedBranch(branchMessage, 0L);
		resetTraceStack();
		return true;
	}
	
	setCurrentPcVal(branchMessage,branchMessage.branchDestinationAddress, false);

	tfMessageQueueIndex = 0;
	ContextManager.stateArray[branchMessage.contextId].restoreAdLoadStore();
	
	traceProcessorState = PROC_STATE_IDLE;
	return false;

}


/**
 * Finds the next two instruction or IPC messages of the branch's context; the first is the delay
 * slot. If the second is a branch destination, the branch was taken, and a TMO that changes the
 * mode marks the delay slot as maybe killed. Otherwise the branch message gets its PC
 * (destination, or +4/+8), a record and removal, and the delay slot is flagged so computePc steps
 * over it. getNextAvailTfMessageByTc never returns null, so running out of messages throws
 * instead.
 */
protected boolean handleStateResolveBranchLikely(TFMessage branchMessage) throws DQException
{
   
	int brachLikelyLfCounter = 0;
	TFMessage branchLikelyDelaySlotTFM =null;
    
    TFMessage testBranchLikelyTfm =   branchMessage;		
    for(;;) {
       testBranchLikelyTfm = getNextAvailTfMessageByTc(testBranchLikelyTfm);
       if (testBranchLikelyTfm == null) {
			return false;
       }
       if (!(testBranchLikelyTfm.isInst || testBranchLikelyTfm.isIPC))
		  continue;
		
	   brachLikelyLfCounter++;
	   
	   if (brachLikelyLfCounter == 1)
			branchLikelyDelaySlotTFM = testBranchLikelyTfm;
		
	   if (branchLikelyDelaySlotTFM != null && brachLikelyLfCounter >= 2)
		  break;
    }
            
	if (testBranchLikelyTfm.isBranchDestination) {
		tfMessageQueueIndex = 0;
		if (testBranchLikelyTfm instanceof TF3) {
			TF3 tf3 = (TF3)testBranchLikelyTfm;
			if (tf3.isTmoas) {
				if (!tf3.tmoas.equals(ContextManager.stateArray[testBranchLikelyTfm.contextId].getCurrentMode().tmoas))
					branchLikelyDelaySlotTFM.isBranchLikleyMaybeKilled = true; 
			}
		}
	}
	else {
		
		if (branchMessage.isBranchDestination && branchMessage.branchDestinationAddress > 0) {
			setCurrentPcVal(branchMessage,branchMessage.branchDestinationAddress, false);
		}
		else if (!branchMessage.isIPC) {
			long currentPc = ContextManager.stateArray[branchMessage.contextId].currentPc;
			long newPC = branchMessage.isAddDelaySlot ? currentPc+8 : currentPc+4;
			setCurrentPcVal(branchMessage, newPC, false);
		}
		
		createTraceRecordFor(branchMessage);
		tfMessageQueue.remove(branchMessage);
		
		branchLikelyDelaySlotTFM.isAddDelaySlot = true;
		
		tfMessageQueueIndex = 0;	
	}

	traceProcessorState = PROC_STATE_IDLE;  
    return false;
}

/**
 * Set after a misaligned copy instruction, and cleared when a load or store address arrives with
 * tMode 1; passed as the untrusted-address flag of data records.
 */
private boolean dontTrustDeltaAdLoads = false;
private boolean dontTrustDeltaAdSaves= false;

/**
 * Processes one load or store. The first step is its address (TLA or TSA) when addresses, misses
 * with addresses or filtered data are traced, otherwise its data. Address-only captures finish in
 * the address step; data captures pair TDs through resolveTd, then emit the PC record, decode the
 * instruction, assemble the data value, emit the data record and remove the message. Macro
 * instructions continue with the following loads and stores. It always returns true and leaves the
 * machine in idle.
 */
protected boolean handleStateProcessLoadStore(TFMessage targetLoadStoreTfm) throws DQException {
	boolean isDone = false;
	long loadStoreAddr = 0;
	TFMessage addrTfmMsg = targetLoadStoreTfm;

	processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
	if ((MipsDequeEngine.deviceConfiguration.traceCapturedLoadAddress || isTmLoadStoreMissHasAddr || isTmFdt) && isLoadCycle(targetLoadStoreTfm) )
		processorLoadStoreState = PROCESS_LOAD_STORE.TLA;
	else if ((MipsDequeEngine.deviceConfiguration.traceCapturedStoreAddress ||  isTmLoadStoreMissHasAddr || isTmFdt) && isStoreCycle(targetLoadStoreTfm) == true)   {
		processorLoadStoreState = PROCESS_LOAD_STORE.TSA;
	}
	else if (MipsDequeEngine.deviceConfiguration.traceCapturedStoreData || MipsDequeEngine.deviceConfiguration.traceCapturedLoadData)
		processorLoadStoreState = PROCESS_LOAD_STORE.TD;

	 while (processorLoadStoreState != PROCESS_LOAD_STORE.DONE) {
		switch (processorLoadStoreState)
		{
			case TSA: 
				loadStoreAddr = processStoreInstruction(targetLoadStoreTfm);
				continue;

			case TLA:	
				loadStoreAddr = processLoadInstruction(targetLoadStoreTfm);
				continue;
				
			case TD: 		
				if (targetLoadStoreTfm.associatedTd0 == null   && !targetLoadStoreTfm.hasNoData )  {
					try {
						// From TCB revision 6 on an MSA-data-capable core with MSA data trace off,
						// an MSA instruction is recorded with no data and finished here; every
						// other case pairs TDs through resolveTd.
						if (MipsDequeEngine.deviceConfiguration.tcbRev >= 6) {
							if (MipsDequeEngine.deviceConfiguration.msa20DataTraceCapable) {
								long currentPc = ContextManager.stateArray[targetLoadStoreTfm.contextId].currentPc;
								if (currentPc != 0 && !targetLoadStoreTfm.pcComputed)
							    	computePc(targetLoadStoreTfm);
								
								currentPc = ContextManager.stateArray[targetLoadStoreTfm.contextId].currentPc;
								if (currentPc != 0 && !MipsDequeEngine.deviceConfiguration.msaDataTraceEnabled) {
								
									IInstructionInfo instInfo = getInstructionInfoAtAddress(targetLoadStoreTfm.contextId, currentPc); 
									if (!instInfo.isMsa()) {				        	
										
										isDone = resolveTd(targetLoadStoreTfm, addrTfmMsg);
									}
									else {
										targetLoadStoreTfm.hasNoData = true;
										createTraceRecordFor(targetLoadStoreTfm);
										ceateMdiFrameLoadStoreDataVal(targetLoadStoreTfm, instInfo, loadStoreAddr, null, targetLoadStoreTfm.isLoad ? dontTrustDeltaAdLoads : dontTrustDeltaAdSaves );
										tfMessageQueue.remove(targetLoadStoreTfm);
										
										isDone = true;										

									}

								}
								else {
									isDone = resolveTd(targetLoadStoreTfm, addrTfmMsg);
								}
							}
							else {
								isDone = resolveTd(targetLoadStoreTfm, addrTfmMsg);
							}
						}
						else {
							isDone = resolveTd(targetLoadStoreTfm, addrTfmMsg);
						}
					}  
					catch(DQException e) {
						// If pairing failed before anything was linked, the machine returns to
						// idle; the message is still processed below.
						if (!isDone){
							if (targetLoadStoreTfm.associatedTd0 == null) {
								traceProcessorState = PROC_STATE_IDLE;
							}
						}
					}
				}

				if  (!targetLoadStoreTfm.hasNoData && (isTmLoadData || isTmStoreData || isTmFdt)) {
				 		
					if (isTmCapturePc || isTmFuncCallReturn) {
  						if (!isTmCapturePc) {
							long currentPc = ContextManager.stateArray[targetLoadStoreTfm.contextId].currentPc;
							if (currentPc > 0) {
		    						computePc(targetLoadStoreTfm);
		  						createTraceRecordFor(targetLoadStoreTfm);
							}
  						}
						else {
							if (!targetLoadStoreTfm.pcComputed)
	   					    	computePc(targetLoadStoreTfm);
		  					createTraceRecordFor(targetLoadStoreTfm);
						}
					}

					
					long currentPc = ContextManager.stateArray[targetLoadStoreTfm.contextId].currentPc;
					
  					if (!isTmCapturePc)  
						currentPc = loadStoreAddr;

					IInstructionInfo instInfo = null;
					boolean isCopyInst = false;
					boolean isMisaligned = false;
					boolean isMacro = false;
					if (isTmCapturePc) {
						instInfo = getInstructionInfoAtAddress(targetLoadStoreTfm.contextId, currentPc); // required to get # cycles
						isMacro = instInfo.isMacro();
						isCopyInst = instInfo.isCopyInst(); // if the instruction was misaligned, 2nd half of the data value will be missing
						if (isCopyInst)
							isMisaligned = instInfo.isMisalignedCopyInst();
					}
					
					BigInteger dataVal = null; 
					if (targetLoadStoreTfm.associatedTd0 != null) {
						dataVal = getDataValue(targetLoadStoreTfm);
					}
					
					lastTfmFrameProcessed = targetLoadStoreTfm;

					processorLoadStoreState = PROCESS_LOAD_STORE.DONE;

					if (isCopyInst && isMisaligned ) {
						dontTrustDeltaAdLoads = true;
						dontTrustDeltaAdSaves = true;
					}
					
					ceateMdiFrameLoadStoreDataVal(targetLoadStoreTfm, instInfo, loadStoreAddr, dataVal , isLoadCycle(targetLoadStoreTfm) ? dontTrustDeltaAdLoads : dontTrustDeltaAdSaves);
					
					// remove the processed message from the queue
					tfMessageQueue.remove(targetLoadStoreTfm);

					TFMessage tfm = targetLoadStoreTfm;
					boolean isLoad = false;
					long addr; 
					int j = 0;
					// Each further load or store from the queue head is processed with the first
					// instruction's info, until a branch destination is reached or one has no
					// linked TD; messages with insComp 0 or that are neither load nor store are
					// skipped.
					while (isMacro) {
						addr = 0;
					    tfm = getTfMessage(j);
					    if (tfm.isBranchDestination()) {
					   	   isMacro=false;				    	
					       	   break;
					    }
					    
					    if (tfm.insComp == 0) {
							j++;
							continue;
					    }
					    else  if (isLoadCycle(tfm)) { 
							isLoad = true;
							addr = processLoadInstruction(tfm);
					    }
					    else  if (isStoreCycle(tfm)) { 
							isLoad = false;
							addr = processStoreInstruction(tfm);
					    }
					    else {
							j++;
					    	continue;
					    }
												
						dataVal = null;
						if (tfm.associatedTd0 == null ) 
							break;
						
						dataVal = getDataValue(tfm);
						
					    if (isCopyInst && isMisaligned ) {
							dontTrustDeltaAdLoads = true;
							dontTrustDeltaAdSaves = true;
						}
						
					    ceateMdiFrameLoadStoreDataVal(tfm, instInfo, addr, dataVal, isLoad ? dontTrustDeltaAdLoads : dontTrustDeltaAdSaves);

						lastTfmFrameProcessed = tfm;
						// remove the processed message from the queue
						tfMessageQueue.remove(tfm);
					}
				}
				processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
				break;
         }
	}

	traceProcessorState = PROC_STATE_IDLE;
	isDone = true;
	
	return isDone;
}

/**
 * Builds the data value from the linked TDs. A first TD on a 64-bit pair is the low half in
 * little-endian order: first 0x11111111, second 0x22222222 give 0x2222222211111111, and big-endian
 * swaps the halves. Both halves -1 give -1. A second linked TD adds its value shifted left by 64
 * bits.
 */
private BigInteger getDataValue(TFMessage targetLoadStoreTfm) {
	BigInteger dataVal = BigInteger.valueOf(targetLoadStoreTfm.associatedTd0.ad);

	if (targetLoadStoreTfm.associatedTd0.ad == -1 &&  targetLoadStoreTfm.associatedTd0.associated64BitFirstTd != null && targetLoadStoreTfm.associatedTd0.associated64BitFirstTd.ad == -1)
			return BigInteger.valueOf(-1);
		
	if (targetLoadStoreTfm.associatedTd0.associated64BitFirstTd != null) {
		long lsb = 0;
		long msb = 0;
		if (MipsDequeEngine.deviceConfiguration.isBigEndian) {
			 lsb = targetLoadStoreTfm.associatedTd0.ad;
			 msb = targetLoadStoreTfm.associatedTd0.associated64BitFirstTd.ad;
		}
		else { 
			 lsb = targetLoadStoreTfm.associatedTd0.associated64BitFirstTd.ad;
			 msb = targetLoadStoreTfm.associatedTd0.ad;
		}
		
		dataVal = BigInteger.valueOf(msb).shiftLeft(32).add(BigInteger.valueOf(lsb));
	}

	if (targetLoadStoreTfm.associatedTd1 != null) {

		BigInteger ms = BigIntegerFactory.makeBigInteger(targetLoadStoreTfm.associatedTd1.ad);
		BigInteger dv = ms.shiftLeft(64).add(dataVal);
		dataVal = dv;
	}

	return dataVal;
}

/**
 * Without load address capture but with PC capture and no filtered data, the step goes to data or
 * finishes. Otherwise the address comes from the message itself when alternateTsaTla makes it its
 * own TLA without PC capture, or from the next unconsumed TLA, and is stored in the context.
 * Without data capture, the load is finished here with an optional PC record and a load record.
 */
private long processLoadInstruction(TFMessage targetLoadStoreTfm)
		throws DQException {
	long loadStoreAddr = 0;
	
	if (!isTmLoadAddress && isTmCapturePc && !isTmFdt ) {
		if (isTmLoadData)
			processorLoadStoreState = PROCESS_LOAD_STORE.TD;
		else
			processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
	}
	else{
		TFMessage addrTfmMsg;
		// with alternateTsaTla the message itself may carry the TLA
		if (is1004KTla(targetLoadStoreTfm) && !isTmCapturePc) // a TLA captured instead of a regular TMO message from CM
			addrTfmMsg = targetLoadStoreTfm;
		else
			addrTfmMsg = getNextAvailTfMessageTla(targetLoadStoreTfm);
		
		updateCurrentAdLoads(targetLoadStoreTfm.contextId, addrTfmMsg);
		loadStoreAddr = ContextManager.stateArray[targetLoadStoreTfm.contextId].getLoadAd();

		targetLoadStoreTfm.associatedTla = addrTfmMsg;

		if (!isTmLoadData && !isTmFdt) {
			if (MipsDequeEngine.deviceConfiguration.traceCapturedPC || MipsDequeEngine.deviceConfiguration.traceCapturedLoadTpc ) {
    			computePc(targetLoadStoreTfm);
  				createTraceRecordFor(targetLoadStoreTfm);
			}
				
			createMdiFrameLoadStoreAddr(targetLoadStoreTfm, TraceRecord.TRACETYPE_LOAD, loadStoreAddr);
			tfMessageQueue.remove(targetLoadStoreTfm);
			
			lastTfmFrameProcessed = targetLoadStoreTfm;
			processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
		}
		else
			processorLoadStoreState = PROCESS_LOAD_STORE.TD;
	}
	return loadStoreAddr;
}

/**
 * Same flow as processLoadInstruction for stores, except that filtered data trace does not bypass
 * the first check.
 */
private long processStoreInstruction(TFMessage targetLoadStoreTfm)
		throws DQException {
		long loadStoreAddr = 0;
		
		if (!isTmStoreAddress && isTmCapturePc ) {
			if (isTmStoreData)
				processorLoadStoreState = PROCESS_LOAD_STORE.TD;
			else
				processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
		}
		else {
			TFMessage addrTfmMsg;
			
			if (is1004KTsa(targetLoadStoreTfm) &&  !isTmCapturePc )
				addrTfmMsg = targetLoadStoreTfm;
			else
				addrTfmMsg = getNextAvailTfMessageTsa(targetLoadStoreTfm);
			
			updateCurrentAdStores(targetLoadStoreTfm.contextId, addrTfmMsg);
			loadStoreAddr = ContextManager.stateArray[targetLoadStoreTfm.contextId].getStoreAd();

			targetLoadStoreTfm.associatedTsa = addrTfmMsg;
			
			if (!isTmStoreData && !isTmFdt ) {

				if (MipsDequeEngine.deviceConfiguration.traceCapturedPC || MipsDequeEngine.deviceConfiguration.traceCapturedStoreTpc) {
			    	computePc(targetLoadStoreTfm);
		  			createTraceRecordFor(targetLoadStoreTfm);
				}
					
				createMdiFrameLoadStoreAddr(targetLoadStoreTfm, TraceRecord.TRACETYPE_STORE, loadStoreAddr);			
					
				tfMessageQueue.remove(tfMessageQueue.indexOf(targetLoadStoreTfm));
				lastTfmFrameProcessed = targetLoadStoreTfm;
				processorLoadStoreState = PROCESS_LOAD_STORE.DONE;
			}
			else
				processorLoadStoreState = PROCESS_LOAD_STORE.TD;
		}
		return loadStoreAddr;
}


/**
 * Drops the head message, queuing an overflow record if it was one, plus a resyncing record. It
 * then clears pairing flags, links and destinations on every remaining message, so they can be
 * paired again, and resets context and idle state. The machine returns to the sync search, or to
 * idle without PC capture.
 */
protected void resetTraceStack() throws DQException {
	long frameNum = 0;
	TFMessage tfm1 =tfMessageQueue.remove(0);
	if (tfm1 != null) {
		frameNum = tfm1.frameNumMajor; 
	}

    if (tfm1    instanceof TF5) {
		createMdiFrameOverflow((TF5) tfm1);
    }
    
  	appendMdiFrameResyncing(frameNum);

	activeTraceFrameBuffer.clear();
    
  	Iterator<TFMessage> tfmIter =tfMessageQueue.iterator();
  	while (tfmIter.hasNext()) {
  		TFMessage tfm = tfmIter.next();
  		tfm.isTestedForBranchLikely = false;
  		tfm.isTestedForTraceRestart = false;

  		tfm.associatedTmo = null;
  		tfm.associatedTpc = null;
  		tfm.cid = null;
  		tfm.branchDestinationAddress = -1;
  		if (tfm instanceof TF34Message) {
  			((TF34Message)tfm).isTdConsumed = false;
  		}
  		
  		if (tfm  instanceof TF3) {
  			TF3 tf3 = (TF3)tfm;
     		tf3.isTlaConsumed = false;
     		tf3.isTmoConsumed = false;
     		tf3.isTpcConsumed = false;
     		tf3.isCidConsumed = false;
     		tf3.isTsaConsumed = false;
     		tf3.isPcvConsumed = false;     //  allow perf counter value to be reset
     		
   	    }
	}
  	
  	traceProcessorState = PROC_STATE_SEARCH_INIT_SYNC_BRANCH;

	if (!isTmCapturePc )
		traceProcessorState = PROC_STATE_IDLE;
  	
  	tfMessageQueueIndex = 0;

	ContextManager.initAllTcStates();
	
	idleCycleCount = 0;
	lastIdleCycleFrame = null;		
	currentLoadStoreQueueDepth = -1;

}


/**
 * With alternateTsaTla, an unconsumed TLA message counts as a load in its own right.
 */
private boolean is1004KTla(TFMessage tfm) {
	if (MipsDequeEngine.deviceConfiguration.alternateTsaTla && (tfm  instanceof TF34Message)) {
		TF34Message tf34 = (TF34Message )tfm;
	    if (tf34.isTla() && !tf34.isTlaConsumed)
	    	return true;
	}       
	return false;
}

/**
 * Without PC capture, alternate TLA messages also count as loads; with PC capture only the
 * message's load flag does.
 */
protected boolean isLoadCycle(TFMessage tfm) {
	if (isTmCapturePc) {
		return tfm.isLoad;
	}
	else {
		if (tfm.isLoad)
			return true;
		return is1004KTla(tfm); 
	}
}

private boolean is1004KTsa(TFMessage tfm) {
	if (MipsDequeEngine.deviceConfiguration.alternateTsaTla && (tfm  instanceof TF34Message)) {
		TF34Message tf34 = (TF34Message )tfm;
	    if (tf34.isTsa() && !tf34.isTsaConsumed)
	    	return true;
	}       
	return false;
}

protected boolean isStoreCycle(TFMessage tfm) {
	if (isTmCapturePc) {
		return tfm.isStore;
	}
	else {
		if (tfm.isStore)
			return true;
		return is1004KTsa(tfm);
	}
}

/**
 * Only a TF3 TLA updates the context, and only with load address capture or without PC capture;
 * the second argument tells the context whether tMode is 0.
 */
protected void updateCurrentAdLoads(int context, TFMessage updateTfm) { //get current data
			if (updateTfm  instanceof TF3)
			{
			TF3 tf3 = (TF3)updateTfm;
			if ( tf3.isTla() && (isTmLoadAddress || !isTmCapturePc)) {
				ContextManager.stateArray[context].setLoadAd(tf3.ad, tf3.tMode == 0);  
				if (tf3.tMode == 1)
					dontTrustDeltaAdLoads = false;
			}
		}
}

protected void updateCurrentAdStores(int context, TFMessage updateTfm) {
		if (updateTfm  instanceof TF3)
		{
			TF3 tf3 = (TF3)updateTfm;
			if ( tf3.isTsa() && (isTmStoreAddress || !isTmCapturePc )) {
				ContextManager.stateArray[context].setStoreAd(tf3.ad, tf3.tMode == 0);
				if (tf3.tMode == 1)
					dontTrustDeltaAdSaves = false;
			}
		}
}


/**
 * Fetches and decodes the instruction at addr using the context's current CPU mode and ASID (-1
 * when ASIDs are ignored), widening the fetched range. An unreadable address throws a DQException
 * carrying the address and ASID, and addr -1 decodes opcode 0 without a fetch. A macro instruction
 * sets the context's macro flag, which stays set until the idle state clears it at a branch
 * destination.
 */
protected IInstructionInfo getInstructionInfoAtAddress(int contextId, long addr) throws DQException {
	ContextInfo context = ContextManager.stateArray[contextId];
	ITmoas mode = context.getCurrentMode().tmoas;
	int cpuMode = mode.getCpuMode();
	int asid = -1;
	asid = respectAsid ? mode.getAsid() : -1;
		
	long opCodeVal = 0;
	if (addr != -1)  {
		updateLowHighMemFetchVals(addr);
		opCodeVal = memoryManager.fetchTargetMemory(addr, asid,cpuMode);
		if (opCodeVal == -1)
	    	throw new DQException(null, addr, asid);
	}

	IInstructionInfo info = InstructionInfoFactory.makeInstructionInfo(opCodeVal, addr , cpuMode);
	if (!context.macro)
		context.macro = info.isMacro();
		
	return info;
}

/**
 * Same fetch with an explicit CPU mode; unlike the other overload it leaves the context's macro
 * flag alone.
 */
private IInstructionInfo getInstructionInfoAtAddress(int contextId, int cpuModeIn, long addr) throws DQException {
	
	int asid = -1;
	asid = respectAsid ? ContextManager.stateArray[contextId].getCurrentMode().tmoas.getAsid() : -1;
		
	long opCodeVal = 0;
	if (addr != -1)  {
		updateLowHighMemFetchVals(addr);
		opCodeVal = memoryManager.fetchTargetMemory(addr, asid,cpuModeIn);
		if (opCodeVal == -1)
	    	throw new DQException(null, addr, asid);
	}
	
	return InstructionInfoFactory.makeInstructionInfo(opCodeVal, addr , cpuModeIn);
}


/**
 * True when the major opcode (bits 31 to 26) is 0x1e, as for 0x78000000. It is false without PC
 * capture, for an inactive context or when the address cannot be read.
 */
private boolean isMsaOpcodeAtAddress(int contextId, long addr) throws DQException {
	if(!isTmCapturePc)
		return false;

	int cpuMode = 0;
	
	if (!ContextManager.stateArray[contextId].isActive)
		return false;

	TF34Message lastMode = ContextManager.stateArray[contextId].getCurrentMode();
    cpuMode = lastMode.tmoas.getCpuMode();
    
	int asid = -1;
	asid = respectAsid ? ContextManager.stateArray[contextId].getCurrentMode().tmoas.getAsid() : -1;
	
	long opCodeVal = 0;
	if (addr >= 0) {
		updateLowHighMemFetchVals(addr);
		opCodeVal = memoryManager.fetchTargetMemory(addr, asid, cpuMode);
		if (opCodeVal == -1)
			return false;
	}

	long instr = (opCodeVal >> 26 & 0x3f) ;
	
	return (instr == 0x1e);
}

/**
 * Tests whether the instruction at the address of interest is a branch-likely. That address is the
 * current PC when useCurrentPc is set, the branch destination for a branch message, or otherwise
 * the next PC (current plus 4, or the decoded length in modes 1 and 2, doubled in mode 0 for a
 * delay slot). An unconsumed TMO on the message supplies the ASID when looking forward. Only
 * mode-0 opcodes are matched, and each match increments branchLikelyCount.
 */
private boolean testPcForBranchLikley(TFMessage tfm, boolean useCurrentPc) throws DQException 
{
	if(tfm.isInst || tfm.isIPC) {
		ContextInfo tcState = ContextManager.stateArray[tfm.contextId];
		
		if (!tcState.isValidPcSet){
	    	return false;
		}
		
	    TF34Message lastMode = tcState.getCurrentMode();
		int cpuMode = lastMode.tmoas.getCpuMode();
		int delta = 4;
	    
		if (cpuMode == 1 || cpuMode == 2) { 
			delta = 2;
		}	
		
		long currentPc = tcState.currentPc;
	    
	    if (currentPc == -1) {
	    	return false;
	    }
	    
		if (tfm.isAddDelaySlot) {
			delta *= 2; 
	    }
		
		long testedPcVal = 0;
		if (cpuMode == 1 || cpuMode == 2) {
			delta = 2;
			IInstructionInfo instInfo = getInstructionInfoAtAddress(tfm.contextId, cpuMode, currentPc);

			if ( instInfo.getInstructionLength() > 0 && instInfo.getInstructionLength() != delta) {
				// sensing when I'm getting the correct length instruction from memory
				// override the detected CPU mode
				delta = instInfo.getInstructionLength() ;
			}
		}
						
		if (useCurrentPc)
			testedPcVal = currentPc;
		else if (tfm.isBranchDestination)
			testedPcVal = tfm.branchDestinationAddress;
		else testedPcVal = MipsDequeEngine.deviceConfiguration.virtualAddressMask &  (currentPc + delta) ;
				
  		updateLowHighMemFetchVals(testedPcVal);

		if (!MipsDequeEngine.skipBranchLikley) {
	    		
	    		int asid = respectAsid ? tcState.getCurrentMode().tmoas.getAsid() : -1;
	    		
				if (respectAsid) {
					if (testedPcVal > currentPc && tfm instanceof TF3) {
						TF3 tf3 = (TF3)tfm;
						if (tf3.isTmoas && !tf3.isTmoConsumed )
							asid = tf3.tmoas.getAsid();
					}
				}
	    		
	    		long opcodeVal = memoryManager.fetchTargetMemory(testedPcVal, asid, cpuMode);
				if (opcodeVal == -1)
					return false;
				
				if (cpuMode == 0) {
					if ((opcodeVal & 0xffe20000L) == 0x45020000L ) {    // BC1FL/BC1TL
						branchLikelyCount++;
						return true;
					}
					else if ((opcodeVal & 0xffe20000L) == 0x49020000L ) {    // BC2FL/BC2TL
						branchLikelyCount++;
						return true;
					}
					else if ((opcodeVal & 0xf8000000L) == 0x50000000L ) {    // BEQL, BNEL
								branchLikelyCount++;
								return true;
					}
					else if ((opcodeVal & 0xfc0e0000L ) == 0x04020000L ) {   //BGEZL + BLTZL                                            
								branchLikelyCount++;
								return true;
							}
					else if ((opcodeVal & 0xf81f0000L ) == 0x58000000L ) {  // BLEZL, BGTZL
								branchLikelyCount++;
								return true;
							}
				}
		}
	}
	return false;
}

/**
 * Returns true and stores the TMO as the context's mode when no mode is set yet or the mode
 * differs. A DQException while reading the mode also counts as a change.
 */
private boolean isModeChanged(int contextId, TF3 tf3Tmo)
{
	try {
		ContextInfo stateInfo = ContextManager.stateArray[contextId];
		if (stateInfo.isModeNotSet() || !tf3Tmo.tmoas.equals(stateInfo.getCurrentMode().tmoas)) {
			stateInfo.traceStarted = true;
			stateInfo.lastMode = tf3Tmo;
			return true;
		}
	} catch (DQException e) {
		e.printStackTrace();
		return true;
	}
    
    return false;
}

/**
 * Widens the fetched address range by the masked address.
 */
protected void updateLowHighMemFetchVals(long addr) {
	isMemoryFetched = true;
	long vaddr = (MipsDequeEngine.deviceConfiguration.virtualAddressMask & addr);
	if (vaddr < fetchLowAddr)
		fetchLowAddr = vaddr;
	
	if (vaddr > fetchHighAddr)
		fetchHighAddr = vaddr;
}

private boolean isMemoryFetched=false;
private long fetchLowAddr = Long.MAX_VALUE;
private long fetchHighAddr = 0;

/**
 * With no fetches recorded, the range spans the current PCs of all MAX_TC contexts.
 */
@Override
public AddressRange getMemoryFetchedRange() {
	if (!isMemoryFetched) {
		for (int tcNum=0; tcNum < MAX_TC; tcNum++) {
			isMemoryFetched = true;
			long pc = ContextManager.stateArray[tcNum].currentPc;
			if (pc < fetchLowAddr)
				fetchLowAddr = pc;
			
			if (pc > fetchHighAddr)
				fetchHighAddr = pc;
		}
		
		if (!isMemoryFetched)
			return new AddressRange(-2146435072L, -2146430976L);
	}
	
	return new AddressRange(fetchLowAddr, fetchHighAddr);
}

}
