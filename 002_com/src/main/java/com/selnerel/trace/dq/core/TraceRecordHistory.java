package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.util.mem.MemoryManager;

import java.util.ArrayDeque;

/**
 * The most recent trace records handed out by the trace processors, kept while EVP-bug detection
 * is on (detect-evp-bug, validate, sanitycheck or DQR_DETECT_EVP_BUGS). When a sanity check or
 * validation fails, checkForEvpBug tells whether the failure follows an EVP (enable virtual
 * processors) instruction, a known cause of bad trace, so the failure can be reported as such.
 */
public class TraceRecordHistory {

	/** Number of records kept: the window in which an EVP is taken to explain a failure. */
	static final int HISTORY_SIZE = 64;

	/** MIPS32/64 Release 6 EVP rt (COP0 MFMC0, sc=0, sel 4), rt field masked out. */
	private static final long EVP_R6 = 0x41600004L;
	/** MT ASE EVPE rt (COP0 MFMC0, sc=1, sel 1), rt field masked out. */
	private static final long EVPE_MT = 0x41600021L;
	private static final long RT_FIELD_MASK = 0xFFE0FFFFL;

	private static final ArrayDeque<TraceRecord> history = new ArrayDeque<TraceRecord>(HISTORY_SIZE);

	public static synchronized void init() {
		history.clear();
	}

	public static synchronized void add(TraceRecord record) {
		if (history.size() == HISTORY_SIZE) {
			history.removeFirst();
		}
		history.addLast(record);
	}

	/**
	 * True when one of the recent instruction records of the failing record's device executed EVP
	 * (or EVPE). The opcode is read from target memory as the processors read it; records in a
	 * compressed ISA, or whose memory cannot be read, do not count.
	 */
	public static synchronized boolean checkForEvpBug(TraceRecord lastRecord) {
		if (lastRecord == null) {
			return false;
		}
		MemoryManager memoryManager = MemoryManager.getInstance();
		for (TraceRecord record : history) {
			if (record.recordType != TraceRecord.TRACETYPE_PC || record.deviceConfig != lastRecord.deviceConfig) {
				continue;
			}
			int cpuMode = record.modeInfo.isa;
			if (cpuMode == 1) {
				continue;
			}
			int asid = MipsDequeEngine.respectAsidMmid ? record.ASID : -1;
			long opcode = memoryManager.fetchTargetMemory(record.addr, asid, cpuMode);
			if (opcode == -1) {
				continue;
			}
			long masked = opcode & RT_FIELD_MASK;
			if (masked == EVP_R6 || masked == EVPE_MT) {
				return true;
			}
		}
		return false;
	}
}
