package com.selnerel.elf.elfmanager.elfparse.elf;

/**
 * A symbol table section (kind of stringtable)
 * 
 */
public class SymbolTable extends Section {

	Elf elf;
	int entrysize;

	public SymbolTable(Elf elf, byte[] data, int entrysize) {
		super(data);
		this.elf = elf;
		this.entrysize = entrysize;
	}

	String getName() {
		return null;
	}

	/**
	 * Return the number of entries in this table.
	 */
	public int getNumEntries() {
		if (entrysize <= 0) {
			return 0;
		}
		return data.length / entrysize;
	}

	/**
	 * Return the specified entry in the table or null.
	 */
	public SymbolTableEntry getEntry(int idx) {
		if (idx < 0 || entrysize <= 0 || idx >= data.length / entrysize) {
			return null;
		}
		int offset = idx * entrysize;
		if (offset < data.length) {
			return new SymbolTableEntry(elf, data, offset, entrysize);
		}
		return null;
	}

}
