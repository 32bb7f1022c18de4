package com.selnerel.trace.dq.core;

import com.lorravia.DAscript.Symbol;
import com.selnerel.elf.core.SymbolInfo;
import com.selnerel.trace.dq.da.DaScript;
import com.selnerel.trace.dq.util.mem.MemoryManager;

import java.math.BigInteger;

/**
 * Names the symbol that a load or store accesses, for the "sym" output of trace records.
 */
public class SymbolInfoManager {

	/** No symbol: the record shows no symbol column. */
	public static final SymbolInfo NO_SYMBOL_INFO = new SymbolInfo();

	/**
	 * The symbol holding the data address of a load or store record, looked up in the programs
	 * loaded into DaScript (after address translation, as memory is read). Symbol tables need no
	 * scope, so lastLoadStorePC, the address of the load or store instruction, is not consulted.
	 *
	 * @param lastLoadStorePC address of the last load or store instruction of the record's context
	 * @param traceRecord the record
	 * @return the symbol information, or NO_SYMBOL_INFO for other records and for an address outside
	 *         every symbol
	 */
	public static SymbolInfo getSymbolInfo(BigInteger lastLoadStorePC, TraceRecord traceRecord) {
		if (!traceRecord.isLoadStore) {
			return NO_SYMBOL_INFO;
		}
		long address = MemoryManager.getInstance().getVatAdjustedAddress(traceRecord.addr);
		Symbol symbol = DaScript.getInstance().getSymbol(address);
		return symbol == null ? NO_SYMBOL_INFO : new SymbolInfo(symbol);
	}
}
