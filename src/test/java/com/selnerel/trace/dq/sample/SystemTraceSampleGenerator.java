package com.selnerel.trace.dq.sample;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Makes the offline system trace sample in src/test/resources/dqdata/system-trace: the trace
 * buffer of a run where a core shares the trace funnel with the system trace sources IO1 (src 12),
 * IO2 (src 13) and the custom system trace (src 14).
 * <p>
 * <b>Target</b> (systrace.tcf): interAptiv core 0 (PRID 0x0001A000), PDtrace, a 4-bit source
 * field (TCBCONTROLB[27:26] = 2), core src 0.
 * <p>
 * <b>Trace words</b> (systrace.rtd): 64 bits each, tag 1 in bits 0..3, the source id in bits 4..7
 * and 56 bits of data in bits 8..63; each record is the 4-byte big-endian frame number (400 up)
 * and the word, big endian. The words, by frame:
 * <pre>
 *   400  src 0   core: 56 TF1 (idle cycles), data 0xFFFFFFFFFFFFFF
 *   401  src 12  IO1: 0x000000C0FFEE01
 *   402  src 14  custom: flags 0b10000001, channel 0x03, value 1000000, sequence 0x01
 *   403  src 13  IO2: 0x00000000BEEF02
 *   404  src 12  IO1: 0x000000C0FFEE03
 *   405  src 14  custom: flags 0b00000010, channel 0x04, value 42, sequence 0x02
 * </pre>
 * The custom words lay their fields from bit 0 of the data up: flags (8 bits), channel (8),
 * value (32), sequence (8), so {@code stf [flags=:b8,chan=:h8,value=:d32,h8]} shows them.
 * <p>
 * <b>To re-make the data</b>: {@code mvn -q -o test-compile} and
 * {@code java -cp target/test-classes com.selnerel.trace.dq.sample.SystemTraceSampleGenerator [dir]}
 * from the project root (dir defaults to the sample directory). The output is the same on every
 * run.
 */
public final class SystemTraceSampleGenerator {

	/** Frame number of the first trace word. */
	public static final long FIRST_FRAME = 400;

	static final String TCF = String.join("\n",
			"# interAptiv, PDtrace, 4-bit source field (core src 0; system trace src 12, 13, 14).",
			"# Written by SystemTraceSampleGenerator.",
			"[section 1]",
			"VERSION=1.0",
			"Core=0",
			"TCBCONTROLA=0x00800000",
			"TCBCONTROLB=0x08000004",
			"TCBCONTROLC=0x00800000",
			"TCBCONTROLD=0x00000000",
			"TCBCONTROLE=0x00000000",
			"TCBCONFIG=0x00000003",
			"CONFIG=0x80008483",
			"CONFIG1=0x00000000",
			"CONFIG3=0x00000000",
			"PRID=0x0001A000",
			"IFCTL=0x00000000",
			"TCBSYS=0x00000000",
			"[section 2]",
			"[section 3]",
			"");

	private SystemTraceSampleGenerator() {
	}

	/** A custom system trace word's data: flags, channel, value, sequence from bit 0 up. */
	private static long custom(int flags, int chan, long value, int seq) {
		return flags | (chan << 8) | (value << 16) | ((long) seq << 48);
	}

	/** The words as {src, data}, in frame order. */
	static long[][] words() {
		return new long[][] {
			{ 0, 0xFFFFFFFFFFFFFFL },
			{ 12, 0x000000C0FFEE01L },
			{ 14, custom(0b10000001, 0x03, 1000000, 0x01) },
			{ 13, 0x00000000BEEF02L },
			{ 12, 0x000000C0FFEE03L },
			{ 14, custom(0b00000010, 0x04, 42, 0x02) },
		};
	}

	/** The .rtd file: per word the 4-byte frame number and the 8-byte word, big endian. */
	public static byte[] rtd() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		long frame = FIRST_FRAME;
		for (long[] w : words()) {
			out.writeInt((int) frame++);
			out.writeLong(1 | (w[0] << 4) | (w[1] << 8));
		}
		return bytes.toByteArray();
	}

	/**
	 * Writes systrace.tcf and systrace.rtd.
	 *
	 * @param args optional output directory, by default src/test/resources/dqdata/system-trace
	 */
	public static void main(String[] args) throws IOException {
		Path dir = Paths.get(args.length > 0 ? args[0] : "src/test/resources/dqdata/system-trace");
		Files.createDirectories(dir);
		Files.write(dir.resolve("systrace.tcf"), TCF.getBytes(StandardCharsets.US_ASCII));
		Files.write(dir.resolve("systrace.rtd"), rtd());
	}
}
