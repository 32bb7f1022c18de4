/*
 * Decodes one TF4 trace frame out of a wide trace word into type, mode, address, data order, flag,
 * context id and cosId fields, and formats it as a verbose or terse text line. The static
 * configure method must run first, because it sets every bit offset and the base width from the
 * DeviceConfiguration, and all instances share them. The constructor then grows msgBitCount by the
 * address width and an optional upr128 bit before it masks out the frame. getTmOutput picks the
 * verbose or terse form from CmdLineArgs.isTerse.
 */
package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.math.BigInteger;

public class TF4 extends TF34Message
{
	// TF4-specific
	private static int TF4_BITCNT_BASE,
		TF4_INS_COMP_SHIFT,
		TF4_CM_SHIFT,
		TF4_TTYPE_SHIFT,
		TF4_TEND_SHIFT,
		TF4_TMODE_SHIFT,
		TF4_DATA_ORDER_SHIFT,
		TF4_ADW_SHIFT,
		TF4_AD_SHIFT; 
	/**
	 * These offsets are placed before the variable-width address is counted, so the constructor
	 * adds adWidth to them when it reads.
	 */
	private static long TF4_FCR_SHIFT,
		TF4_IM_SHIFT,
		TF4_LSM_SHIFT,
		TF4_TCVP_ID_SHIFT;

	public boolean isLoadStoreMiss = false;

	/**
	 * Requires configure to have run. The frame width is the configured base plus adWidth plus one
	 * upr128 bit when present. The flag and context id offsets shift by adWidth, and cosId is read
	 * from the top of the final width.
	 */
	public TF4(DeviceConfiguration dqTargetInfo, long frameNumMajor, BigInteger traceWordData)
	{
		this.frameNumMajor = frameNumMajor;

		// Set the bit count base. It will be adjusted if hasUpper128 is true and TMode != 0.
		this.msgBitCount = TF4_BITCNT_BASE;

		// The message may be wider than 64 bits, so wide fields are taken from
		// the BigInteger; the narrow low fields are read from the low int.
		BigInteger val = traceWordData;
		int lowerBits = traceWordData.intValue();

		this.tType = (lowerBits >> this.TF4_TTYPE_SHIFT) & 0x7;
		// TEnd is not read from the word; every TF4 frame gets 1.
		this.tEnd = 1 ;
		this.tMode = (lowerBits >> this.TF4_TMODE_SHIFT) & 1;
		this.computeAdWidth(lowerBits, this.TF4_ADW_SHIFT);
		this.msgBitCount += this.adWidth;
		boolean hasCosId = false;

		// If we have hasLsmBit then we must have cosId.
		if (dqTargetInfo.hasLsmBit)
		{
			hasCosId = lookForCacheHitAndCosId(traceWordData);
		}
		 

		int upr128BitWidth = 0;
		// With upper-128 support and a nonzero TMode the frame gains one top bit. For example,
		// with a base of 40 and adWidth 32, msgBitCount goes from 72 to 73 and bit 72 sets upr128.
		if (dqTargetInfo.hasUpper128 && this.tMode != 0)
		{
			this.msgBitCount++;
			upr128BitWidth = 1 ;
			if ((traceWordData.shiftRight(this.msgBitCount - 1)).and(BI_1).equals(BI_1))
			{
				this.upr128 = true ;
			}
		}

		// Keeps exactly msgBitCount low bits, e.g. 73 ones for a 73-bit frame, so later reads from
		// frameValue see no bits beyond this message.
		BigInteger mask = BI_1.shiftLeft(this.msgBitCount)
				.subtract(BI_1);
		this.frameValue = val.and(mask);

		this.setInsComp(lowerBits, TF4_INS_COMP_SHIFT);

		if (dqTargetInfo.hasCmBit)
		{
			this.isCoherentCacheMiss = this.isCoherentCacheMiss(lowerBits, TF4_CM_SHIFT);
		}

		this.dataOrder = val.shiftRight(this.TF4_DATA_ORDER_SHIFT).intValue()
				& 0xF;

		this.extractAd(this.frameValue, this.TF4_AD_SHIFT);

		// When traceHasFlags was off in configure, the FCR, IM and LSM offsets are equal, so all
		// three flags read the same bit.
		if (dqTargetInfo.isTmFuncCallReturn || dqTargetInfo.traceInstructionMisses || dqTargetInfo.traceLoadStoreMisses)
		{
			this.isFuncCallRet = this.frameValue
					.shiftRight((int) this.TF4_FCR_SHIFT + this.adWidth).and(BI_1)
					.equals(BI_1);

			this.isInstructionMiss = this.frameValue
					.shiftRight((int) this.TF4_IM_SHIFT + this.adWidth).and(BI_1)
					.equals(BI_1);

			this.isLoadStoreMiss = this.frameValue
					.shiftRight((int) this.TF4_LSM_SHIFT + this.adWidth).and(BI_1)
					.equals(BI_1);
		}

		// The context id follows the optional upr128 bit and the address field
		this.extractContextId((int) this.TF4_TCVP_ID_SHIFT + upr128BitWidth + this.adWidth);

		if (hasCosId)
		{
			// cosId is the two bits just below the final width, so it is read only after the
			// upr128 step has set msgBitCount.
			this.cosId = traceWordData.shiftRight(this.msgBitCount - 2)
					.intValue() & 0x3;
		}

	}

