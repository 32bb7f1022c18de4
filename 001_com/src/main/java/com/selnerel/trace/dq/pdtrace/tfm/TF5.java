/*
 * Handles a TF5 overflow frame: configure fixes a 5-bit width and mask, the constructor keeps only
 * the low 5 bits of the trace word, and both output methods print the same overflow line.
 */
package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.DeviceConfiguration;

import java.math.BigInteger;

public class TF5 extends TFMessage
{
	private static int BITCNT_BASIC;

	private static BigInteger frameDataMask;

	public TF5(long frameNumMajor, BigInteger traceWordData)
	{
		this.frameNumMajor = frameNumMajor;
		this.msgBitCount = BITCNT_BASIC;

		this.frameValue = traceWordData.and(frameDataMask);

	}

	public String getTmOutput()
	{
		return formatForTest(frameNumtoString(true) + ":  "
				+ this.getFrameDataString() + " TF5 overflow");
	}

	public static void configure(DeviceConfiguration dqTargetInfo) {
		BITCNT_BASIC = 5;
		frameDataMask = BI_1.shiftLeft(BITCNT_BASIC)
							.subtract(BI_1);
	}

	public String getTerseTmOutput()
	{
		return getTmOutput();
	}

}
