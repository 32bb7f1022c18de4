package com.selnerel.trace.dq.core;

/*
 * class to keep context-based mode info
 */
class ContextModeInfo {
	/**
	 * Per-context state starts at ISA 0 with no mode record and the first execution mode name.
	 */
	public int isa = 0;
	public TraceRecord modeTraceRecord = null;
	
	public String executionMode = ModeInfoTracker.EXECUTION_MODE[0];
}
