package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.FrameRange;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceProcessor;
import com.selnerel.trace.dq.core.TraceRecord;
import com.selnerel.trace.dq.core.TraceRecordFlags;
import com.selnerel.trace.dq.instinfo.IInstructionInfo;
import com.selnerel.trace.dq.instinfo.InstructionInfoFactory;
import com.selnerel.trace.dq.model.ITraceSource;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;
import com.selnerel.trace.dq.util.mem.MemoryManager;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Turns iFlow trace messages into TraceRecords. It starts in SEARCH_INIT_START_ADDR to find a sync
 * message, then stays in IDLE. Records are queued in traceRecordStack and handed out one per call.
 */
public class IFlowTraceProcessor extends TraceProcessor {
	static MemoryManager ltmmgr = MemoryManager.getInstance();

	/**
	 * Despite its name this is used as a FIFO: records are appended at the end and taken from
	 * index 0.
	 */
	private ArrayList<TraceRecord> traceRecordStack = new ArrayList<TraceRecord>();

	TraceRecord lastProcessedMdiFrame = null;

	IFlowTmMsgManager tmm = null;

	//the number of the CPU core associated with this processor
	int coreNumber = -1;

	IflowTFMessage lastFrameProcessedTfm = null;

	private PROC_STATE traceRecordParserState = PROC_STATE.SEARCH_INIT_START_ADDR;

	public PROC_STATE getMdiParserState() {
		return traceRecordParserState;
	}

	public void setMdiParserState(PROC_STATE mdiParserState) {
		this.traceRecordParserState = mdiParserState;
	}

	// the frame fifo index pointer
	private int fifoIndexPtr = 0;

	// the FIFO of pending trace messages
	ArrayList<IflowTFMessage> frameFifo = new ArrayList<IflowTFMessage>();

	// buffer of trace records on their way out of getNextTraceRecord()
	ArrayList<TraceRecord> activeTraceFrameBuffer = new ArrayList<TraceRecord>();

	TFMessage targetFrame = null;

	boolean abortProcessing = false;

	FrameRange processedRange = new FrameRange();

	int savedSearchMode = 0;

	// the last processed PC address of the analyzer.
	private static long previousPc = 0;

	/**
	 * Holds the last value computed by currentCpuMode(). It is static, so all instances share it.
	 */
	public static int cm;

	public static long getPreviousPc() {
		return previousPc;
	}

	public static void setPreviousPc(long previousPc) {
		IFlowTraceProcessor.previousPc = previousPc;
	}

	/**
	 * Static, so every instance of this class reads and writes the same PC.
	 */
	static long currentPc = 0;

	/**
	 * The old currentPc must be copied before it is overwritten. With updatePreviousPc false,
	 * previousPc is left untouched.
	 */
	public static void setCurrentPc(long pc, boolean updatePreviousPc) {
		if (updatePreviousPc)
			previousPc = currentPc;
		currentPc = pc;
	}

	// current instruction set mode
	long currentIsam = -2;

	public long getCurrentIsam() {
		return currentIsam;
	}

	public void setCurrentIsam(long currentIsam) {
		this.currentIsam = currentIsam;
	}

	/**
	 * -1 means no POM has been seen yet. createMdiFrameIflowModeInfo reports it as 0.
	 */
	long currentPom = -1;

	long currentAsid = -1;

	long currentGuestId = -1;

	private boolean continueOnMemoryError = false;

	/**
	 * -1 means no cycle record has been produced yet, so the first one reports 0 cycles.
	 */
	long deltaCycleAccum = -1;

	public long getDeltaCycleAccum() {
		return deltaCycleAccum;
	}

	public void setDeltaCycleAccum(long deltaCycleAccum) {
		this.deltaCycleAccum = deltaCycleAccum;
	}

	String activeLaunchName = "";

	IflowTFMessage lastReturnedTfmFromStack = null;

	boolean lastFrameWasGap = false;

	// State enumeration for IFlowTfProcessor;
	enum PROC_STATE {
		IDLE, SEARCH_INIT_START_ADDR
	}

	// State enumeration for MDI processing during IDLE state.
	enum MDI_PROC_RUN_STATE {
		IDLE, RUN
	}

	//
	// return the currently active ASID value (it might be 0),
	// or -1 when ASIDs are not respected
	//
	int getCurrentASIDForMemRead() {
		if (MipsDequeEngine.respectAsidMmid)
			return (int) currentAsid;
		else
			return -1;
	}

