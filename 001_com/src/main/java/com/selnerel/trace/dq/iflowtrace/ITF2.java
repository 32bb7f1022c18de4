package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceRecord;
import com.selnerel.trace.dq.instinfo.IInstructionInfo;
import com.selnerel.trace.dq.instinfo.InstructionInfoFactory;
import com.selnerel.trace.dq.util.mem.MemoryManager;

/**
 * IFlow 'Branch Taken' message
 * 
 */
public class ITF2 extends IflowTFMessage
{
	/**
	 * The frame is a fixed 2 bits, so no trace word is read and frameValue is always 0x01.
	 */
	private static final int BITCNT_BASIC = 2;

	public ITF2(long frameNumMajor)
	{
		super();
		this.frameNumMajor = frameNumMajor;
		msgBitCount = BITCNT_BASIC;
		frameValue = 0x01; // frame value is fixed if bit count is fixed
	}

	@Override
	public String getTmOutput()
	{
		String s = frameNumtoString();
		
		// The last two characters of the frame number form the minor part and the rest the major
		// part, e.g. "000123" prints as "1.23". A string shorter than two characters makes
		// substring throw.
		int l = s.length();
		String minor = s.substring(l-2);
		String major = s.substring(0, l-2);	
		// strip leading 0's from major
		major = major.replaceAll("^0*", "");
		
		return major + "." + minor + ":  " 
				+ getFrameDataValue() + " ITF2    branch";
	}

	@Override
	public HANDLED handleMessage(IFlowTraceProcessor tp)
			throws DQException
	{
		MemoryManager ltmmgr = MemoryManager.getInstance(); 
		
		/* branch taken message:
		 * Direct branch or exception type instruction within the executable range:
		 * note: If the previous pc is invalid (can happen in the hybrid tracing case)
		 * we need to look at the current instruction to see if this turns into a direct 
		 * branch with target that can be known. 
		 */
		long currentPc = tp.currentPc;
		long previousPc = tp.getPreviousPc();
		int currentAsid = tp.getCurrentASIDForMemRead();
		boolean done = false;
		int cpuMode = tp.currentCpuMode();
		
		// A negative previousPc means no previous PC is known, so the target can only come from
		// the instruction at the current PC.
		if (previousPc < 0)
		{
			long opCodeVal = ltmmgr.fetchTargetMemory(currentPc, currentAsid, cpuMode);
			
			IInstructionInfo instInfo = InstructionInfoFactory.makeInstructionInfo(
					opCodeVal, currentPc, cpuMode);
			
			// opcode of current is fine and instruction is direct jump
			if (instInfo.isTargetAddressKnowable())
			{
				// set the current pc to new target
				currentPc = instInfo.getBranchTargetAddress();
				IFlowTraceProcessor.setCurrentPc(currentPc, true);
					
				TraceRecord tfMdi = tp.createMdiFramePc(this);
					
				// In this branch HANDLED.YES is returned only if the new PC record passes the
				// address check. In the branch below, a knowable target is enough.
				if (tp.isValidPcAddress(tfMdi))
				{
					tp.addTraceRecord(tfMdi);
					done = true;
				}
			}
			else
			{// can't determine next PC. Set state to find PC.
				// Without a knowable target the parser falls back to searching for a start
				// address, and CONTINUE is returned without adding a record.
				tp.setMdiParserState(IFlowTraceProcessor.PROC_STATE.SEARCH_INIT_START_ADDR);
				return HANDLED.CONTINUE;
			}
		}
		else // previous value exists
		{
			IInstructionInfo instInfo;
			
			// special case for mips mode MM. If MM and release 2, check
			// if current PC instruction has a delay slot. If yes then resolve
			// it through handleMessageMM. Otherwise use the current PC instruction. 
			if ((cpuMode == 2) && (MipsDequeEngine.deviceConfiguration.config_AR == 2))
			{
				// read the raw instruction to check if it has delay slot
				tp.updateFetchedMemoryRange(currentPc);
				
				long opCodeVal = ltmmgr.fetchTargetMemory(currentPc,
						currentAsid, cpuMode);
				
				// A fetch result of -1 means the opcode could not be read, and decoding stops with
				// the failing address.
				if (opCodeVal == -1)
				{
					throw new DQException(null, currentPc);
				}
				
				instInfo = InstructionInfoFactory.makeInstructionInfo(opCodeVal,
						currentPc, cpuMode);
				// Without a delay slot the current instruction itself supplies the target. With
				// one, handleMessageMM decides which PC holds the branch.
				if (instInfo.hasBranchDelaySlot())
				{
					instInfo = handleMessageMM(tp, ltmmgr, currentPc, previousPc, 
							currentAsid, cpuMode);
				}
			}
			else // non MM or release 1
			{
				instInfo = handleMessageMM(tp, ltmmgr, currentPc, previousPc, 
						currentAsid, cpuMode);
			}
			
			// If no target can be computed the PC is left unchanged and HANDLED.NO is returned.
			if (instInfo.isTargetAddressKnowable())
			{
				long destAddr = instInfo.getBranchTargetAddress();
				
				// set the current pc to new target
				currentPc = destAddr;
				IFlowTraceProcessor.setCurrentPc(currentPc, true);
				
				TraceRecord traceRecord = tp.createMdiFramePc(this);
				if (tp.isValidPcAddress(traceRecord))
				{
					tp.addTraceRecord(traceRecord);
				}
				// Counted as handled even when the record fails the address check and is not
				// added.
				done = true;
			}
		}
		
		return done ? HANDLED.YES : HANDLED.NO;
	}
	
