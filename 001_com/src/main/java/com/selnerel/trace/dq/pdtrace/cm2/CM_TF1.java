/*
 * Decodes a CM TF1 message from the low bits of a trace word and renders it as text, with either
 * raw numbers or names from the shared lookup tables.
 */
package com.selnerel.trace.dq.pdtrace.cm2;

import com.selnerel.trace.dq.core.DeviceConfiguration;

public class CM_TF1 extends Cm2TfMessage {
	
	private static final long SRC_PORT_SHIFT = 1;
	private static final long COS_ID_SHIFT = 4;
	private static final long MCMD_SHIFT = 6;
	private static final long ADDR_TARG_SHIFT = 11;
	private static final long WAIT_TIME_SHIFT = 14;

	public long mCmd = 0;
	public long addrTarg = 0;
	long waitTime = 0;

	/*
	 * Constructor for CM TF1 message.
	 */
	public CM_TF1(DeviceConfiguration deviceConfig, long frameNumMajor, long traceWordData) {
		this.frameNumMajor = frameNumMajor;
		msgBitCount = deviceConfig.TF1_CM_BITCNT;		// Number of bits in this message.
		long val = traceWordData;
		// Keeps only the message's own msgBitCount low bits; a 22-bit message gives 2^22 - 1 =
		// 0x3FFFFF, so bits of the next message are dropped.
		long mask = (long) Math.pow((double) 2, (double) msgBitCount);
		mask = mask - 1;
		val = val & mask;
		frameValue = val;

		// Bit 0 is the TF1 tag, so fields start at bit 1: source port bits 1-3, COS 4-5, command
		// 6-10, target 11-13 and, only with CM trace, wait time 14-21.
		srcPort = (val >> SRC_PORT_SHIFT) & 7;
		cosId = (val >> COS_ID_SHIFT) & 3;
		mCmd = (val >> MCMD_SHIFT) & 0x1f;
		addrTarg = (val >> ADDR_TARG_SHIFT) & 7;
		if (deviceConfig.hasCmTrace)
			waitTime = (val >> WAIT_TIME_SHIFT) & 0xff;
	}

	public String getDecodedCmTf1Message()
	{
		// frameValue is shown as two 8-digit hex halves joined by an underscore; neither text form
		// prints waitTime.
		long msWord = (frameValue >> 32) & 0xFFFFFFFFL;
		long lsWord = frameValue & 0xFFFFFFFFL;

		String frameVal = String.format("0x%1$08X", msWord) + "_" + String.format("0x%1$08X", lsWord);

		return (frameVal + " CM_TF1" + " Src=" + String.valueOf(srcPort)
		+ ", COS=" + String.valueOf(cosId) + ", Mcmd=" + String.valueOf(mCmd)
		+ ", Targ=" + String.valueOf(addrTarg));
	}
	
	public String getFullDecodedCmTf1Message()
	{
		long msWord = (frameValue >> 32) & 0xFFFFFFFFL;
		long lsWord = frameValue & 0xFFFFFFFFL;

		String frameVal = String.format("0x%1$08X", msWord) + "_" + String.format("0x%1$08X", lsWord);
		// The 5-bit command indexes all 32 CM_MCMD entries and the 3-bit target all 8 CM_TARGET
		// entries, so both lookups stay in range.
		String mcmd = CM_MCMD.get((int)mCmd);
		String addrTargString = CM_TARGET.get((int)addrTarg);
		return (frameVal + " CM_TF1" + " Src=" + String.valueOf(srcPort)
		+ ", COS=" + String.valueOf(cosId) + ", Mcmd=" + mcmd
		+ ", Targ=" + addrTargString);
	}
}
