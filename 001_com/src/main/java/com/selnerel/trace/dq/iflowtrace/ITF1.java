package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.TraceRecord;
import com.selnerel.trace.dq.instinfo.InstructionInfoFactory;
import com.selnerel.trace.dq.util.mem.MemoryManager;

/**
 * An ITF1 message marks one sequentially executed instruction and is one bit long.
 */
public class ITF1 extends IflowTFMessage {

	 private final static int BITCNT_BASIC = 1;
	 
	/**
	 * Constructor
	 */
	public ITF1(long frameNum) {
		this.frameNumMajor = frameNum;
		msgBitCount = 1;
		frameValue = 0L;
	}
	

	/**
	 * Formats the frame number as major.minor, followed by the frame data
	 * value and the ITF1 seq tag.
	 */
	@Override
	public String getTmOutput() {
		// The last two digits of the frame number are the minor part, with leading zeros stripped
		// from the major part. For example, "001203" gives "12.03" and "000005" gives ".05".
		String s = frameNumtoString();
		int l = s.length();
		String minor = s.substring(l-2);
		String major = s.substring(0,l - 2);
		major = major.replaceAll("^0*", "");
		return major + "." + minor + ":  " + this.getFrameDataValue() + " ITF1    seq";
	}

	/**
	 * For ITF1 (sequential execution) the pc value is incremented by the
	 * length of the current instruction: 4 bytes, or in MIPS16e and microMips modes the
	 * length of the fetched instruction.
	 * <p>
	 * If the processor flagged a delay slot, the increment is doubled.
	 * <p>
	 * A PC record is added when the new PC is a valid address.
	 */
	@Override
	public HANDLED handleMessage(IFlowTraceProcessor traceProcessor) throws DQException {
		long currentPc = traceProcessor.currentPc;
		int cpuMode = traceProcessor.currentCpuMode();
		long opCodeVal;		
		traceProcessor.updateFetchedMemoryRange(currentPc);
		// Only cpuMode 1 and 2 read the opcode to learn the instruction length; all other modes step 4
		// bytes.
		int delta = 4;
		if (cpuMode == 1 || cpuMode == 2) {
			opCodeVal = MemoryManager.getInstance().fetchTargetMemory(
					currentPc, traceProcessor.getCurrentASIDForMemRead(),
					cpuMode);
			if (opCodeVal == -1) {
				throw new DQException(null, currentPc);
			} else {
				delta = InstructionInfoFactory.makeInstructionInfo(
						opCodeVal, 0, cpuMode,false).getInstructionLength();
			}
		}
		// In a delay slot the step is doubled; for example, 0x1000 in mips32 becomes 0x1008.
		if(traceProcessor.isDelaySlot) delta *= 2;
		currentPc +=  (long)delta;
		IFlowTraceProcessor.setCurrentPc(currentPc, true);
		// An unreadable PC throws before any record is made. A PC inside the non-executable ROM
		// range is tracked but not reported.
		traceProcessor.validateMemoryAddress(currentPc);
		TraceRecord tfMdi = traceProcessor.createMdiFramePc(this);
		if (traceProcessor.isValidPcAddress(tfMdi)) {
			traceProcessor.addTraceRecord(tfMdi);
		}
		return HANDLED.YES;
	}
	
	@Override
	public  String toString(){
		return this.getTmOutput();
	}
}