	/**
	 * Finds the instruction that determines the branch target, with
	 * special handling for MM1/MM2.
	 *  
	 * @throws DQException if target memory can't be read
	 */
	private IInstructionInfo handleMessageMM(IFlowTraceProcessor tp,
			MemoryManager ltmmgr, long currentPc, long previousPc, 
			int currentAsid, int cpuMode) throws DQException
	{
		IInstructionInfo instInfo;
		// Modes 1 and 2 pick between currentPc and previousPc before decoding. Other modes always
		// decode the current instruction first.
		if ((cpuMode == 1) || (cpuMode == 2))
		{
			tp.updateFetchedMemoryRange(currentPc);
			
			long p; 
			long opCodeVal = ltmmgr.fetchTargetMemory(currentPc,
					currentAsid, cpuMode);
			if (opCodeVal == -1)
			{
				throw new DQException(null, currentPc);
			}
			
			// If there is no delay slot for branch and subrountine
			// call instruction, take target address 
			// from previous pc which has the branch instruction. 
			if (cpuMode == 2)
			{
				// This takes bits 5..15 of the opcode. Only the two listed values keep the branch
				// at currentPc, and every other opcode uses previousPc.
				long op = (opCodeVal >> 5) & 0x7FF;
				if ((op != 0x207) && (op != 0x205))
				{
					p = previousPc;
				}
				else
				{
					p = currentPc;
				}
			}
			else
			{
				// make an instruction info object based on opcode value
				IInstructionInfo instInfo1 = InstructionInfoFactory.makeInstructionInfo(
						opCodeVal, currentPc, cpuMode);
				
				// use the currentPc only if branch does not have delay slot. 
				if (instInfo1.isBranchInstruction() && !instInfo1.hasBranchDelaySlot())
				{
					p = currentPc;
				}
				else
				{
					// previousPc is where the branch happened
					p = previousPc;
				}
			}
			
			// update memory range to have opcode at pc for target address calc
			if (p != currentPc)
			{
				// A second read is made only when p differs from currentPc. Otherwise the opcode
				// already fetched is reused.
				tp.updateFetchedMemoryRange(p);
				opCodeVal = ltmmgr.fetchTargetMemory(p,
						currentAsid, cpuMode);
				if (opCodeVal == -1)
				{
					throw new DQException(null, p);
				}
			}
			
			instInfo = InstructionInfoFactory.makeInstructionInfo(opCodeVal, 
					p, cpuMode);
		}
		else
		{
			tp.updateFetchedMemoryRange(currentPc);
			
			long opCodeVal = ltmmgr.fetchTargetMemory(currentPc, 
					currentAsid, cpuMode);
			
			if (opCodeVal == -1)
			{
				throw new DQException(null, currentPc);
			}
			
			instInfo = InstructionInfoFactory.makeInstructionInfo(opCodeVal, 
					currentPc, cpuMode);
			
			// if the current instruction is no branch, the branch was at the previous pc
			if (!instInfo.isBranchInstruction())
			{
				tp.updateFetchedMemoryRange(previousPc);
				
				opCodeVal = ltmmgr.fetchTargetMemory(previousPc, 
						currentAsid, cpuMode);
				
				if (opCodeVal == -1)
				{
					throw new DQException(null, previousPc);
				}
				
				instInfo = InstructionInfoFactory.makeInstructionInfo(opCodeVal, 
						previousPc, cpuMode);
			}
		}

		return instInfo;
	}

	@Override
	public String toString()
	{
		return getTmOutput();
	}


}
