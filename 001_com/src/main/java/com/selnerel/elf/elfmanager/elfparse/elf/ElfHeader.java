/*
 * Wraps the raw bytes of an ELF file header and reads its fields. The class byte, captured once in
 * the constructor, selects between the 32-bit and 64-bit field offsets. Every multi-byte field is
 * decoded through the owning Elf, so it follows the file's byte order.
 */
package com.selnerel.elf.elfmanager.elfparse.elf;

/**
 * Elf file header object
 */
public class ElfHeader {

	static int OFFSET_MAGIC = 0x0;
	static int OFFSET_FILE_CLASS = 0x4;
	static int OFFSET_ENDIAN = 0x5;

	/**
	 * This is the offset of the header-size field in each layout; the 64-bit offset is the larger,
	 * which is why Elf reads 52 + 2 bytes first.
	 */
	static int OFFSET_ELF_HEADER_SIZE_64 = 52;
	static int OFFSET_ELF_HEADER_SIZE_32 = 40;
	static int LENGTH_ELF_HEADER_SIZE = 2;

	static int OFFSET_SECTION_HEADER_STRING_TABLE_INDEX_64 = 62;
	static int OFFSET_SECTION_HEADER_STRING_TABLE_INDEX_32 = 50;
	static int OFFSET_SECTION_HEADER_SIZE_64 = 58;
	static int OFFSET_SECTION_HEADER_SIZE_32 = 46;

	static int OFFSET_NUMBER_SECTION_HEADERS_64 = 60;
	static int OFFSET_NUMBER_SECTION_HEADERS_32 = 48;

	final static int FILECLASS_64 = 2;

	static int OFFSET_SECTION_HEADER_OFFSET_64 = 40;
	static int OFFSET_SECTION_HEADER_OFFSET_32 = 32;

	int getOffsetNumberSectionHeaders() {
		return fileclass == FILECLASS_64 ? OFFSET_NUMBER_SECTION_HEADERS_64
				: OFFSET_NUMBER_SECTION_HEADERS_32;

	}

	int getOffsetSectionHeader() {
		return fileclass == FILECLASS_64 ? OFFSET_SECTION_HEADER_OFFSET_64
				: OFFSET_SECTION_HEADER_OFFSET_32;

	}

	int getOffsetSectionHeaderStringTableIndex() {
		return fileclass == FILECLASS_64 ? OFFSET_SECTION_HEADER_STRING_TABLE_INDEX_64
				: OFFSET_SECTION_HEADER_STRING_TABLE_INDEX_32;
	}

	int getOffsetSectionHeaderSize() {
		return fileclass == FILECLASS_64 ? OFFSET_SECTION_HEADER_SIZE_64
				: OFFSET_SECTION_HEADER_SIZE_32;
	}

	int getOffsetElfHeaderSize() {
		return fileclass == FILECLASS_64 ? OFFSET_ELF_HEADER_SIZE_64
				: OFFSET_ELF_HEADER_SIZE_32;
	}

	Elf elf;
	byte[] data;
	int fileclass;

	ElfHeader(Elf elf, byte[] data) {
		this.elf = elf;
		this.data = data;
		fileclass = getFileClass();
	}

	boolean isValid() {
		// Checks only the four magic bytes.
		return (data[OFFSET_MAGIC] == 0x7f)
				&& (data[OFFSET_MAGIC + 1] == 'E')
				&& (data[OFFSET_MAGIC + 2] == 'L')
				&& (data[OFFSET_MAGIC + 3] == 'F');
	}

	boolean isBigEndian() {
		// 1 = little, 2=big
		return data[OFFSET_ENDIAN] == 2;
	}

	int getSize() {
		return elf.toU16(data, getOffsetElfHeaderSize(), LENGTH_ELF_HEADER_SIZE);

	}

	long getSectionHeaderTableOffset() {
		// 64-bit files store this offset in 8 bytes at offset 40, and 32-bit files in 4 bytes at
		// offset 32.
		if (fileclass == FILECLASS_64) {
			return elf.toS64(data, getOffsetSectionHeader(), 8);
		}

		return elf.toU32(data, getOffsetSectionHeader(), 4);

	}

	int getSectionHeaderTableLength() {
		return elf.toU16(data, getOffsetNumberSectionHeaders(), 2);
	}

	int getSectionHeaderSize() {
		return elf.toU16(data, getOffsetSectionHeaderSize(), 2);
	}

	int getSectionHeaderStringTableIndex() {
		return (elf.toU16(data, getOffsetSectionHeaderStringTableIndex(),
				2));
	}

	int getFileClass() {
		// The raw class byte: 2 selects the 64-bit offsets and any other value the 32-bit ones.
		return data[OFFSET_FILE_CLASS];
	}

}
