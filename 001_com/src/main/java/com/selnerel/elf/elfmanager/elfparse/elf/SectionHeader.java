/*
 * Holds one raw section header entry and decodes its fields at the 32-bit or 64-bit offsets chosen
 * by Elf.isElf64, relying on Elf for byte order and for reading section data from the file.
 */
package com.selnerel.elf.elfmanager.elfparse.elf;

import com.selnerel.elf.elfmanager.elfparse.util.Util;

import java.io.IOException;

public class SectionHeader {

	byte[] data;
	Elf elf;

	SectionHeader(Elf elf, byte[] data) {
		this.elf = elf;
		this.data = data;
	}

	/**
	 * Return the name of this section.
	 * 
	 * @throws IOException
	 */
	String getName() throws IOException {
		StringTable st = elf.getSectionHeaderStringTable();
		// The first 4 bytes are an index into the section-header string table.
		return st.getString((int) elf.toU32(data, 0, 4));
	}

	public long getOffset() throws IOException {

		if (elf.isElf64()) {
			return elf.toS64(data, 24, 8);
		}
		return elf.toU32(data, 16, 4);
	}

	public long getSize() throws IOException {

		if (elf.isElf64()) {
			return elf.toS64(data, 32, 8);
		}
		return elf.toU32(data, 20, 4);
	}

	public long getStartAddr() throws IOException {

		if (elf.isElf64()) {
			return elf.toS64(data, 16, 8);
		}
		return elf.toU32(data, 12, 4);
	}

	public long getType() {
		return elf.toU32(data, 4, 4);
	}

	public long getValueAtAddr(long TargetAddr) throws IOException{
		long lVal;
		// The file position is the section offset plus (target - start), with the difference
		// masked to 32 bits. For start 0x1000 and target 0x1008, the word is read 8 bytes into the
		// section's data.
		long offset_fromBase = 0xFFFFFFFFL & (TargetAddr - getStartAddr());
		byte retdata[] = new byte[4];

		long offset = getOffset() + offset_fromBase;

		elf.doRead(offset, retdata, 0, retdata.length);

		lVal = elf.toU32(retdata, 0, 4);

		return lVal;

	}

	
	public byte[] getContents() throws IOException {
		return elf.getSectionContents(this);
	}

	public long getEntrySize() throws IOException {
		if (elf.isElf64()) {
			return elf.toS64(data, 56, 8);
		}
		return elf.toU32(data, 36, 4);
	}

}
