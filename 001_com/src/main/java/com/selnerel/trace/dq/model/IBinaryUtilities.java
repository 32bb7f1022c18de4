package com.selnerel.trace.dq.model;

import com.selnerel.elf.core.SourceInfo;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.util.binutil.BinUtilException;
import com.selnerel.trace.dq.util.mem.MemorySource;
import com.selnerel.trace.dq.util.mem.MemorySourceElfFile;

/**
 * Provides a way to access functionality of underlying executables
 * such as objdump
 */
public interface IBinaryUtilities {
	/**
	 * @param deviceConfig
	 * @param address
	 * @param cpuMode
	 * @param asid
	 * @return disassembly string
	 */
	public String getDasmFromAddress(DeviceConfiguration deviceConfig, long address, int cpuMode, int asid) throws BinUtilException;

	
	/**
	 * Source line lookup needs the ELF source as well as the address.
	 */
	public SourceInfo getSourceLineInfoFromAddress(MemorySourceElfFile source,
			long address);
	
	/**
	 * The boolean result reports whether the path was accepted. getErrorMessage is the only way to
	 * read a reason.
	 */
	public boolean setBinUtilPath(long binType, int displayInfo);
	
	public String getErrorMessage();
	
	/**
	 * Each target call names the MemorySource it applies to.
	 */
	public void createTarget(MemorySource anElf);
	public void clearTargetCache(MemorySource anElf);
	public void disposeTarget(MemorySource anElf);
}
