/*
 * Checks the byte order that WireRequest, WireResponse and Unpacker share: fields are packed low
 * byte first, and unpacking those bytes gives back the same values.
 */
package com.melradex.ics.hdi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melradex.ics.hdi.implementation.HdiServer;
import com.melradex.ics.hdi.implementation.Unpacker;
import com.melradex.ics.hdi.implementation.WireRequest;
import com.melradex.ics.hdi.implementation.WireResponse;

import org.junit.Test;

/** The byte order every request, reply and raw trace chunk rests on. */
public class WireRuleTest {

	@Test
	public void fieldsGoOutLowByteFirstAndUnpackToTheSameValues() {
		// The server on port -1 only owns the request and response buffers; nothing is sent here.
		HdiServer server = new HdiServer(-1);
		WireRequest req = new WireRequest(server);
		req.packInt(0x01020304);
		req.packLong(0x1122334455667788L);
		// A 4-byte field holds at most 3 characters plus a terminating 0, so "abcdef" is cut to
		// "abc".
		req.packFixedLengthString(4, "abcdef");
		byte[] wire = req.getBytes();
		assertArrayEquals(new byte[] {4, 3, 2, 1, (byte) 0x88, 0x77, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11, 'a', 'b', 'c', 0}, wire);

		WireResponse resp = new WireResponse(server, wire.length);
		// The reply buffer is sized to the wire length and filled with the request bytes.
		System.arraycopy(wire, 0, resp.getBytes(), 0, wire.length);
		assertEquals(0x01020304, resp.unpackInt());
		assertEquals(0x1122334455667788L, resp.unpackLong());
		assertEquals("abc", resp.unpackFixedLengthString(4));

		// raw trace chunks are read through Unpacker's byte-aligned path: same order, sign from the top byte
		assertEquals(0x1122334455667788L, new Unpacker(wire, 4).unpack(64, true));
		// fe ff read low byte first is 0xfffe: -2 when signed, 65534 when unsigned.
		assertEquals(-2L, new Unpacker(new byte[] {(byte) 0xfe, (byte) 0xff}, 0).unpack(16, true));
		assertEquals(0xfffeL, new Unpacker(new byte[] {(byte) 0xfe, (byte) 0xff}, 0).unpack(16, false));
	}
}
