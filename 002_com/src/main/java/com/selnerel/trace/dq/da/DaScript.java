package com.selnerel.trace.dq.da;

import com.lorravia.DAscript.DA;
import com.lorravia.DAscript.Symbol;

/**
 * Process-wide wrapper of the DAscript engine, used when symbols and source lines are resolved
 * ("sym"): each ELF program is loaded into it, and symbols are looked up by address.
 */
public class DaScript {
	private static DaScript instance = null;

	private final DA da;

	private DaScript() {
		da = new DA();
	}

	/**
	 * The one shared instance, created on first use.
	 */
	public static synchronized DaScript getInstance() {
		if (instance == null) {
			instance = new DaScript();
		}
		return instance;
	}

	/**
	 * Loads the symbols of an ELF program; loading the same path again replaces them.
	 *
	 * @param elfPath path of the ELF file
	 */
	public synchronized void loadProgram(String elfPath) {
		da.LoadProgram(elfPath);
	}

	/**
	 * The symbol of a loaded program that holds the address.
	 *
	 * @param address the address
	 * @return the symbol, or null if the address lies in none
	 */
	public synchronized Symbol getSymbol(long address) {
		return da.FindSymbol(address);
	}
}
