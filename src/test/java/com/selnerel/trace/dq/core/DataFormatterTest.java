/*
 * Checks how DataFormatter.format cuts one 128-bit value into elements of the given bit width,
 * prints them most significant first as 0x-prefixed hex or as plain decimal, and dashes out the
 * upper 64 bits when the last argument is true.
 */
package com.selnerel.trace.dq.core;

import static org.junit.Assert.assertEquals;

import com.selnerel.trace.dq.core.DataFormatter.FORMAT;

import java.math.BigInteger;

import org.junit.Test;

/**
 * 128-bit MSA load/store data as ConstructorLdSt prints it (options mf8..mf128, mfh/mfd).
 */
public class DataFormatterTest {

	private static final BigInteger V = new BigInteger("000102030405060708090A0B0C0D0E0F", 16);

	@Test
	public void elementsMostSignificantFirstInHexOrDecimalWithUntracedUpperHalfDashed() {
		assertEquals("0x000102030405060708090A0B0C0D0E0F", DataFormatter.format(V, 128, 128, FORMAT.HEX, false));
		// Each 32-bit element is one word of the value, so bits 127..96 give the first element,
		// 0x00010203.
		assertEquals("0x00010203 0x04050607 0x08090A0B 0x0C0D0E0F", DataFormatter.format(V, 128, 32, FORMAT.HEX, false));
		// Decimal drops the prefix and the leading zeros: 0x00010203 is 65536 + 512 + 3 = 66051.
		assertEquals("66051 67438087 134810123 202182159", DataFormatter.format(V, 128, 32, FORMAT.DEC, false));
		// A hidden hex element keeps its width: eight dashes for eight hex digits.
		assertEquals("0x-------- 0x-------- 0x08090A0B 0x0C0D0E0F", DataFormatter.format(V, 128, 32, FORMAT.HEX, true));
		// A hidden decimal element is a single dash.
		assertEquals("- - 134810123 202182159", DataFormatter.format(V, 128, 32, FORMAT.DEC, true));
		// no element spans both halves
		assertEquals("0x---------------- 0x08090A0B0C0D0E0F", DataFormatter.format(V, 128, 128, FORMAT.HEX, true));
	}
}
