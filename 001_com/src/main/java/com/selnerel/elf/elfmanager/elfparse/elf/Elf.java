/*
 * Reads an ELF file through a RandomAccessFile, decoding the header, section headers and named
 * sections on demand. Methods that reach section data call getHeader first, and that call also
 * fixes the byte order used by toU16, toU32 and toS64. Section lookups walk the section header
 * table entry by entry. Each entry is read from disk and wrapped in a SectionHeader, which calls
 * back into this class to decode fields and read further bytes. The header, string tables, symbol
 * table and text and data ranges are cached in fields after first use.
 */
package com.selnerel.elf.elfmanager.elfparse.elf;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.elf.elfmanager.ElfMemoryBlock;
import com.selnerel.elf.elfmanager.elfparse.util.Util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class Elf {

	RandomAccessFile file;
	ElfHeader header;
	StringTable sectionHeaderStringTable;
	StringTable stringTable;
	SymbolTable symbolTable;
	/**
	 * Two-element {start address, total size} arrays, each filled once by getTextSegment or
	 * getDataSegment.
	 */
	long[] textSegment;
	long[] dataSegment;

	public Elf(RandomAccessFile file) {
		this.file = file;
	}

	/**
	 * Check if this really is an elf file.
	 */
	public boolean isElfFormat() throws IOException {
		return getHeader().isValid();
	}

	/**
	 * Return true if this is a 64 bit elf file
	 * 
	 * @throws IOException
	 */
	public boolean isElf64() throws IOException {
		return getHeader().fileclass == ElfHeader.FILECLASS_64;
	}

	/**
	 * Return the elf header for this file.
	 * 
	 * @throws IOException
	 */
	ElfHeader getHeader() throws IOException {
		// The header is read in two passes. 54 bytes reach the header-size field at offset 40
		// (32-bit) or 52 (64-bit), and that field gives the full length to re-read. The field is
		// assigned before getSize runs because toU16 takes its byte order from it through
		// isBigEndian.
		if (header == null) {
			// read header size first
			byte[] buf = new byte[ElfHeader.OFFSET_ELF_HEADER_SIZE_64
					+ ElfHeader.LENGTH_ELF_HEADER_SIZE];
			doRead(0, buf, 0, buf.length);
			header = new ElfHeader(this, buf);
			int realsize = header.getSize();
			buf = new byte[realsize];
			doRead(0, buf, 0, buf.length);
			header = new ElfHeader(this, buf);
		}

		return header;
	}

	/**
	 * Returns the 32-bit word at an address, taken from the first type-1 section (PROGBITS in the
	 * ELF standard) that contains it. The end bound is start + size - 4 so the whole word lies
	 * inside the section: with start 0x1000 and size 0x10, addresses 0x1000 to 0x100C match. A
	 * result of 0 means either that no section matched or that the stored word is zero.
	 */
	public long getMemoryValueAtAddr(long TargetAddr) throws IOException {
		ElfHeader header = getHeader();
		long tableoffset = header.getSectionHeaderTableOffset();
		long tableentries = header.getSectionHeaderTableLength();
		int sectionheadersize = header.getSectionHeaderSize();

		for (long i = 0; i < tableentries; i++) {
			long pos = tableoffset + i * sectionheadersize;
			byte[] buf = new byte[sectionheadersize];
			doRead(pos, buf, 0, buf.length);
			SectionHeader secHeader = new SectionHeader(this, buf);
			long sec_type = secHeader.getType();

			if ((sec_type == 1)) {
				long startAddr = secHeader.getStartAddr();
				long endAddr = startAddr + secHeader.getSize() - 4;

				if ((TargetAddr >= startAddr) && (TargetAddr <= endAddr)) {
					return secHeader.getValueAtAddr(TargetAddr);
				}
			}

		}

		return 0;

	}

	/**
	 * Uses the same section search as getMemoryValueAtAddr but returns the whole section's bytes
	 * with its start address, or null when no type-1 section covers the address.
	 */
	public ElfMemoryBlock getMemoryAddr_Block(long TargetAddr)
			throws IOException {
		ElfHeader header = getHeader();
		long tableoffset = header.getSectionHeaderTableOffset();
		long tableentries = header.getSectionHeaderTableLength();
		int sectionheadersize = header.getSectionHeaderSize();

		for (long i = 0; i < tableentries; i++) {
			long pos = tableoffset + i * sectionheadersize;
			byte[] buf = new byte[sectionheadersize];
			doRead(pos, buf, 0, buf.length);
			SectionHeader secHeader = new SectionHeader(this, buf);
			long sec_type = secHeader.getType();

			if ((sec_type == 1)) {

				long startAddr = secHeader.getStartAddr();

				long endAddr = startAddr + secHeader.getSize() - 4;

				if ((TargetAddr >= startAddr) && (TargetAddr <= endAddr)) {
					byte[] buff = secHeader.getContents();

					ElfMemoryBlock emb = new ElfMemoryBlock();
					emb.blockStart = startAddr;
					emb.data = buff;

					return emb;
				}
			}

		}

		return null;

	}

	public static void swap(byte[] array) {
		for (int i = 0; i < array.length; i++)
			array[i] = swap(array[i]);
	}

	public static byte swap(byte value) {
		int b1 = value & 0xff;
		int b2 = (value >> 8) & 0xff;
		return (byte) b1;
	}

	/**
	 * Prints each type-1 section's header fields in hex, then every full 4-byte word with its
	 * address; trailing bytes fewer than four are not printed.
	 */
	public void getDebugCodeInfo() throws IOException {

		long sec_type;
		ElfHeader header = getHeader();
		long tableoffset = header.getSectionHeaderTableOffset();
		long tableentries = header.getSectionHeaderTableLength();
		int sectionheadersize = header.getSectionHeaderSize();

		for (long i = 0; i < tableentries; i++) {

			long pos = tableoffset + i * sectionheadersize;

			byte[] buf = new byte[sectionheadersize];

			doRead(pos, buf, 0, buf.length);

			SectionHeader secHeader = new SectionHeader(this, buf);

			sec_type = secHeader.getType();

			if ((sec_type == 1)) {
				{

					System.out
							.println("OFFSET: "
									+ Long.toHexString(secHeader.getOffset()));
					System.out.println("StartAddr: "
							+ Long.toHexString(secHeader.getStartAddr()));
					System.out.println("EntrySize: "
							+ Long.toHexString(secHeader.getEntrySize()));
					System.out
							.println("Size: " + Long.toHexString(secHeader.getSize()));

					System.out.println("Contents of start Addr: ");
					byte[] buff = secHeader.getContents();
					byte val[] = new byte[4];
					int buffindex;
					long addr = secHeader.getStartAddr();
					long lVal;
					for (buffindex = 0; buffindex + 4 <= buff.length; buffindex += 4) {
						val = new byte[4];
						System.arraycopy(buff, buffindex, val, 0, val.length);
						// Words are decoded little-endian here, whatever the file's own byte
						// order.
						lVal = Util.toU32(val, 0, val.length, false);
						System.out.println("Addr: " + Long.toHexString(addr)
								+ "  Val: " + Long.toHexString(lVal));
						addr += 4;
					}

					System.out.println("****************************************");
				}

			}

		}
	}

	/**
	 * Gives two uppercase hex digits per byte, high nibble first: {0x0A, 0xFF} gives "0AFF". A
	 * null array gives null.
	 */
	public static String getHex(byte[] raw) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (final byte b : raw) {
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}

	static final String HEXES = "0123456789ABCDEF";

	/**
	 * Return the section with the given name. If the section can't be found
	 * null is returned.
	 * 
	 * @throws IOException
	 */
	public SectionHeader findSection(String name) throws IOException {
		ElfHeader header = getHeader();
		long tableoffset = header.getSectionHeaderTableOffset();
		long tableentries = header.getSectionHeaderTableLength();
		int sectionheadersize = header.getSectionHeaderSize();
		// The scan reads every entry from disk until a name matches, so the first section with
		// that name wins.
		for (long i = 0; i < tableentries; i++) {
			long pos = tableoffset + i * sectionheadersize;
			byte[] buf = new byte[sectionheadersize];
			doRead(pos, buf, 0, buf.length);
			SectionHeader secHeader = new SectionHeader(this, buf);
			String secName = secHeader.getName();

			if (secName.equals(name)) {
				return secHeader;
			}
		}
		return null;
	}

	/**
	 * return the bytes for this section
	 * 
	 * @throws IOException
	 */
	public byte[] getSectionContents(SectionHeader header) throws IOException {
		long offset = header.getOffset();
		long size = header.getSize();
		// checkRange ensures that size fits in an int and that the bytes lie within the file
		// before the buffer is allocated.
		checkRange(offset, size);
		byte[] buf = new byte[(int) size];
		doRead(offset, buf, 0, buf.length);
		return buf;
	}

	/**
	 * return the specified bytes of this section
	 * 
	 * @throws IOException
	 */
	public byte[] getPartialSectionContents(SectionHeader header, long offset,
			int size) throws IOException {
		long headeroffset = header.getOffset();
		byte[] buf = new byte[size];
		// Reads size bytes starting offset bytes into the section's file data; doRead stops at end
		// of file, leaving any unread bytes zero.
		doRead(headeroffset + offset, buf, 0, buf.length);
		return buf;
	}

	StringTable getSectionHeaderStringTable() throws IOException {
		// The header's string-table index selects one section header, whose offset and size locate
		// the table bytes that section names index into.
		if (sectionHeaderStringTable == null) {
			ElfHeader header = getHeader();
			int index = header.getSectionHeaderStringTableIndex();
			long tableheaderoffset = header.getSectionHeaderTableOffset();
			int sectionheadersize = header.getSectionHeaderSize();
			byte[] buf = new byte[sectionheadersize];
			doRead(tableheaderoffset + (index * sectionheadersize), buf, 0,
					buf.length);
			SectionHeader secHeader = new SectionHeader(this, buf);
			long tableoffset = secHeader.getOffset();
			checkRange(tableoffset, secHeader.getSize());
			int tablesize = (int) secHeader.getSize();
			byte[] tabledata = new byte[tablesize];
			doRead(tableoffset, tabledata, 0, tabledata.length);
			sectionHeaderStringTable = new StringTable(tabledata);
		}
		return sectionHeaderStringTable;
	}

	public long[] getTextSegment() throws IOException {
		SectionHeader header = null;

		// The start is the lowest start address of .text, .init and .fini, and the size is the sum
		// of their sizes rather than the span between them. For .text at 0x8000 with size 0x400
		// and .init at 0x7F00 with size 0x20, the result is {0x7F00, 0x420}. If .text is missing
		// the start stays 0, because later sections can only lower it.
		if (textSegment == null) {
			textSegment = new long[2];

			header = findSection(".text");
			if (header != null) {
				textSegment[0] = header.getStartAddr();
				textSegment[1] = header.getSize();
			}
			header = findSection(".init");
			if (header != null) {
				if (header.getStartAddr() < textSegment[0]) {
					textSegment[0] = header.getStartAddr();
				}
				textSegment[1] += header.getSize();
			}
			header = findSection(".fini");
			if (header != null) {
				if (header.getStartAddr() < textSegment[0]) {
					textSegment[0] = header.getStartAddr();
				}
				textSegment[1] += header.getSize();
			}

		}
		return textSegment;
	}

	public long[] getDataSegment() throws IOException {
		SectionHeader header = null;
		// Gives {0, 0} when there is no .data section, and that result is cached like any other.
		if (dataSegment == null) {
			dataSegment = new long[2];
			header = findSection(".data");
			if (header != null) {
				dataSegment[0] = header.getStartAddr();
				dataSegment[1] = header.getSize();
			}
		}
		return dataSegment;
	}

	public StringTable getStringTable() throws IOException {
		// When .strtab is absent the field stays null, so null is returned and the search repeats
		// on every call.
		if (stringTable == null) {
			SectionHeader header = findSection(".strtab");
			if (header != null) {
				byte[] contents = getSectionContents(header);
				stringTable = new StringTable(contents);
			}
		}
		return stringTable;
	}

	/**
	 * Return the symbol table for this elf file.
	 * 
	 * @throws IOException
	 */
	public SymbolTable getSymbolTable() throws IOException {
		if (symbolTable == null) {
			SectionHeader header = findSection(".symtab");
			if (header != null) {
				byte[] contents = getSectionContents(header);
				// The entry size comes from the section header; SymbolTable treats zero or a
				// negative value as an empty table.
				symbolTable = new SymbolTable(this, contents, (int) header
						.getEntrySize());
			}
		}
		return symbolTable;
	}

	private void checkRange(long offset, long size) throws IOException {
		// Rejecting sizes above Integer.MAX_VALUE lets callers cast to int. Writing the end test
		// as offset > length - size keeps offset + size from overflowing.
		if (offset < 0 || size < 0 || size > Integer.MAX_VALUE
				|| offset > file.length() - size) {
			throw new IOException("Section data lies outside the file");
		}
	}

	void doRead(long pos, byte[] data, int offset, int length)
			throws IOException {
		// RandomAccessFile.read may return fewer bytes than requested, so the loop repeats until
		// the range is filled or read returns -1; at end of file the rest of the buffer is left as
		// it was.
		file.seek(pos);
		int end = offset + length;
		for (int numread; offset < end
				&& (numread = file.read(data, offset, end - offset)) != -1; offset += numread) {
			;
		}
	}

	public boolean isBigEndian() {
		// Before getHeader has run, little-endian is assumed.
		if (header != null) {
			return header.isBigEndian();
		}
		// REVIEW: is this a big guess or what?
		return false;
	}

	/**
	 * return the address width for this elf (32 or 64)
	 * 
	 * @throws IOException
	 */
	public int getAddressWidth() throws IOException {
		// Any class value other than 2 is reported as 32-bit.
		return (getHeader().getFileClass() == ElfHeader.FILECLASS_64) ? 64 : 32;
	}

	/**
	 * Converts the next len bytes of the specified array into a U32 value.
	 */
	long toU32(byte[] data, int offset, int len) {
		// Delegates to Util with this file's byte order, as toS64 and toU16 do.
		return Util.toU32(data, offset, len, isBigEndian());
	}

	/**
	 * Converts the next len bytes of the specified array into a S64 value.
	 */
	long toS64(byte[] data, int offset, int len) {
		return Util.toS64(data, offset, len, isBigEndian());
	}

	/**
	 * Converts the next len bytes of the specified array into a U16 value.
	 */
	int toU16(byte[] data, int offset, int len) {
		return Util.toU16(data, offset, len, isBigEndian());
	}

	
	public void close() throws IOException {
		if (file != null) {
			file.close();
			// Clearing the field makes a second close do nothing.
			file = null;
		}
	}

	public ArrayList<AddressRange> getAddressRanges() throws IOException {
		ArrayList<AddressRange> arList = new ArrayList<AddressRange>();
		ElfHeader header = getHeader();
		long tableoffset = header.getSectionHeaderTableOffset();
		long tableentries = header.getSectionHeaderTableLength();
		int sectionheadersize = header.getSectionHeaderSize();

		for (long i = 0; i < tableentries; i++) {
			long pos = tableoffset + i * sectionheadersize;
			byte[] buf = new byte[sectionheadersize];
			doRead(pos, buf, 0, buf.length);
			SectionHeader secHeader = new SectionHeader(this, buf);
			long sec_type = secHeader.getType();
			if ((sec_type == 1)) {
				{

					long startAddr = secHeader.getStartAddr();
					// The end here is start + size, not start + size - 4 as in the word lookups.
					long endAddr = startAddr + secHeader.getSize();
					AddressRange ar = new AddressRange(startAddr, endAddr);
					arList.add(ar);
				}

			}

		}

		return arList;

	}

}