	public String getTmOutput()
	{
		if ( CmdLineArgs.isTerse) {
			return getTerseTmOutput();
		}

		String doVal = "";
		String tfNumber = " TF4";

		doVal = ", DO=" + String.valueOf(this.dataOrder);
		String tfInsComp = TFMessage.decodeInsComp(this.insComp);
		String tfTType = TF3.decodeTType(this.tType);

		return formatForTest(frameNumtoString(true) + ":  "
				+ getFrameDataString() + tfNumber + " InsComp=" + tfInsComp
				+ ", TType=" + tfTType + ", TEnd=" + String.valueOf(this.tEnd)
				+ ", TMode=" + String.valueOf(this.tMode) + ", VA="
				+ String.format("0x%1$08X", this.ad)
				+ doVal + ": "
				+MipsDequeEngine.deviceConfiguration.contextIdDisplayString+ "=" + this.contextId
				+ cacheInfoAsTmString(this));
	}

	public static void dumpConstants(String t)
	{
		System.err.println("TF4 Constants: " + t);
		System.err.println("  TF4_BITCNT_BASIC    " + TF4_BITCNT_BASE);
		System.err.println("  TF4_INS_COMP_SHIFT  " + TF4_INS_COMP_SHIFT);
		System.err.println("  TF4_CM_SHIFT        " + TF4_CM_SHIFT);
		System.err.println("  TF4_TTYPE_SHIFT     " + TF4_TTYPE_SHIFT);
		System.err.println("  TF4_TEND_SHIFT      " + TF4_TEND_SHIFT);
		System.err.println("  TF4_TMODE_SHIFT     " + TF4_TMODE_SHIFT);
		System.err.println("  TF4_ADW_SHIFT       " + TF4_ADW_SHIFT);
		System.err.println("  TF4_AD_SHIFT        " + TF4_AD_SHIFT);
		System.err.println("  TF4_FCR_SHIFT       " + TF4_FCR_SHIFT);
		System.err.println("  TF4_IM_SHIFT        " + TF4_IM_SHIFT);
		System.err.println("  TF4_LSM_SHIFT       " + TF4_LSM_SHIFT);
		System.err.println("  TF4_TCVP_ID_SHIFT   " + TF4_TCVP_ID_SHIFT);
		System.err.println("\n");
	}

