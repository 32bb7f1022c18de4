package com.selnerel.trace.dq.core;

import com.selnerel.elf.core.SourceInfo;
import com.selnerel.trace.dq.util.mem.MemoryManager;
import com.selnerel.trace.dq.util.mem.MemorySource;
import com.selnerel.trace.dq.util.mem.MemorySourceElfFile;

/**
 * Finds the source line of the instruction a trace record executes, for the "sym" output.
 */
public class SourceInfoManager {

	/** No source line: the record shows no scope column. */
	public static final SourceInfo NO_SOURCE_INFO = new SourceInfo("", "", 0, "");

	/**
	 * The source line of an instruction record's PC, from the ELF file that holds the address
	 * (after address translation, as memory is read), through the binary utilities.
	 *
	 * @param traceRecord the record
	 * @return the source information, or NO_SOURCE_INFO for records without a PC (loads, stores and
	 *         the rest) and for a PC that no ELF file or no line information covers
	 */
	public static SourceInfo getSourceInfo(TraceRecord traceRecord) {
		if (!traceRecord.isInsComp || traceRecord.isLoadStore) {
			return NO_SOURCE_INFO;
		}
		MemoryManager memoryManager = MemoryManager.getInstance();
		long address = memoryManager.getVatAdjustedAddress(traceRecord.addr);
		long tag = MemorySource.makeMemoryTag(0xffff, 0xffff, 0xffff, traceRecord.ASID);
		MemorySource elf = memoryManager.getMemorySourcebyAddress(tag, address, true);
		if (elf == null) {
			return NO_SOURCE_INFO;
		}
		return MipsDequeEngine.binaryUtilties.getSourceLineInfoFromAddress((MemorySourceElfFile) elf, address);
	}
}
