package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;

public class ITF_SDC extends IflowTFMessage
{

	private static final int BITCNT_BASIC = 2;

	public ITF_SDC(long frameNumMajor, long traceworddata)
	{
		this.frameNumMajor = frameNumMajor;
		msgBitCount = BITCNT_BASIC;
		frameValue = 0; // value is constant so this is ok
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

		return major + "." + minor + ":  " + getFrameDataValue() + " ITF_SDC ";
	}

	@Override
	public HANDLED handleMessage(IFlowTraceProcessor tp)
			throws DQException
	{
		// accumulate for later output in the next MDI
		if (tp.getDeltaCycleAccum() > -1)
		{
			// 1024 is 2^10, one more than the largest 10-bit deltaCycle (0x3FF) read by ITF_SBM
			// and ITF_SFCR. A negative accumulator is left unchanged.
			tp.setDeltaCycleAccum(tp.getDeltaCycleAccum() + 1024);
		}

		// simply remove current message
		tp.frameFifo.remove(this);
		return HANDLED.CONTINUE;
	}

}