	/**
	 * Constructor
	 */
	public IFlowTraceProcessor() {
	}

	//
	// iFlow trace flow processor constructor
	//
	public IFlowTraceProcessor(ITraceSource tracesrc) {
		deviceConfig = MipsDequeEngine.deviceConfiguration;
		tmm = new IFlowTmMsgManager(deviceConfig, tracesrc);
		coreNumber = (int) deviceConfig.srcId;
	}

	private int memoryErrorCount = 0;

	static boolean isDelaySlot = false;

	/*
	 * a wrapper for the private "next" method.
	 */
	@Override
	public TraceRecord getNextTraceRecord() throws DQException {
		TraceRecord tfmdi = next();
		if (tfmdi == null)
			return null;
		// a memory read error record
		if (tfmdi.recordType == TraceRecord.TRACETYPE_MEM_READ_ERROR) {
			// resetToInitState keeps frameFifo, so parsing resumes at the next sync among the
			// pending messages.
			if (continueOnMemoryError) {
				// if the user has requested continuation on memory
				// errors, then halt and restart processing at the
				// next sync
				resetToInitState();
			} else {
				memoryErrorCount++;
				// The count is not reset here. Each further error beyond the limit adds another
				// limit record, until a record of another type clears the count. Type 0 records
				// neither count nor clear.
				if (memoryErrorCount > MipsDequeEngine.memoryRetryLimit) {
					// if the memory error count exceeds the limit,
					// then create an MDI memory error limit frame.
					appendMdiFrameMemoryErrorLimit(tfmdi.framenum);
				}
			}
		} else if (tfmdi.recordType != TraceRecord.TRACETYPE_TS) {
			// if a frame other than memory error is processed,
			// reset the memory error count.
			memoryErrorCount = 0;
		}
		// One record is added and one removed per call, so the record returned is the one next()
		// just produced.
		activeTraceFrameBuffer.add(tfmdi);

		if (!activeTraceFrameBuffer.isEmpty()) {
			TraceRecord returnframe = activeTraceFrameBuffer.get(0);
			activeTraceFrameBuffer.remove(0);
			return returnframe;
		} else
			return null;
	}

	/**
	 * A convenience to set all parser data to their initialized reset state.
	 * 
	 */
	private void resetToInitState() {
		// Unlike initializeTraceProcessor, this leaves frameFifo intact.
		traceRecordParserState = PROC_STATE.SEARCH_INIT_START_ADDR;
		traceRecordStack.clear();
		fifoIndexPtr = 0;
		currentIsam = -2;
		currentAsid = -1;
		currentPom = -1;
		deltaCycleAccum = -1;
		activeTraceFrameBuffer.clear();
		processedRange = null;
		currentGuestId = -1;
	}

	/**
	 * set whether processing restarts at the next sync after a memory error
	 */
	@Override
	public void setMemoryErrorResetThreshold(boolean cont) {
		continueOnMemoryError = cont;
	}

	/**
	 * Appends a memory error limit record.
	 * 
	 * @param frmnum
	 *            : the frame number associated with this error limit condition.
	 */
	protected void appendMdiFrameMemoryErrorLimit(long frmnum) {
		TraceRecordFlags frmField = new TraceRecordFlags();
		TraceRecord tfMdi = new TraceRecord(deviceConfig, null, TraceRecord.TRACETYPE_MEM_ERROR_LIMIT, frmnum, frmField,
				0L, BigInteger.ZERO);
		addTraceRecord(tfMdi);
	}

	@Override
	public void initializeTraceProcessor() {
		traceRecordParserState = PROC_STATE.SEARCH_INIT_START_ADDR;
		traceRecordStack.clear();
		frameFifo.clear();
		fifoIndexPtr = 0;
		currentIsam = -2;
		currentAsid = -1;
		currentPom = -1;
		deltaCycleAccum = -1;
		activeTraceFrameBuffer.clear();
		processedRange = null;
		currentGuestId = -1;
	}

