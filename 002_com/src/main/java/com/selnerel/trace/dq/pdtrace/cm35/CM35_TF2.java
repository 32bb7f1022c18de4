package com.selnerel.trace.dq.pdtrace.cm35;

import com.selnerel.trace.dq.core.DeviceConfiguration;

import java.math.BigInteger;

/**
 * CM 3.5 request with address, shaped as the CM2 TF2: tag binary 100 (bits 0-2), source
 * port 3-5, COS id 6-7, command 8-12, target 13-15, address 16-44 in 8-byte units, and the wait
 * time 45-52 when CM trace detail is on (hasCmTrace). 45 or 53 bits.
 */
public class CM35_TF2 extends Cm35TfMessage {

	private static final Layout BASE = new Layout(
			new String[] { "tag", "src", "cos", "cmd", "targ", "addr" },
			new int[] { 3, 3, 2, 5, 3, 29 },
			new int[] { 0, 0, 0, 0, 0, 3 });

	private static Layout layout = BASE;

	public CM35_TF2(long frameNumMajor, BigInteger msgData) {
		super(frameNumMajor, msgData, layout);
	}

	public static void configure(DeviceConfiguration deviceConfig) {
		layout = deviceConfig.hasCmTrace ? BASE.with(new String[] { "wait" }, new int[] { 8 }) : BASE;
	}
}
