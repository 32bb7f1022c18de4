package com.selnerel.trace.dq.validate;

/**
 * A range of RTL trace cycles, both ends included, in which the decoded trace is expected to hold
 * nothing (from notraceat_css0_core<N>.txt or the notraceat_= option).
 */
public class NoTraceRange {
	public final long start;
	public final long end;

	public NoTraceRange(long start, long end) {
		this.start = start;
		this.end = end;
	}
}
