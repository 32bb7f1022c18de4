package com.selnerel.elf.elfmanager.elfparse.elf;

import java.io.IOException;

/**
 * Represents an entry in the symbol table. The symbol table can be very large
 * so these will be created dynamically.
 * 
 */
public class SymbolTableEntry {

	Elf elf;
	byte[] data;
	int offset;
	int length;

	SymbolTableEntry(Elf elf, byte[] data, int offset, int length) {
		this.elf = elf;
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * Return the name of this entry.
	 * @throws IOException 
	 */
	public String getName() throws IOException {
		StringTable st = elf.getStringTable();
		int idx = (int) elf.toU32(data, offset, 4);
		return st.getString(idx);
	}

	public long getValue() throws IOException {
		if (elf.isElf64()) {
			return elf.toS64(data, offset + 8, 8);
		}
		return elf.toU32(data, offset + 4, 4);
	}

	public long getSize() throws IOException {
		if (elf.isElf64()) {
			return elf.toS64(data, offset + 16, 8);
		}
		return elf.toU32(data, offset + 8, 4);
	}

	public int getBinding() throws IOException {
		return (data[offset + (elf.isElf64() ? 4 : 12)] & 0xff) >> 4;
	}

	public int getType() throws IOException {
		return data[offset + (elf.isElf64() ? 4 : 12)] & 0xf;
	}

}
