/*
 * Stand-in for com.lorravia.DAscript.Symbol, a symbol object of the outside DAscript library,
 * which cannot be had. It holds only what the decoder calls (name(), kind(), c_declaration()),
 * filled from an ELF symbol table by the stand-in DA.
 */
package com.lorravia.DAscript;

public class Symbol {
	private final String name;
	private final int kind;
	final long address;
	final long size;
	final boolean global;

	Symbol(String name, int kind, long address, long size, boolean global) {
		this.name = name;
		this.kind = kind;
		this.address = address;
		this.size = size;
		this.global = global;
	}

	public String name() {
		return name;
	}

	/**
	 * The ELF symbol type: 0 no type (assembler label), 1 data object, 2 function.
	 */
	public int kind() {
		return kind;
	}

	/**
	 * An ELF symbol table holds no C declarations, so there is none to give.
	 *
	 * @throws UnsupportedOperationException always
	 */
	public String c_declaration() {
		throw new UnsupportedOperationException("No C declaration for " + name + ": only the ELF symbol table is read");
	}

	/**
	 * True if address lies in the symbol; a symbol of size 0 holds only its own address.
	 */
	boolean contains(long address) {
		long offset = address - this.address;
		return size == 0 ? offset == 0 : Long.compareUnsigned(offset, size) < 0;
	}
}
