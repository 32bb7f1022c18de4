/*
 * Decodes a TF8 frame with a fixed field layout. configure must run first to set the shared static
 * offsets, the width and the mask. The width starts at 29, gains 2 flag bits when both flag
 * options are set and loses 1 on the listed cores from TCB revision 3 without enhanced InsComp.
 * The constructor masks the word to width + 1 bits and extracts each field, and the output methods
 * print them verbose or terse.
 */
package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.math.BigInteger;

public class TF8 extends TFMessage
{
	// member data
	public int tType;
	public int tEnd = 0, tMode = 0;
	public boolean isBt = false;
	public int counterVal = 0;

	// class data
	private static int TF8_BITCNT_BASIC, TF8_INS_COMP_SHIFT, TF8_TTYPE_SHIFT, TF8_TEND_SHIFT,
			TF8_TMODE_SHIFT, TF8_COSID_SHIFT, TF8_COUNTER_SHIFT, TF8_BT_SHIFT,
			TF8_STORE_BIT_SHIFT, TF8_LOAD_BIT_SHIFT; 

	private static BigInteger frameDataMask;

	public TF8(long frameNumMajor, BigInteger traceWordData)
	{
		this.frameNumMajor = frameNumMajor;
		this.msgBitCount = TF8_BITCNT_BASIC;
		this.frameValue = traceWordData.and(frameDataMask);

		// The low int covers InsComp, TType, TEnd and TMode, which all lie below bit 13; later
		// fields are shifted out of frameValue.
		int lowerBits = this.frameValue.intValue();

		this.setInsComp(lowerBits, TF8_INS_COMP_SHIFT);

		this.tType = (lowerBits >> TF8_TTYPE_SHIFT) & 0x7;

		this.tEnd = (lowerBits >> TF8_TEND_SHIFT) & 1;

		this.tMode = (lowerBits >> TF8_TMODE_SHIFT) & 1;

		this.isLoad = (this.frameValue.shiftRight(TF8_LOAD_BIT_SHIFT)
				.intValue() & 1) > 0;

		this.isStore = (this.frameValue.shiftRight(TF8_STORE_BIT_SHIFT)
				.intValue() & 1) > 0;
		
		this.isBt = (this.frameValue.shiftRight(TF8_BT_SHIFT)
				.intValue() & 1) > 0;
	
		this.counterVal = this.frameValue.shiftRight(TF8_COUNTER_SHIFT).intValue()& 0xFF;

		this.cosId = this.frameValue.shiftRight(TF8_COSID_SHIFT).intValue() & 0x3;

	}

	public static void configure(DeviceConfiguration dqTargetInfo)
	{

		// Resulting layout: InsComp from bit 3, TType 8-10, TEnd 11, TMode 12, cosId 13-14,
		// counter 15-22, BT 23, store 24, load 25.
		TF8_BITCNT_BASIC = 29;
	TF8_INS_COMP_SHIFT = 3;
	TF8_TTYPE_SHIFT = TF8_INS_COMP_SHIFT + 5;
	TF8_TEND_SHIFT = TF8_TTYPE_SHIFT + 3;
	TF8_TMODE_SHIFT = TF8_TEND_SHIFT + 1;
	TF8_COSID_SHIFT = TF8_TMODE_SHIFT + 1;
	TF8_COUNTER_SHIFT = TF8_COSID_SHIFT + 2;
	TF8_BT_SHIFT = TF8_COUNTER_SHIFT + 8;
	TF8_STORE_BIT_SHIFT = TF8_BT_SHIFT +1;
	TF8_LOAD_BIT_SHIFT = TF8_STORE_BIT_SHIFT +1;

		// Example widths: 29 becomes 31 with both flag options, and on a 74K core at TCB revision
		// 3 without enhanced InsComp the result is 28, or 30 with flags.
		if (dqTargetInfo.tf8HasTraceFlags && dqTargetInfo.traceHasFlags)
		{
			TF8_BITCNT_BASIC += 2; // two trace flag bits
		}


		boolean XicAvailable = 
			dqTargetInfo.mipsCore==DeviceConfiguration.CoreType.CORE_TYPE_74KC ||
			dqTargetInfo.mipsCore==DeviceConfiguration.CoreType.CORE_TYPE_74KF ||
			dqTargetInfo.mipsCore==DeviceConfiguration.CoreType.CORE_TYPE_1074KC ||
			dqTargetInfo.mipsCore==DeviceConfiguration.CoreType.CORE_TYPE_1074KF ||
			dqTargetInfo.mipsCore==DeviceConfiguration.CoreType.CORE_TYPE_84KC ||
			dqTargetInfo.mipsCore==DeviceConfiguration.CoreType.CORE_TYPE_84KF;


		if(dqTargetInfo.tcbRev>=3 && XicAvailable && !dqTargetInfo.enhancedInsComp)
		{
			TF8_BITCNT_BASIC--; // the 74K, 1074K and 84K cores send one bit less here
		}

		// The mask keeps width + 1 bits, e.g. 30 bits for a width of 29.
		frameDataMask = BI_1.shiftLeft(TF8_BITCNT_BASIC + 1)
							.subtract(BI_1);
	}

	public String toString()
	{
		return(getTmOutput());
	}
	
	public String getTmOutput()
	{
		if ( CmdLineArgs.isTerse) {
			return getTerseTmOutput();
		}
		
		String tfInsComp = TFMessage.decodeInsComp(this.insComp);
		String tfTType = TF3.decodeTType(this.tType);
		String tfNumber = " TF8" ;
		return formatForTest(frameNumtoString(true) + ":  "
			+ this.getFrameDataString() + tfNumber
			+ " InsComp=" + tfInsComp + ", TType=" + tfTType
			+ ", TEnd=" + String.valueOf(this.tEnd)
			+ ", TMode=" + String.valueOf(this.tMode)
			+ ", L=" + String.valueOf(this.isLoad)
			+ ", S=" + String.valueOf(this.isStore)
			+ ", BT=" + String.valueOf(this.isBt)
			+ ", Counter " + String.valueOf(this.counterVal)
			+ ", COS_ID=" + String.valueOf(this.cosId));
	}

	public String getTerseTmOutput()
	{
		StringBuilder sb = new StringBuilder();
		makeTerseHeader(sb);

		sb.append(" tt="); sb.append(TF3.decodeTType(this.tType));
		sb.append(" te="); sb.append(String.valueOf(this.tEnd));
		sb.append(" tm="); sb.append(String.valueOf(this.tMode));

		sb.append(" l="); sb.append(this.isLoad ? "1" : "0");
		sb.append(" s="); sb.append(this.isStore ? "1" : "0");
		sb.append(" bt="); sb.append(this.isBt ? "1" : "0");
		// The counter is zero-padded to three digits, so 7 prints as "007".
		sb.append(" cnt="); sb.append(String.format("%1$03d", this.counterVal));

		// cid is printed only when the device has the LSM bit.
		if (MipsDequeEngine.deviceConfiguration.hasLsmBit)
		{
			sb.append( " cid="); sb.append(String.format("%1$d", this.cosId));
		}

		return sb.toString();
	}
}
