package com.selnerel.trace.dq.pdtrace.cm35;

import com.selnerel.trace.dq.core.DeviceConfiguration;

import java.math.BigInteger;

/**
 * CM 3.5 response, shaped as the CM2 TF3: tag binary 10 (bits 0-1), source port 2-4, COS id
 * 5-6, response vector 7-12, intervention result 13-15, SCF 16, SCC 17, and when CM trace detail
 * is on (hasCmTrace) the wait time 18-25, stall cause 26-27 and one reserved bit 28. 18 or 29
 * bits.
 */
public class CM35_TF3 extends Cm35TfMessage {

	private static final Layout BASE = new Layout(
			new String[] { "tag", "src", "cos", "resp", "intv", "scf", "scc" },
			new int[] { 2, 3, 2, 6, 3, 1, 1 });

	private static Layout layout = BASE;

	public CM35_TF3(long frameNumMajor, BigInteger msgData) {
		super(frameNumMajor, msgData, layout);
	}

	public static void configure(DeviceConfiguration deviceConfig) {
		layout = deviceConfig.hasCmTrace
				? BASE.with(new String[] { "wait", "stall", "rsvd" }, new int[] { 8, 2, 1 })
				: BASE;
	}
}
