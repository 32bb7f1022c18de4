package com.selnerel.trace.dq.core;

import java.math.BigInteger;

/**
 * Formats a wide data value (such as 128-bit MSA load/store data) as a list of elements, most
 * significant element first, each in hex or unsigned decimal.
 */
public class DataFormatter {

	public enum FORMAT {
		HEX,
		DEC
	}

	/**
	 * @param value the data; only its low bitWidth bits are shown
	 * @param bitWidth width of the data in bits
	 * @param elementWidth element width in bits (8, 16, 32, 64, 128); a width that does not
	 *        divide bitWidth into whole elements (e.g. 0) shows the value as one element
	 * @param format HEX ("0x" and upper-case digits, zero-padded to the element width) or DEC
	 * @param noUpperData true when the upper half of the value was not traced: elements there are
	 *        shown as dashes ("0x--------" in hex, "-" in decimal), and no element spans both
	 *        halves
	 * @return the elements separated by single spaces, e.g. for 0x0000000100000002 as two 32-bit
	 *         elements in hex: "0x00000001 0x00000002"
	 */
	public static String format(BigInteger value, int bitWidth, int elementWidth, FORMAT format, boolean noUpperData) {
		int knownWidth = noUpperData ? bitWidth / 2 : bitWidth;
		int width = elementWidth;
		if (width <= 0 || width > bitWidth || (bitWidth % width) != 0) {
			width = bitWidth;
		}
		if (width > knownWidth) {
			width = knownWidth;
		}
		int digits = (width + 3) / 4;
		BigInteger elementMask = BigInteger.ONE.shiftLeft(width).subtract(BigInteger.ONE);

		StringBuilder sb = new StringBuilder();
		for (int low = bitWidth - width; low >= 0; low -= width) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			boolean known = low < knownWidth;
			if (format == FORMAT.HEX) {
				if (known) {
					appendHex(sb, value.shiftRight(low), width);
				} else {
					sb.append("0x");
					for (int i = 0; i < digits; i++) {
						sb.append('-');
					}
				}
			} else {
				sb.append(known ? value.shiftRight(low).and(elementMask).toString() : "-");
			}
		}
		return sb.toString();
	}

	/** "0x" and the low width bits of value as upper-case hex, zero-padded to the width. */
	static void appendHex(StringBuilder sb, BigInteger value, int width) {
		String hex = value.and(BigInteger.ONE.shiftLeft(width).subtract(BigInteger.ONE)).toString(16).toUpperCase();
		sb.append("0x");
		for (int i = hex.length(); i < (width + 3) / 4; i++) {
			sb.append('0');
		}
		sb.append(hex);
	}
}
