/*
 * Decodes a TCB control frame. configure sets the masks and shifts. The constructor masks the word
 * and splits out a 4-bit code from bits 4 to 7 and an 8-bit info value from bits 8 to 15. The
 * predicates then classify the frame by that code.
 */
package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;

import java.math.BigInteger;

public class TF6 extends TFMessage
{
	private static int BITCNT_BASIC;

	private static BigInteger frameDataMask;
	

	private static long TCB_CODE_SHIFT, TCB_CODE_MASK, TCB_INFO_SHIFT, TCB_INFO_MASK;

	public long tcbCode = 0;
	public long tcbInfo = 0L;

	public TF6(long frameNumMajor, BigInteger traceWordData)
	{
		this.frameNumMajor = frameNumMajor;
		this.msgBitCount = BITCNT_BASIC;

		// The mask is BITCNT_BASIC + 1, so 17 bits wide, one bit wider than msgBitCount.
		this.frameValue = traceWordData.and(frameDataMask);

		// Example: frame 0x0E10 gives code (0x0E10 >> 4) & 0xF = 1 and info (0x0E10 >> 8) & 0xFF =
		// 14, so isNoTraceCycles is true.
		this.tcbCode = this.frameValue.shiftRight((int) TCB_CODE_SHIFT)
				.longValue()
				& TCB_CODE_MASK;

		this.tcbInfo = this.frameValue.shiftRight((int) TCB_INFO_SHIFT)
				.longValue()
				& TCB_INFO_MASK;

	}

	public boolean isNoTraceCycles()
	{
		return(this.tcbCode == 1);
	}

	public boolean isBackStallCycles()
	{
		return(this.tcbCode == 5);
	}
	
	public boolean isTriggerStart()
	{
		return(this.tcbCode == 0);
	}
	
	public boolean isTriggerEnd()
	{
		return(this.tcbCode == 4);
	}

	public boolean isInstDataBktpTriggerIndicator()
	{
		return(this.tcbCode == 9);
	}

	/**
	 * Bit 9 falls inside the tcbInfo field, as its bit 1.
	 */
	public boolean isTraceTurnedOn()
	{
		return(this.frameValue.testBit(9));
	}

	public boolean isTF7Format()
	{
		return(this.tcbCode == 14);
	}

	public long getTcIdValue()
	{
		return(this.tcbInfo);
	}
	
	public String tcbToString()
	{
		return("TCBcode=" + this.tcbCode + " TCBinfo=" + this.tcbInfo);
	}

	public String getTmOutput()
	{
		if ( CmdLineArgs.isTerse) {
			return getTerseTmOutput();
		}
		
		return formatForTest(frameNumtoString(true) + ":  "
				+ this.getFrameDataString() + " TF6 "
				+ "TCBcode=" + this.tcbCode + " " + "TCBinfo=" + this.tcbInfo);
	}

	/**
	 * Returns the terse form whatever CmdLineArgs.isTerse holds.
	 */
	public String toString()
	{
		return(getTerseTmOutput());
	}
	
	public static void configure(DeviceConfiguration dqTargetInfo)
	{
		BITCNT_BASIC = 16;

		TCB_INFO_MASK 	= 0xFFL;
		TCB_CODE_MASK 	= 0xFL;
		TCB_INFO_SHIFT 	= 8L;
		TCB_CODE_SHIFT 	= 4L; 
		
		frameDataMask 	= BI_1.shiftLeft(BITCNT_BASIC + 1)
							.subtract(BI_1);
	}

	public String getTerseTmOutput()
	{
		StringBuilder sb = new StringBuilder();
		makeTerseHeader(sb);
		sb.append("   tcbcode=" + this.tcbCode + " tcbinfo=" + this.tcbInfo);
		return sb.toString();
	}

}
