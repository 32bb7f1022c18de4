package com.selnerel.trace.dq.core;

import java.util.HashMap;

/**
 * Tracks, per context (TC/VP), the execution mode and ISA mode a trace processor's records run
 * in, from the mode records it hands out: PDtrace mode changes (type 22, from the record's TMOAS)
 * and iFlow mode info records (type 39, ISA in the data value, POM in metaData).
 */
class ModeInfoTracker {

	/**
	 * Execution mode by the 3-bit processor operating mode (POM). TraceRecord compares the
	 * executionMode with the literal "debug", so that entry must stay the literal.
	 */
	static final String[] EXECUTION_MODE = { "kernel", "kernel", "kernel", "debug", "supervisor", "user", "unknown6", "unknown7" };

	private final HashMap<Integer, ContextModeInfo> contexts = new HashMap<Integer, ContextModeInfo>();

	/**
	 * One tracker serves the records of one trace processor, that is of one device.
	 */
	ModeInfoTracker(DeviceConfiguration deviceConfig) {
	}

	/**
	 * Returns a copy of the context's current mode info. A record keeps the mode it was handed out
	 * in, even when a later record of its context changes the mode before it is printed (the
	 * engine fetches the next record before printing the current one).
	 */
	ContextModeInfo getModeInfo(int context) {
		ContextModeInfo current = contexts.get(context);
		ContextModeInfo copy = new ContextModeInfo();
		if (current != null) {
			copy.isa = current.isa;
			copy.executionMode = current.executionMode;
			copy.modeTraceRecord = current.modeTraceRecord;
		}
		return copy;
	}

	/**
	 * Makes the record the context's last mode record and takes its ISA and execution mode.
	 */
	void recordModeChange(TraceRecord record) {
		ContextModeInfo info = contexts.computeIfAbsent(record.getContext(), k -> new ContextModeInfo());
		int pom;
		if (record.recordType == TraceRecord.TRACETYPE_IFLOW_3_SYNC_INFO) {
			// iFlow: any ASE bit (13:11) of the ISA mode means the compressed ISA, as the iFlow
			// processor fetches it.
			info.isa = ((record.dataValue.longValue() >>> 11) & 7) > 0 ? 1 : 0;
			pom = (int) (long) (Long) record.metaData;
		} else {
			// PDtrace: the cpu mode memory fetch and disassembly take, as the TMOAS decodes it.
			info.isa = record.getTmoas().getCpuMode();
			pom = record.getTmoas().getPom();
		}
		info.executionMode = EXECUTION_MODE[pom & 7];
		info.modeTraceRecord = record;
	}
}
