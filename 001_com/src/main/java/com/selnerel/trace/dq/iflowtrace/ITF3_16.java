/*
 * Decodes a 20-bit frame whose bits 4 to 19 hold a signed 16-bit offset counted in halfwords.
 * Handling moves the processor's current PC by twice that offset and queues a PC trace record when
 * the address passes validation.
 */
package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.TraceRecord;

public class ITF3_16 extends IflowTFMessage
{
	private static final int BITCNT_BASIC = 20;
	public long pcDelta = 0;

	public ITF3_16(long frameNumMajor, long traceWordData)
	{
		super();
		this.frameNumMajor = frameNumMajor;
		msgBitCount = BITCNT_BASIC;
		// The mask keeps bits 0 to 19 of the trace word; after the shift by 4, the next mask keeps
		// the 16 offset bits.
		long frameMask = (long) Math.pow(2, BITCNT_BASIC) - 1;

		frameValue = frameMask & traceWordData;

		long _val = frameValue >> 4;
		long pcD_mask = (long) Math.pow(2, 16) - 1;
		pcDelta = pcD_mask & _val;
	}

	public String getAddressVal()
	{
		short sh = (short) pcDelta;
		long addr = 0;

		// Negative offsets are sign-extended through the short cast before doubling; the result is
		// then cut to 16 bits for display.
		if (pcDelta >= 0x8000L)
		{
			addr = sh << 1;
		}
		else
		{
			addr = pcDelta << 1;
		}

		return String.format("0x%1$04X", addr & 0xFFFFL);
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
				+ " ITF3_16 " + getAddressVal();
	}

	@Override
	public HANDLED handleMessage(IFlowTraceProcessor tp)
			throws DQException
	{
		long currentPc = tp.currentPc;
		/* ITF3_16 - 16-bit variation of 32-bit exception message */

		short oset = (short) pcDelta;
		// offset is in halfwords so shift it over by 1 bit for a byte offset
		if (pcDelta >= 0x8000L)
		{
			// Example: pcDelta 0xFFFE gives oset -2, so the shifted value is -4 and the PC moves
			// back four bytes; pcDelta 0x0003 moves it forward six.
			currentPc += (0xFFFF0000 | (oset << 1));
		}
		else
		{
			currentPc += (pcDelta << 1);
		}

		IFlowTraceProcessor.setCurrentPc(currentPc, true);

		TraceRecord traceRecord = tp.createMdiFramePc(this);
		if (tp.isValidPcAddress(traceRecord))
		{
			tp.addTraceRecord(traceRecord);
		}

		// YES is returned even when the record fails validation and is not queued.
		return HANDLED.YES;
	}

}
