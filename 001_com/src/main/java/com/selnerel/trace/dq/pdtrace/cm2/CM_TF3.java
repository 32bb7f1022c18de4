/*
 * Decodes a CM TF3 message, which carries the response vector, intervention result, SCF/SCC flags,
 * wait time and stall cause, and renders it as text. The full form turns the response bits and the
 * intervention result into per-slot coherence states.
 */
package com.selnerel.trace.dq.pdtrace.cm2;

import com.selnerel.trace.dq.core.DeviceConfiguration;

public class CM_TF3 extends Cm2TfMessage {
	private static final long SRC_PORT_SHIFT = 2;
	private static final long COS_ID_SHIFT = 5;
	private static final long RESP_BV_SHIFT = 7;
	private static final long INTV_RESULT_SHIFT = 13;
	private static final long SCF_SHIFT= 16;
	private static final long SCC_SHIFT = 17;
	private static final long WAIT_TIME_SHIFT = 18;
	private static final long STALL_CAUSE_SHIFT = 26;

	public long respBv = 0;
	public long intvResult = 0;
	public long scf = 0;
	public long scc = 0;
	public long waitTime = 0;
	public long stallCause = 0;

	/*
	 * Constructor for CM TF3 message.
	 */
	public CM_TF3(DeviceConfiguration deviceConfig, long frameNumMajor, long traceWordData) {
		this.frameNumMajor = frameNumMajor;
		msgBitCount = deviceConfig.TF3_CM_BITCNT;		// Number of bits in this message.
		long val = traceWordData;
		// Masked to the message width so that later messages in the trace word don't leak into the
		// upper fields.
		long mask = (long) Math.pow((double) 2, (double) msgBitCount);
		mask = mask - 1;
		val = val & mask;
		frameValue = val;

		// Bits 0-1 are the 10 type tag; port is bits 2-4, COS 5-6, response vector 7-12,
		// intervention result 13-15, SCF 16, SCC 17, then wait time 18-25 and stall cause 26-27.
		srcPort = (val >> SRC_PORT_SHIFT) & 7;
		cosId = (val >> COS_ID_SHIFT) & 0x03;
		respBv = (val >> RESP_BV_SHIFT) & 0x3f;
		intvResult = (val >> INTV_RESULT_SHIFT) & 7;
		scf = (val >> SCF_SHIFT) & 0x01;
		scc = (val >> SCC_SHIFT) & 0x01;
		// Without CM trace, wait time and stall cause stay 0, so the full form shows the first
		// CM_STALL_CAUSES entry.
		if (deviceConfig.hasCmTrace) {
			waitTime = (val >> WAIT_TIME_SHIFT) & 0xff;
			stallCause = (val >> STALL_CAUSE_SHIFT) & 0x03;
		}
	}

	public String getDecodedCM_TF3Message()
	{
		long msWord = (frameValue >> 32) & 0xFFFFFFFFL;
		long lsWord = frameValue & 0xFFFFFFFFL;

		String frameVal = String.format("0x%1$08X", msWord) + "_" + String.format("0x%1$08X", lsWord);

		return (frameVal + " CM_TF3" + " Src=" + String.valueOf(srcPort)
		+ ", COS=" + String.valueOf(cosId)
		+ ", Resp=" + String.format("%1$02X", respBv)
		+ ", IntvRes=" + String.valueOf(intvResult)
		+ ", SCF/SCC=" + String.valueOf(scf) + String.valueOf(scc)
		+ ", Wait=" + String.valueOf(waitTime)
		+ ", Stall=" + String.valueOf(stallCause));
	}

	public String getFull_DecodedCM_TF3_Message()
	{
		long msWord = (frameValue >> 32) & 0xFFFFFFFFL;
		long lsWord = frameValue & 0xFFFFFFFFL;

		String frameVal = String.format("0x%1$08X", msWord) + "_" + String.format("0x%1$08X", lsWord);

		// A 2-bit stall cause only reaches the first four of the eight CM_STALL_CAUSES names.
		String stallCauseString = CM_STALL_CAUSES.get((int)stallCause);
		return 
				(frameVal + " CM_TF3" + " Src=" + String.valueOf(srcPort)
				+ ", COS=" + String.valueOf(cosId)
				+ ", SrcState=" + getRespBVDecoded()
				+ ", SCF/SCC=" + String.valueOf(scf) + String.valueOf(scc)
				+ ", Wait Time=" + String.valueOf(waitTime)
				+ ", Stall Cause=" + stallCauseString);
	}

	/**
	 * Reads only the low 4 of the 6 response bits, lowest first; each set bit adds the state name
	 * plus a dash, and each clear bit adds four dashes. Example: respBv 0b0101 with intvResult 2
	 * gives MOD-----MOD-----. Results 4 to 7 map to RESERVED, which makes their slots wider.
	 */
	private String getRespBVDecoded() {
		String srcState = CM_SRC_STATE.get((int)intvResult);

		String ret = "";
		for (int i = 0; i < 4; i++) {
			long temp = (respBv >>> i) & 0x1;
			if (temp > 0) 
				ret += srcState + "-";
			else ret += "----";
		}
		return ret;
	}

}