	/**
	 * Lays out the fields from bit 3 upward, each starting where the previous one ends. Example:
	 * enhancedInscompDelta 0, TEnd present, a 4-bit data order, adwBit false and flags on give CM
	 * 5, TType 6, TEnd 9, TMode 10, DO 11, ADW 15, AD 16, FCR 16, IM 17, LSM 18 and context id 19.
	 * An 8-bit context id then makes the base 27, plus the coherency manager bit count.
	 */
	public static void configure(DeviceConfiguration dqTargetInfo)
	{

		TF4_INS_COMP_SHIFT = 3;

		// The CM bit sits just below TType; both move with the enhanced InsComp width
		TF4_CM_SHIFT = TF4_INS_COMP_SHIFT  + 3 + dqTargetInfo.enhancedInscompDelta - 1;
		TF4_TTYPE_SHIFT = TF4_INS_COMP_SHIFT + 3 + dqTargetInfo.enhancedInscompDelta;

		TF4_TEND_SHIFT = TF4_TTYPE_SHIFT + 3;


		// TEnd is absent only when the address width is dynamic and the ADW bit is present
		isDynamicAdWidth = dqTargetInfo.adwBits != 0 || dqTargetInfo.adwUnits != 0;
		boolean hasTEnd = !isDynamicAdWidth || !dqTargetInfo.adwBit;
		TF4_TMODE_SHIFT = TF4_TEND_SHIFT + (hasTEnd ? 1 : 0);

		TF4_DATA_ORDER_SHIFT = TF4_TMODE_SHIFT + 1;

		TF4_ADW_SHIFT = TF4_DATA_ORDER_SHIFT + dqTargetInfo.dataOrderFieldWidth;

		TF4_AD_SHIFT = TF4_ADW_SHIFT + (dqTargetInfo.adwBit ? 0: 1);

		// The FCR, IM and LSM flag bits are present only with traceHasFlags
		TF4_FCR_SHIFT = TF4_AD_SHIFT; 
		TF4_IM_SHIFT = TF4_FCR_SHIFT + (dqTargetInfo.traceHasFlags ? 1 : 0);
		
		TF4_LSM_SHIFT = TF4_IM_SHIFT + (dqTargetInfo.traceHasFlags ? 1 : 0);

		TF4_TCVP_ID_SHIFT = TF4_LSM_SHIFT + (dqTargetInfo.traceHasFlags ? 1 : 0);

		TF4_BITCNT_BASE = (int) TF4_TCVP_ID_SHIFT;
		TF4_BITCNT_BASE += dqTargetInfo.contextIdBitCount;

		TF4_BITCNT_BASE += addCoherencyManagerLSUBit(dqTargetInfo);

		if (CmdLineArgs.debugLevel > 3)
		{
			dumpConstants("");
		}
	}


	/**
	 * Adds the main fields only when terseIncludes has "m"; virtual messages print te=1 and tm=X
	 * instead of the decoded values.
	 */
	public String getTerseTmOutput()
	{
		StringBuilder sb = new StringBuilder();
		makeTerseHeader(sb);

		// printed fields in order per config options
		if (CmdLineArgs.terseIncludes.contains("m"))
		{
			sb.append(" tt="); sb.append(TF3.decodeTType(this.tType));
			sb.append(" te="); sb.append(this.virtual ? "1" : String.valueOf(this.tEnd));
			sb.append(" tm="); sb.append(this.virtual ? "X" : String.valueOf(this.tMode));
			addDataOutput(sb, "ad");
			sb.append(" do=");sb.append(String.valueOf(dataOrder));
		}

		makeTerseTrailer(sb);

		return sb.toString();
	}

	@Override
	public void makeTerseTrailerDetail(StringBuilder sb)
	{

		// if core has upr128 and this message uses upr 128, show it
		if (CmdLineArgs.terseIncludes.contains("d") && MipsDequeEngine.deviceConfiguration.hasUpper128 && ! this.virtual)
		{
			sb.append(" upr128=");
			sb.append(this.upr128 ? "1" : "0");
		}
	}

}
