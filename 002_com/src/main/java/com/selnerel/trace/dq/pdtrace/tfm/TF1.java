package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;

import java.math.BigInteger;

/**
 * A TF1 message: a cycle in which no instruction completed (an idle cycle). It is the single
 * header bit 1 and carries no fields. It exists only in cycle-accurate trace; without cycle
 * accuracy no idle cycles are traced and the bit that tells TF1 from the other formats is left
 * out of the stream (see CoreTFFactory).
 */
public class TF1 extends TFMessage
{
	private static final int TF1_BITCNT = 1;

	public TF1(DeviceConfiguration dqTargetInfo, long frameNumMajor, BigInteger traceWordData)
	{
		this.frameNumMajor = frameNumMajor;
		this.msgBitCount = TF1_BITCNT;
		this.frameValue = traceWordData.and(BI_1);

		this.insComp = INSCOMP_NI;
		this.isIdleCycle = true;
		// No context bits are traced in TF1; a trace of one VP still names that VP.
		if (dqTargetInfo.tracedVp != -1) {
			this.contextId = dqTargetInfo.tracedVp;
		}
	}

	@Override
	public String getTmOutput()
	{
		if (CmdLineArgs.isTerse) {
			return getTerseTmOutput();
		}
		return formatForTest(frameNumtoString(true) + ":  "
				+ this.getFrameDataString() + " TF1 idle");
	}

	@Override
	public String getTerseTmOutput()
	{
		StringBuilder sb = new StringBuilder();
		makeTerseHeader(sb);
		makeTerseTrailer(sb);
		return sb.toString();
	}
}
