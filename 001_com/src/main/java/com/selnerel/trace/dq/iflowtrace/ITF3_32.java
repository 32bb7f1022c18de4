package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceRecord;

public class ITF3_32 extends IflowTFMessage
{
	private static final int	BITCNT_BASIC	= 36;

	public long					pc				= 0;
	public long					pom				= 0;
	public long					asid			= 0;
	public long 				guestId 		= 0;

	static long					pcDeltaMask		= (long) Math.pow(2, 31) - 1;

	public ITF3_32(long frameNumMajor, long traceDataWord)
	{
		super();
		this.frameNumMajor = frameNumMajor;
		msgBitCount = BITCNT_BASIC;

		// The frame width grows with the configuration, e.g. isIflowV3 with MMU TLB and a 10-bit
		// ASID gives 36 + 3 + 8 + 2 = 49 bits, plus guestIDBitCount when isVzAse is set.
		DeviceConfiguration dqTargetInfo = MipsDequeEngine.deviceConfiguration;

		// determine bit count (and fields) according to config settings
		if (dqTargetInfo.isIflowV3)
		{
			// PC operating mode bits
			msgBitCount += 3;

			if (dqTargetInfo.isMmuTlb)
			{
				// ASID
				msgBitCount += 8;

				if (dqTargetInfo.extendAsidTo10bits == true)
				{
					msgBitCount += 2;
				}
			}

			if (dqTargetInfo.isVzAse)
			{
				msgBitCount += dqTargetInfo.guestIDBitCount;
			}
		}

		long frameMask = (long) Math.pow(2, msgBitCount) - 1;
		frameValue = frameMask & traceDataWord;

		long _val = frameValue >> 4;

		// Bits 4..34 carry PC bits 31..1, so bit 0 of pc is always 0.
		pc = (pcDeltaMask & _val) << 1;

		isaMode = 0;
		// 36'th bit to determine if instruction is 16 or 32bit
		if (((frameValue >> 35) & 1) != 1)
		{
			// instruction is compressed
			isaMode |= 0x1000L;
		}

		// check magic PCs
		long pctm = pc & 0xffffffffl;
		// This fixed PC sets isaMode bits 0x300 and pom 3. Under isIflowV3, pom is then replaced
		// by the frame field read below.
		if (pctm == 0xFF200200l)
		{
			isaMode |= 0x300L;
			pom = 3;
		}

		// retrieve PC Operating Mode, ASID and Guest ID
		int guestIdShift = 39;
		// After the PC come pom at bits 36..38, then the ASID from bit 39 (8 or 10 bits), then the
		// guest ID, whose start is tracked by guestIdShift.
		if (dqTargetInfo.isIflowV3)
		{
			pom = ((frameValue >> 36) & 0x07);

			if (dqTargetInfo.isMmuTlb)
			{
				guestIdShift += 8;
				int asidMask = 0xFF;
				if (dqTargetInfo.extendAsidTo10bits)
				{
					guestIdShift += 2;
					asidMask = 0x3FF;
				}

				asid = ((frameValue >> 39) & asidMask);
			}

			if(dqTargetInfo.isVzAse)
			{
				if(dqTargetInfo.guestIDBitCount > 0)
				{
					guestId = ((frameValue >> guestIdShift) & dqTargetInfo.guestIdBitMask);
				}
			}
		}
	}

	public String getAddressVal()
	{
		return String.format("0x%1$08X", pc & 0xffffffffl);
	}

	@Override
	public String getTmOutput()
	{
		String s = frameNumtoString();

		int l = s.length();
		String minor = s.substring(l - 2);
		String major = s.substring(0, l - 2);

		// strip leading 0's from major
		major = major.replaceAll("^0*", "");

		return major + "." + minor + ":  " + getFrameDataValue()
				+ " ITF3_32 " + getAddressVal();
	}

	@Override
	public HANDLED handleMessage(IFlowTraceProcessor tp)
			throws DQException
	{
		/* ITF3, 32-bit exception message 
		 */
		// handle change mode and asid info if any and emmit to output channel
		tp.updateAndOutputModeInfo(this);

		// Mode and ASID records are emitted before the PC record. The PC here is absolute, not a
		// delta from currentPc.
		IFlowTraceProcessor.setCurrentPc(pc, true);

		// validate current memory address range
		tp.validateMemoryAddress(pc);

		// create trace record of type branch and add it to queue
		TraceRecord traceRecord = tp.createMdiFramePc(this);
		if (tp.isValidPcAddress(traceRecord))
		{
			tp.addTraceRecord(traceRecord);
		}

		return HANDLED.YES;
	}

}
