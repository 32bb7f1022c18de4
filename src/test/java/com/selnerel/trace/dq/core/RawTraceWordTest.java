/*
 * Builds three words on a WordListSource whose layout is changed in setUp, then checks the fields
 * RawTraceWord splits out and the line printed by each raw dump format. The output format and the
 * engine's frame multiplier are static, so tearDown puts both back.
 */
package com.selnerel.trace.dq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Raw trace words of a 64-bit source with a 4-bit tag and a 4-bit source field (56 TF data bits),
 * and the raw dump formats (options raw, raw2, raw3, raw4, systrace with stf).
 */
public class RawTraceWordTest {

	private final WordListSource source = new WordListSource(
			0x00000000000000A1L, 0x0123456789ABCDE3L, 0xFFFFFFFFFFFFFF50L);
	private int savedMultiplier;

	@Before
	public void setUp() {
		// With 4 tag bits and 4 source bits, the 56 data bits fill the rest of the 64-bit word.
		source.setSrcFieldBitCount(4);
		source.setTfDataMask(56);
		savedMultiplier = MipsDequeEngine.frameMultiplier;
		// Format 4 prints the raw frame times this multiplier in its msg column.
		MipsDequeEngine.frameMultiplier = 100;
	}

	@After
	public void tearDown() {
		RawTraceWord.setOutputFormat(1);
		MipsDequeEngine.frameMultiplier = savedMultiplier;
	}

	@Test
	public void sourceTfDataAndStartBitComeFromTheWordLayoutAndTag() {
		RawTraceWord w0 = source.word(0), w1 = source.word(1), w2 = source.word(2);
		// 0xA1 has tag 1 in the low nibble and source 10 (0xA) in the next one; tag 1 starts a
		// message at bit 0.
		assertEquals(10, w0.src);
		assertEquals(0, w0.startBit);
		assertEquals(14, w1.src);
		// 0x...E3 is tag 3 and source 14, and the 56 bits above them form the data; tag 3 gives
		// start bit 8.
		assertEquals(BigInteger.valueOf(0x0123456789ABCDL), w1.tfData);
		assertEquals(8, w1.startBit);
		// tag 0: no message starts in the word
		assertEquals(5, w2.src);
		assertEquals(BigInteger.valueOf(0xFFFFFFFFFFFFFFL), w2.tfData);
		// A start bit of 56, the full data width, lies past the last data bit.
		assertEquals(56, w2.startBit);
	}

	private String line(int format, int index) {
		RawTraceWord.setOutputFormat(format);
		return source.word(index).toString(source);
	}

	@Test
	public void eachRawDumpFormatPrintsItsLine() {
		// Format 1 prints the word index and the whole 64-bit word.
		assertEquals("0000000001  0x0123456789ABCDE3", line(1, 1));
		assertEquals("0000000001  src 14  tag  3  0x0123456789ABCD", line(2, 1));
		// Format 3 prints the 56 data bits in groups of four, highest first.
		assertEquals("0000000001  src 14  tag  3  0000 0001 0010 0011 0100 0101 0110 0111 1000 1001 1010 1011 1100 1101",
				line(3, 1));
		// raw frame 1 * 100 + header 8 + start bit 8
		assertEquals("0000000001  src 14  tag  3  msg 000000000116  0x0123456789ABCD", line(4, 1));
		assertEquals("0000000002  src  5  tag  0  msg ------------  0xFFFFFFFFFFFFFF", line(4, 2));
		RawTraceWord.setOutputFormat(5);
		// Fields are read from bit 0 of the data upward: b8 takes 0xCD as binary, then h8 takes
		// 0xAB, h32 0x23456789 and h16 0x0001.
		RawTraceWord.setCustomFormat("[flags=:b8,h8,h32,h16]");
		assertEquals("0000000001  src 14  flags=0b11001101 0xAB 0x23456789 0x0001", source.word(1).toString(source));
		try {
			// q4 is no known field type, so the whole string is rejected.
			RawTraceWord.setCustomFormat("[h8,q4]");
			fail("invalid stf accepted");
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid stf field format: [h8,q4]", e.getMessage());
		}
	}
}