	/**
	 * Returns the message at fifoIndexPtr without advancing; callers advance the index. When the
	 * index passes the end, the FIFO is refilled from tmm. If nothing arrives, error code 1 is
	 * thrown, which next() turns into a null return.
	 */
	private IflowTFMessage getNextAvailTfMessage() throws DQException {
		int size = frameFifo.size();
		if (fifoIndexPtr >= size) {
			frameFifo.addAll(tmm
					.getNextTFMessageBlockbyCore());
			size = frameFifo.size();
		}
		if (fifoIndexPtr < size) {
			lastReturnedTfmFromStack = frameFifo.get(fifoIndexPtr);
			return lastReturnedTfmFromStack;
		} else {
			//we've run out of trace, so throw exception
			throw new DQException(1, null);
		}
	}

	//
	// The next group of methods are factory methods
	// used to create frames from each of the incoming
	// iflow trace frames.
	// they are used within the
	// IflowTFMessage.handleMessage(...) methods.
	//
	TraceRecord createMdiFramePc(IflowTFMessage itfm) {
		TraceRecordFlags frmField = new TraceRecordFlags();
		TraceRecord tfMdi = new TraceRecord(deviceConfig, itfm, TraceRecord.TRACETYPE_PC, itfm.frameNumMajor, frmField, currentPc, null);
		tfMdi.ASID = getCurrentASIDForMemRead();
		return tfMdi;
	}

	TraceRecord createMdiFrameIflowModeInfo(IflowTFMessage itfm) {
		// Negative POM and ASID are clamped to 0, so the mode record never carries -1 for them.
		// The guest ID is passed as it stands.
		if(currentPom < 0) currentPom = 0;
		if(currentAsid < 0) currentAsid = 0;
		return new TraceRecord(deviceConfig, itfm, TraceRecord.TRACETYPE_IFLOW_3_SYNC_INFO, itfm.frameNumMajor,
								new TraceRecordFlags(),
									currentPc, BigInteger.valueOf(currentIsam), currentPom, currentAsid, currentGuestId);
	}

	/**
	 * This method generates a MDI Frame showing total execution cycle value
	 * accumulated from the previously generated MDI cycle frame.
	 * 
	 * @param itfm
	 *            : the ITF that is associated with the cycle frame
	 * @return the cycle record
	 */
	TraceRecord createMdiFrameCycles(IflowTFMessage itfm) {
		long cycles;

		// For example, with deltaCycleAccum 0 and deltaCycle 37 the record carries 37. With
		// deltaCycleAccum -1 it carries 0. Either way the base is then 0.
		if (deltaCycleAccum == -1)
			cycles = 0;
		else
			cycles = deltaCycleAccum + itfm.deltaCycle;
		TraceRecord tfMdi = new TraceRecord(deviceConfig, itfm, TraceRecord.TRACETYPE_IDLE_CYCLES, itfm.frameNumMajor, new TraceRecordFlags(), currentPc, BigInteger.valueOf(cycles));
		// reset the cycle base value to zero
		deltaCycleAccum = 0;
		return tfMdi;
	}

	/**
	 * @param itfm
	 *            : the ITF that is associated with the gap frame
	 * @return the frame gap frame
	 */
	TraceRecord createMdiFrameGap(IflowTFMessage itfm) {
		return new TraceRecord(deviceConfig, itfm, TraceRecord.TRACETYPE_GAP, itfm.frameNumMajor,
				new TraceRecordFlags(), currentPc, BigInteger.ZERO);
	}

	/**
	 * Creates the SBM trace frame for a trigger match
	 * 
	 * @param itfm
	 *            the SBM message
	 * @return the trigger match trace frame
	 */
	TraceRecord createMdiFrameTrigMatchSbm(ITF_SBM itfm) {
		// Bits 2 and up hold the breakpoint id, and bit 0 is 0 for an instruction breakpoint and 1
		// otherwise. Id 3 gives 12 or 13.
		long val = (itfm.breakpointId << 2)
				| (itfm.instBreakpoint ? 0 : 1);
		return new TraceRecord(deviceConfig, itfm, TraceRecord.TRACETYPE_TRIGGER_MATCH,
				itfm.frameNumMajor, new TraceRecordFlags(), currentPc, BigInteger.valueOf(val));
	}

	/**
	 * Creates the MDI trace frame for a FDT trigger match.
	 * 
	 * @param itfm
	 *            the SFDT message
	 * @return the trigger match MDI trace frame
	 */
	TraceRecord createMdiFrameTrigMatchFdt(ITF_SFDT itfm) {
		TraceRecordFlags frmField = new TraceRecordFlags();
		// Bit 0 is always 1 here, so id 3 gives 13.
		long val = (itfm.beakpointId << 2) | 0x1L;
		return new TraceRecord(deviceConfig, itfm, TraceRecord.TRACETYPE_TRIGGER_MATCH,
				itfm.frameNumMajor, frmField, currentPc, BigInteger.valueOf(val));
	}

