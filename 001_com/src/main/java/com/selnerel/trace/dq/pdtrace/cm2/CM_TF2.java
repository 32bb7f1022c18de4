/*
 * Decodes a CM TF2 message, which adds a memory address and a wait time to the TF1 fields, and
 * renders it as raw or named text.
 */
package com.selnerel.trace.dq.pdtrace.cm2;

import com.selnerel.trace.dq.core.DeviceConfiguration;

public class CM_TF2 extends Cm2TfMessage {
	
	private static final long SRC_PORT_SHIFT = 3;
	private static final long COS_ID_SHIFT = 6;
	private static final long MCMD_SHIFT = 8;
	private static final long ADDR_TARG_SHIFT = 13;
	private static final long ADDRESS_SHIFT = 16;
	private static final long WAIT_TIME_SHIFT = 45;

	public long mCmd = 0;
	public long addrTarg = 0;
	public long address = 0;
	public long waitTime = 0;

	/*
	 * Constructor for CM TF2 message.
	 */
	public CM_TF2(DeviceConfiguration deviceConfig, long frameNumMajor, long traceWordData) {
		this.frameNumMajor = frameNumMajor;
		msgBitCount = deviceConfig.TF2_CM_BITCNT;		// Number of bits in this message.
		long val = traceWordData;
		// Masks to the message width so that bits of following messages in the trace word are
		// dropped.
		long mask = (long) Math.pow((double) 2, (double) msgBitCount);
		mask = mask - 1;
		val = val & mask;
		frameValue = val;

		// Bits 0-2 are the 100 type tag; source port is bits 3-5, COS 6-7, command 8-12, target
		// 13-15, address 16-44 and wait time 45-52.
		srcPort = (val >> SRC_PORT_SHIFT) & 7;
		cosId = (val >> COS_ID_SHIFT) & 3;
		mCmd = (val >> MCMD_SHIFT) & 0x1f;
		addrTarg = (val >> ADDR_TARG_SHIFT) & 7;
		address = (val >> ADDRESS_SHIFT) & 0x1FFFFFFF;
		// The 29-bit field counts 8-byte units, so shifting left by 3 gives the byte address: a
		// field of 0x10 becomes 0x80, and the low 3 bits are always zero.
		address = address << 3;
		// Without CM trace the wait time stays 0 and prints as Wait=0.
		if (deviceConfig.hasCmTrace)
			waitTime = (val >> WAIT_TIME_SHIFT) & 0xff;
	}

	public String getDecodedCmTf2Message()
	{
		long msWord = (frameValue >> 32) & 0xFFFFFFFFL;
		long lsWord = frameValue & 0xFFFFFFFFL;

		String frameVal = String.format("0x%1$08X", msWord) + "_" + String.format("0x%1$08X", lsWord);

		return (frameVal + " CM_TF2" + " Src=" + String.valueOf(srcPort)
		+ ", COS=" + String.valueOf(cosId)
		+ ", Mcmd=" + String.format("%1$02X", mCmd)
		+ ", Targ=" + String.valueOf(addrTarg)
		+ String.format(", Addr=%1$08X", address)
		+ ", Wait=" + String.valueOf(waitTime));
	}

	public String  getFullDecodedCmTf2Message()
	{
		long msWord = (frameValue >> 32) & 0xFFFFFFFFL;
		long lsWord = frameValue & 0xFFFFFFFFL;

		String frameVal = String.format("0x%1$08X", msWord) + "_" + String.format("0x%1$08X", lsWord);
		
		// This local name hides the mCmd field, so this.mCmd is needed to read the numeric code.
		String mCmd = CM_MCMD.get((int)this.mCmd);
		String targetAddressString = CM_TARGET.get((int)addrTarg);

		return 
		(frameVal + " CM_TF2" + " Src=" + String.valueOf(srcPort)
				+ ", COS=" + String.valueOf(cosId) + ", Mcmd=" + mCmd
				+ ", Targ=" + targetAddressString + String.format(", Addr=%1$08X", address)
				+ ", Wait=" + String.valueOf(waitTime));
	}
}
