package com.selnerel.trace.dq.pdtrace.cm35;

import com.selnerel.trace.dq.core.DeviceConfiguration;

import java.math.BigInteger;

/**
 * CM 3.5 request without address, shaped as the CM2 TF1: tag 1 (bit 0), source port 1-3, COS id
 * 4-5, command 6-10, target 11-13, and the wait time 14-21 when CM trace detail is on
 * (hasCmTrace). 14 or 22 bits.
 */
public class CM35_TF1 extends Cm35TfMessage {

	private static final Layout BASE = new Layout(
			new String[] { "tag", "src", "cos", "cmd", "targ" },
			new int[] { 1, 3, 2, 5, 3 });

	private static Layout layout = BASE;

	public CM35_TF1(long frameNumMajor, BigInteger msgData) {
		super(frameNumMajor, msgData, layout);
	}

	public static void configure(DeviceConfiguration deviceConfig) {
		layout = deviceConfig.hasCmTrace ? BASE.with(new String[] { "wait" }, new int[] { 8 }) : BASE;
	}
}