	/**
	 * Creates the software utm trace frame for a utm1 or utm2 set
	 * 
	 * @param itfm
	 *            the SUTM message
	 * @return the software utm trace frame
	 */
	TraceRecord createMdiFrameUtm(ITF_SUTM itfm) {
		// The address field carries 1 for utm1 and 2 otherwise.
		return new TraceRecord(deviceConfig, itfm, TraceRecord.TRACETYPE_UTM,
				itfm.frameNumMajor, new TraceRecordFlags(), itfm.isUtm1 ? 1
						: 2, BigInteger.valueOf(itfm.data));
	}

	/**
	 * Creates the memory load/store trace frame for a given SFDT message.
	 * 
	 * @return the trace frame
	 */
	TraceRecord createMdiFrameLdstValue(ITF_SFDT itfm) {
		return new TraceRecord(deviceConfig, itfm, getLdstMdiType(itfm),
				itfm.frameNumMajor, new TraceRecordFlags(), itfm.addr,
				BigInteger.valueOf(itfm.dataValue));
	}

	/**
	 * Maps the data transfer size of a given sfdt trace frame to one of the
	 * load/store record types.
	 * 
	 * @param itfm
	 *            : the trace frame
	 * @return 6 - 13; sizes other than 8, 16, 32 or 64 bits map to the
	 *         32 bit types
	 */
	private static int getLdstMdiType(ITF_SFDT itfm) {
		// Bytes are converted to bits: 4 bytes gives 32, so type 10 for a load and 11 for a store.
		// An odd size such as 3 bytes (24) falls to the 32-bit types.
		switch (((int) itfm.dataSizeBytes) * 8) {
		case 8:
			if (itfm.isLoad)
				return TraceRecord.TRACETYPE_LOAD8;
			else
				return TraceRecord.TRACETYPE_STORE8;
		case 16:
			if (itfm.isLoad)
				return TraceRecord.TRACETYPE_LOAD16;
			else
				return TraceRecord.TRACETYPE_STORE16;
		case 32:
			if (itfm.isLoad)
				return TraceRecord.TRACETYPE_LOAD32;
			else
				return TraceRecord.TRACETYPE_STORE32;
		case 64:
			if (itfm.isLoad)
				return TraceRecord.TRACETYPE_LOAD64;
			else
				return TraceRecord.TRACETYPE_STORE64;
		default:
			if (itfm.isLoad)
				return TraceRecord.TRACETYPE_LOAD32;
			else
				return TraceRecord.TRACETYPE_STORE32;
		}
	}

	/**
	 * Test and return valid state. Is pc within System ROM non-executable
	 * address range (0xFF20_0000 to 0xFF2F_FFFF)? if so return FALSE, else
	 * return TRUE.
	 * 
	 * @param tfmdi
	 *            : the current [SET_PC] frame to test.
	 * @return - true if PC is valid, false otherwise.
	 */
	boolean isValidPcAddress(TraceRecord tfmdi) {
		// Both bounds are inclusive.
		if (tfmdi.addr >= 0xff200000L && tfmdi.addr <= 0xff2fffffL) {
			return false;
		}
		return true;
	}

