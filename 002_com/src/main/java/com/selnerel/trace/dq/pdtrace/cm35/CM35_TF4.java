package com.selnerel.trace.dq.pdtrace.cm35;

import com.selnerel.trace.dq.core.DeviceConfiguration;

import java.math.BigInteger;

/**
 * CM 3.5 TF4, shaped as the CM2 TF4: the 4-bit tag binary 1000 and no fields.
 */
public class CM35_TF4 extends Cm35TfMessage {

	private static final Layout LAYOUT = new Layout(new String[] { "tag" }, new int[] { 4 });

	public CM35_TF4(long frameNumMajor, BigInteger msgData) {
		super(frameNumMajor, msgData, LAYOUT);
	}

	/**
	 * The layout is the same on every device.
	 */
	public static void configure(DeviceConfiguration deviceConfig) {
	}
}
