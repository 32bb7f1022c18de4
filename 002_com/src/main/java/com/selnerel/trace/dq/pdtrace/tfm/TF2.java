package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.math.BigInteger;

/**
 * A TF2 message: an instruction completion with no address (no PC, no load/store address or
 * data). After the 2-bit header (binary 10: bit 0 clear, bit 1 set) come the fields TF3 has below its TType,
 * then the fields TF3 has above its address, without the PCV bit, which only marks counter data
 * in a TF3 address:
 * <pre>
 *   header 0..1, InsComp 2.. (3 + enhancedInscompDelta bits, the CM bit on top when hasCmBit),
 *   FCR, IM (traceHasFlags), context id (contextIdBitCount bits),
 *   LSU bit (hasLsmBit), then CCM if LSU is set, then a 2-bit COS id if CCM is set.
 * </pre>
 * Every position is a static that configure sets, so configure must run before any TF2 is built.
 * With no options this is 5 bits: header 0..1 and InsComp 2..4.
 */
public class TF2 extends TFMessage
{
	private static int TF2_INS_COMP_SHIFT = 2;
	private static int TF2_CM_SHIFT = 4;
	private static int TF2_FCR_SHIFT = 5;
	private static int TF2_IM_SHIFT = 5;
	private static int TF2_TC_ID_SHIFT = 5;
	private static int TF2_BITCNT_BASE = 5;

	public TF2(DeviceConfiguration dqTargetInfo, long frameNumMajor, BigInteger traceWordData)
	{
		this.frameNumMajor = frameNumMajor;
		this.msgBitCount = TF2_BITCNT_BASE;

		// The LSU bit is the last counted bit; a set LSU bit and CCM bit lengthen the message.
		boolean hasCosId = false;
		if (dqTargetInfo.hasLsmBit) {
			hasCosId = lookForCacheHitAndCosId(traceWordData);
		}

		BigInteger mask = BI_1.shiftLeft(this.msgBitCount).subtract(BI_1);
		this.frameValue = traceWordData.and(mask);
		int lowerBits = this.frameValue.intValue();

		this.setInsComp(lowerBits, TF2_INS_COMP_SHIFT);

		if (dqTargetInfo.hasCmBit) {
			this.isCoherentCacheMiss = this.isCoherentCacheMiss(lowerBits, TF2_CM_SHIFT);
		}

		if (dqTargetInfo.traceHasFlags) {
			this.isFuncCallRet = this.frameValue.shiftRight(TF2_FCR_SHIFT).and(BI_1).equals(BI_1);
			this.isInstructionMiss = this.frameValue.shiftRight(TF2_IM_SHIFT).and(BI_1).equals(BI_1);
		}

		this.extractContextId(TF2_TC_ID_SHIFT);

		// The COS id is the top two bits of the message.
		if (hasCosId) {
			this.cosId = traceWordData.shiftRight(this.msgBitCount - 2).intValue() & 0x3;
		}
	}

	/**
	 * Each position is derived from the one below it. Example: enhancedInscompDelta 2 with the CM
	 * bit, trace flags and a 2-bit context id give InsComp 2..5, CM 6, FCR 7, IM 8, context id
	 * 9..10 and a base of 11 bits.
	 */
	public static void configure(DeviceConfiguration dqTargetInfo)
	{
		TF2_INS_COMP_SHIFT = 2;
		TF2_CM_SHIFT = TF2_INS_COMP_SHIFT + 3 + dqTargetInfo.enhancedInscompDelta - 1;
		TF2_FCR_SHIFT = TF2_INS_COMP_SHIFT + 3 + dqTargetInfo.enhancedInscompDelta;
		TF2_IM_SHIFT = TF2_FCR_SHIFT + (dqTargetInfo.traceHasFlags ? 1 : 0);
		TF2_TC_ID_SHIFT = TF2_IM_SHIFT + (dqTargetInfo.traceHasFlags ? 1 : 0);

		TF2_BITCNT_BASE = TF2_TC_ID_SHIFT;
		TF2_BITCNT_BASE += dqTargetInfo.contextIdBitCount;
		TF2_BITCNT_BASE += addCoherencyManagerLSUBit(dqTargetInfo);
	}

	@Override
	public String getTmOutput()
	{
		if (CmdLineArgs.isTerse) {
			return getTerseTmOutput();
		}
		return formatForTest(frameNumtoString(true) + ":  "
				+ getFrameDataString() + " TF2"
				+ " InsComp=" + TFMessage.decodeInsComp(this.insComp) + ": "
				+ MipsDequeEngine.deviceConfiguration.contextIdDisplayString + "=" + this.contextId
				+ cacheInfoAsTmString(this));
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