	/*
	 * Tracks changes of the instruction set mode, POM, ASID and guest ID
	 * and emits a mode info record when any of them changes.
	 */
	void updateAndOutputModeInfo(IflowTFMessage itfm) {
		boolean outputModeFrame = false;
		// Only these four message types can change mode state; all other messages leave it and
		// emit nothing.
		if (itfm instanceof ITF3_32 || itfm instanceof ITF_SFCR
				|| itfm instanceof ITF_SBM
				|| itfm instanceof ITF_SPMC) {
			if (currentIsam != itfm.isaMode) {
				currentIsam = itfm.isaMode;
				outputModeFrame = true;
			}
			if (itfm instanceof ITF3_32) {
				ITF3_32 itf32 = (ITF3_32) itfm;
				// On iFlow v3 an ITF3_32 carries POM, ASID and guest ID. Otherwise only POM is
				// tracked.
				if (MipsDequeEngine.deviceConfiguration.isIflowV3) {
					if (currentPom != itf32.pom) {
						outputModeFrame = true;
						currentPom = itf32.pom;
					}
					if (currentAsid != itf32.asid) {
						outputModeFrame = true;
						currentAsid = itf32.asid;
					}
					if (currentGuestId != itf32.guestId) {
						outputModeFrame = true;
						currentGuestId = itf32.guestId;
					}
				} else if (currentPom != itf32.pom) {
					outputModeFrame = true;
					currentPom = itf32.pom;
				}
			}
			if (itfm instanceof ITF_SPMC && MipsDequeEngine.deviceConfiguration.isIflowV3) {
				ITF_SPMC itfspmc = (ITF_SPMC) itfm;
				if (currentPom != itfspmc.pom) {
					outputModeFrame = true;
					currentPom = itfspmc.pom;
				}

				if (currentAsid != itfspmc.asid) {
					outputModeFrame = true;
					currentAsid = itfspmc.asid;
				}

				if (currentGuestId != itfspmc.guestId) {
					outputModeFrame = true;
					currentGuestId = itfspmc.guestId;
				}
			}
			// At most one mode record is emitted, even when several fields changed.
			if (outputModeFrame == true) {
				TraceRecord tfmdi = createMdiFrameIflowModeInfo(itfm);
				addTraceRecord(tfmdi);
			}
		}
	}

	/**
	 * The comparison is by identity. If tfm is not in the FIFO, the FIFO is emptied.
	 */
	private void setTfmFifoStartMessage(IflowTFMessage tfm) {
		while (!frameFifo.isEmpty() && frameFifo.get(0) != tfm) {
			frameFifo.remove(0);
		}
	}

	/*
	 * Used during the SEARCH_INIT_START_ADDR state to search for the initial
	 * PC message.
	 */
	private IflowTFMessage getNextCompletePcITFMessage() throws DQException {
		// Skips messages that cannot start decoding. The match is then moved to the FIFO head and
		// the index reset to 0, so the skipped messages are discarded.
		IflowTFMessage tfm;
		do {
			tfm = getNextAvailTfMessage();
			fifoIndexPtr++;
			if (tfm == null)
				return null;
		} while (!((tfm instanceof ITF3_32) || (tfm instanceof ITF_SFCR)
				|| (tfm instanceof ITF_SBM)
				|| (tfm instanceof ITF_SFDT)
				|| (tfm instanceof ITF_SUTM) || (tfm instanceof ITF_SPMC)));

		setTfmFifoStartMessage(tfm);
		fifoIndexPtr = 0;
		return tfm;
	}

	/*
	 * if (not br-likley opcode): result = false; if
	 * (branch-likley-opcode): look ahead two messages; if the second one is
	 * not a branch-taken indication, result = true
	 */
	private boolean testIsDelaySlot() throws DQException {
		// The two lookahead reads only move fifoIndexPtr, which is reset to 0 afterwards, so no
		// message is consumed. If fewer than two messages remain, the code 1 error ends this pass.
		boolean isBranchLikely = MipsDequeEngine.skipBranchLikley == false
				&& testCurrentPcForBranchLikley();
		boolean result = false;
		IflowTFMessage nextItfMessage = null;
		if (isBranchLikely) {
			for (int count = 0; count < 2; count++) {
				nextItfMessage = getNextAvailTfMessage();
				fifoIndexPtr++;
			}
			if (branchTakenIndication(nextItfMessage) == false) {
				result = true;
			}
			fifoIndexPtr = 0;
		}
		return result;
	}

