package com.selnerel.trace.dq.pdtrace.cm35;

import com.selnerel.trace.dq.core.DeviceConfiguration;

import java.math.BigInteger;

/**
 * CM 3.5 idle message (CM idle trace, TCBCONTROLE.CM_TC_IDLE): tag binary 100000 (bits
 * 0-5) and the count of idle cycles 6-13. 14 bits.
 */
public class CM35_TF6 extends Cm35TfMessage {

	private static final Layout LAYOUT = new Layout(new String[] { "tag", "idle" }, new int[] { 6, 8 });

	public CM35_TF6(long frameNumMajor, BigInteger msgData) {
		super(frameNumMajor, msgData, LAYOUT);
	}

	/**
	 * The layout is the same on every device.
	 */
	public static void configure(DeviceConfiguration deviceConfig) {
	}
}
