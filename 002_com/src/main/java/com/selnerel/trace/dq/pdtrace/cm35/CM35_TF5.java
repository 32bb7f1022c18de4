package com.selnerel.trace.dq.pdtrace.cm35;

import com.selnerel.trace.dq.core.DeviceConfiguration;

import java.math.BigInteger;

/**
 * CM 3.5 performance counter sample (CM performance counter trace, TCBPERFCNTR.PERFC_TC_EN): tag
 * binary 10000 (bits 0-4), then the cycle counter 5-36 and the counters P0 37-68 and P1
 * 69-100, 32 bits each. 101 bits.
 */
public class CM35_TF5 extends Cm35TfMessage {

	private static final Layout LAYOUT = new Layout(
			new String[] { "tag", "cycles", "p0", "p1" },
			new int[] { 5, 32, 32, 32 });

	public CM35_TF5(long frameNumMajor, BigInteger msgData) {
		super(frameNumMajor, msgData, LAYOUT);
	}

	/**
	 * The layout is the same on every device.
	 */
	public static void configure(DeviceConfiguration deviceConfig) {
	}
}