	protected TraceRecord next() throws DQException {
		// Queued records are drained before any further message is read.
		if (!traceRecordStack.isEmpty()) {
			TraceRecord traceRecord = traceRecordStack.get(0);
			traceRecordStack.remove(0);
			return traceRecord;
		}

		try {
			fifoIndexPtr = 0;
			boolean done = false;
			IflowTFMessage nextItfMessage = null;

			while (!done) {
				switch (traceRecordParserState) {
				case SEARCH_INIT_START_ADDR:

					// handleMessage sets currentPc first. previousPc is then set to -1 so the sync
					// point has no predecessor, unless checkForBranchDelaySlotAtSync finds a
					// branch just before it. The state moves to IDLE even when no message was
					// found.
					nextItfMessage = getNextCompletePcITFMessage();
					if (nextItfMessage != null) {
						nextItfMessage.handleMessage(this);
						previousPc = -1;
						checkForBranchDelaySlotAtSync();
						done = true;
						frameFifo.remove(nextItfMessage);
					}
					traceRecordParserState = PROC_STATE.IDLE;
					break;

				case IDLE:
					/*
					 * Determine if the current message group is a delay slot if
					 * so, set the processor state to indicate so. If it is not
					 * a Delay Slot, then set the processor state to indicate so
					 */
					isDelaySlot = testIsDelaySlot();
					// The message is read at the FIFO head; the delay-slot lookahead above did not
					// consume it.
					nextItfMessage = getNextAvailTfMessage();
					IflowTFMessage.HANDLED handled = nextItfMessage
							.handleMessage(this);
					done = handled == IflowTFMessage.HANDLED.YES;
					// CONTINUE leaves the message in the FIFO and repeats the loop. Any other
					// result removes it and ends the pass.
					if (handled == IflowTFMessage.HANDLED.CONTINUE)
						break;
					lastFrameProcessedTfm = nextItfMessage;
					frameFifo.remove(nextItfMessage);
					done = true;
					break;
				}
			}
			// when the record stack is non-empty, send the first item for
			// return
			if (!traceRecordStack.isEmpty()) {
				// lastFrameWasGap is set when a gap record is returned and cleared only when no
				// record is returned.
				TraceRecord traceRecord = traceRecordStack.get(0);
				if (traceRecord.recordType == TraceRecord.TRACETYPE_GAP)
					lastFrameWasGap = true;
				traceRecordStack.remove(0);
				return traceRecord;
			} else {
				//the stack is empty, so return NULL.
				lastFrameWasGap = false;
				return null;
			}
		} catch (DQException ex) {
			// Code 0 (memory read) produces a memory error record at the failing address. The
			// failing message is dropped so it is not handled again. Code 1 (out of trace) returns
			// null, code 2 is rethrown, and other codes return null.
			switch (ex.getErrCode()) {
			case 0: {
				if(lastReturnedTfmFromStack != null){
					lastFrameProcessedTfm = lastReturnedTfmFromStack;
					TraceRecordFlags frmField = new TraceRecordFlags();
					TraceRecord tfMdi = new TraceRecord(deviceConfig, lastReturnedTfmFromStack, TraceRecord.TRACETYPE_MEM_READ_ERROR, lastReturnedTfmFromStack.frameNumMajor, frmField, ex.getMemReadErrorAddress(), BigInteger.ZERO);
					tfMdi.ASID = this.getCurrentASIDForMemRead();
					frameFifo.remove(lastReturnedTfmFromStack);
					addTraceRecord(tfMdi);
					if(!traceRecordStack.isEmpty()){
						TraceRecord tfMdiReturn = traceRecordStack.get(0);
						traceRecordStack.remove(0);
						return tfMdiReturn;
					}else{
						return null;
					}
				}else{
					return null;
				}
			}				
			case 1:
				break;
			case 2:
				throw new DQException(ex.getErrCode(), ex);
			}

		}
		return null;

	}

	/**
	 * When the opcode at the sync PC equals the checked value, the instruction 4 bytes back (modes
	 * 0 and 3) or 2 bytes back (modes 1 and 2) is decoded. If it is a branch, its address becomes
	 * previousPc. An unreadable fetch (-1) leaves previousPc unchanged.
	 */
	private void checkForBranchDelaySlotAtSync() {
		long opCodeVal;
		int cpuMode = currentCpuMode();
		opCodeVal = ltmmgr.fetchTargetMemory(currentPc,
				getCurrentASIDForMemRead(), cpuMode);
		int delta = 0;
		switch (cpuMode) {
		case 0: //mips32
		case 3: //mips64
			if (opCodeVal == 0x00000000)
				delta = -4;
			break;
		case 1:
		case 2: //microMips
			if (opCodeVal == 0x00000C00)
				delta = -2;
			break;
		}
		if (delta != 0) {
			long testPc = currentPc + delta;
			opCodeVal = ltmmgr.fetchTargetMemory(testPc,
					getCurrentASIDForMemRead(), currentCpuMode());
			if (opCodeVal != -1) {
				IInstructionInfo instInfo = InstructionInfoFactory
						.makeInstructionInfo(opCodeVal, testPc, cpuMode);
				if (instInfo.isBranchInstruction()) {
					previousPc = testPc;
				}
			}
		}
	}

	/**
	 * Appended at the end, so records are returned in the order they were added.
	 */
	void addTraceRecord(TraceRecord traceRecord) {
		traceRecordStack.add(traceRecord);
	}

