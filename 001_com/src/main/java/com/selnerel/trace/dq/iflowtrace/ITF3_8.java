package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.TraceRecord;

public class ITF3_8 extends IflowTFMessage
{
	private static final int	BITCNT_BASIC	= 12;
	public long					pcDelta			= 0;

	public ITF3_8(long frameNumMajor, long traceworddata)
	{
		super();
		this.frameNumMajor = frameNumMajor;
		msgBitCount = BITCNT_BASIC;
		// The frame holds 12 bits, and bits 4..11 are the 8-bit PC delta in halfwords, e.g. frame
		// 0xFF3 gives pcDelta 0xFF.
		long frame_mask = (long) Math.pow(2, BITCNT_BASIC) - 1;

		frameValue = frame_mask & traceworddata;

		long val = frameValue >> 4;
		long pcD_mask = (long) Math.pow(2, 8) - 1;
		pcDelta = pcD_mask & val;
	}

	public String getAddressVal()
	{
		byte bt = (byte) pcDelta;
		long addr = 0;

		if (pcDelta >= 0x80L)
		{
			// Printed as an 8-bit byte offset: pcDelta 0xFF becomes -2, shown as 0xFE.
			addr = bt << 1;
		}
		else
		{
			addr = pcDelta << 1;
		}

		return String.format("0x%1$02X", addr & 0xFFL);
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
				+ " ITF3_8  " + getAddressVal();
	}

	@Override
	public HANDLED handleMessage(IFlowTraceProcessor tp)
			throws DQException
	{

		/* ITF3_8, 8-bit variation of 32bit exception message */

		byte oset = (byte) pcDelta;
		long currentPc = tp.currentPc;
		// offset is in halfwords so shift it over by 1 for byte offset
		if (pcDelta >= 0x80L)
		{
			// Sign-extends the delta: pcDelta 0xFF moves the PC back 2 bytes, and 0x10 moves it
			// forward 0x20.
			currentPc += (0xFFFFFF00 | (oset << 1));
		}
		else
		{
			currentPc += (pcDelta << 1);
		}

		IFlowTraceProcessor.setCurrentPc(currentPc, true);

		// create trace record of type branch and add it to queue
		TraceRecord traceRecord = tp.createMdiFramePc(this);
		if (tp.isValidPcAddress(traceRecord))
		{
			tp.addTraceRecord(traceRecord);
		}

		return HANDLED.YES;
	}
}
