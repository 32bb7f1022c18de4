package com.selnerel.elf.elfmanager.elfparse.util;

/**
 * Reads integers of a given byte length and byte order from a byte array.
 */
public class Util {

	/**
	 * Converts len bytes (at most 2) from offset into an unsigned 16 bit value.
	 */
	public static int toU16(byte[] data, int offset, int len, boolean bigEndian) {
		return (int) (toLong(data, offset, len, bigEndian) & 0xFFFFL);
	}

	/**
	 * Converts len bytes (at most 4) from offset into an unsigned 32 bit value.
	 */
	public static long toU32(byte[] data, int offset, int len, boolean bigEndian) {
		return toLong(data, offset, len, bigEndian) & 0xFFFFFFFFL;
	}

	/**
	 * Converts len bytes (at most 8) from offset into a signed 64 bit value; the top bit of the
	 * len bytes is the sign.
	 */
	public static long toS64(byte[] data, int offset, int len, boolean bigEndian) {
		int shift = 64 - 8 * len;
		return (toLong(data, offset, len, bigEndian) << shift) >> shift;
	}

	private static long toLong(byte[] data, int offset, int len, boolean bigEndian) {
		long value = 0;
		for (int i = 0; i < len; i++) {
			int index = bigEndian ? offset + i : offset + len - 1 - i;
			value = (value << 8) | (data[index] & 0xFFL);
		}
		return value;
	}

}