	int activeProcessId = -1;

	/**
	 * The exempt address is neither fetched nor added to the fetched range. An unreadable address
	 * throws a DQException carrying that address.
	 */
	void validateMemoryAddress(long addr) throws DQException {
		if (addr == 0xff200200L)
			return;
		updateFetchedMemoryRange(addr);
		long opCodeVal = ltmmgr.fetchTargetMemory(addr,
				getCurrentASIDForMemRead(), currentCpuMode());
		if (opCodeVal == -1) {
			throw new DQException(null, addr);
		}
	}

	/**
	 * @return cpuMode integer value: 0 = mips32, 2 = microMips ASE,
	 *         1 = other ASE mode.
	 */
	public int currentCpuMode() {
		// Bits 11 to 13 of the ISA mode select the ASE; for example, 0x800 gives 1. The initial
		// value -2 has these bits set, so before any mode message this reports an ASE mode.
		if (((currentIsam >>> 11) & 7) > 0) { //in ASE mode, ISE > 0
			cm = MipsDequeEngine.deviceConfiguration.isMicromipsAse ? 2
					: 1;
		} else {
			cm = 0;
		}
		return cm;
	}

	/*
	 * Tests whether the opcode at the current PC is a branch-likely
	 * instruction. Only mips32 mode is tested.
	 */
	private boolean testCurrentPcForBranchLikley() {
		// Only mode 0 is tested. A failed fetch throws inside the try and is caught, so unreadable
		// memory counts as not branch-likely. For example, 0x5022000C masked with 0xf8000000 gives
		// 0x50000000, a match.
		boolean bl = false;
		long opCodeVal;
		int cpuMode = currentCpuMode();
		try {
			if (cpuMode != 0)
				return false;

			updateFetchedMemoryRange(currentPc);
			opCodeVal = ltmmgr.fetchTargetMemory(currentPc,
					getCurrentASIDForMemRead(), cpuMode);
			if (opCodeVal == -1) {
				throw new DQException(null, currentPc);
			}

			if (((opCodeVal & 0xffe20000L) == 0x45020000L)) { // BC1FL, BC1TL
				bl = true;
			} else if ((opCodeVal & 0xffe20000L) == 0x49020000L) {
				// BC2FL, BC2TL
				bl = true;
			} else if ((opCodeVal & 0xf8000000L) == 0x50000000L) {
				// BEQL, BNEL
				bl = true;
			} else if ((opCodeVal & 0xfc0e0000L) == 0x04020000L) { // REGIMM
				// a REGIMM branch-likely form
				bl = true;
			} else if ((opCodeVal & 0xf81f0000L) == 0x58000000L) {
				// BLEZL, BGTZL
				bl = true;
			}
		} catch (Exception ex) {
			return false;
		}
		return bl;
	}

	/*
	 * Is the given message is a branch indication message? - yes if it is one
	 * of: ITF3_8 or ITF3_16 or ITF3_32, ITF2;
	 * 
	 * @param itfm : the tf message to test
	 */
	private boolean branchTakenIndication(IflowTFMessage itfm) {
		// Any other message type, ITF1 included, counts as branch not taken.
		return (itfm instanceof ITF3_8 || itfm instanceof ITF3_16
				|| itfm instanceof ITF3_32 || itfm instanceof ITF2 ? true
				: false);
	}

	//
	// the lowest and highest memory addresses fetched so far
	//
	private long fetchLowAddr = 0xffffffffL;

	/**
	 * The low address starts at 0xffffffff and the high address at 0, so before any fetch low is
	 * greater than high. Addresses are not masked, so values above 32 bits extend the high end.
	 */
	private long fetchHighAddr = 0;

	public static long U32_MASK = 0x00000000ffffffffL;

	void updateFetchedMemoryRange(long address) {
		if (address < fetchLowAddr) {
			fetchLowAddr = address;
		}
		if (address > fetchHighAddr)
			fetchHighAddr = address;
	}

	@Override
	public AddressRange getMemoryFetchedRange() {
		return new AddressRange(fetchLowAddr, fetchHighAddr);
	}

	protected boolean chkNotTF1OrTF6(TFMessage targetUnknownTfm) {
		return false;
	}

	public static void setDelaySlot(boolean isDelaySlot) {
		IFlowTraceProcessor.isDelaySlot = isDelaySlot;
	}

}
