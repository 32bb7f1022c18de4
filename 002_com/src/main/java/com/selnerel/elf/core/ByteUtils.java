package com.selnerel.elf.core;

/**
 * Reads unsigned and 64 bit integers from byte arrays of trace files, memory images and socket
 * data.
 */
public class ByteUtils {

	/**
	 * Reads a big-endian unsigned 16 bit value at offset.
	 */
	public static int toU16intBE(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}

	/**
	 * Reads a big-endian 64 bit value at offset.
	 */
	public static long toLongBE(byte[] data, int offset) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (data[offset + i] & 0xFFL);
		}
		return value;
	}

	/**
	 * Reads an unsigned 32 bit value at offset, least significant byte first if littleEndian.
	 * Bytes past the end of data read as 0, so a halfword in the last two bytes of a memory block
	 * can still be read through a 32 bit window.
	 */
	public static long toU32Long(byte[] data, int offset, boolean littleEndian) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			int index = littleEndian ? offset + 3 - i : offset + i;
			value = (value << 8) | (index < data.length ? data[index] & 0xFFL : 0);
		}
		return value;
	}

	/**
	 * Reads a big-endian unsigned 32 bit value from the first four bytes.
	 */
	public static long toU32LongBE(byte[] data) {
		return toU32Long(data, 0, false);
	}

}
