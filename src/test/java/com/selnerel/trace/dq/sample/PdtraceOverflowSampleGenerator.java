package com.selnerel.trace.dq.sample;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Makes the offline sample in src/test/resources/dqdata/pdtrace24k-overflow: the run of
 * {@link PdtraceSampleGenerator} on a core whose trace overflowed although overflow was inhibited.
 * <p>
 * <b>Target</b> (sum.tcf): that of the PDtrace sample with TCBCONTROLA bit 18 (inhibit overflow)
 * set, TCBCONTROLA = 0x02B56011.
 * <p>
 * <b>Trace words</b> (sum.rtd): the messages of the PDtrace sample with one TF5 (overflow, header
 * 10000, 5 bits) just before the periodic sync of the third loop pass, packed as that sample's
 * words are (64 bits, tag in bits 0..3, source id 1 in bits 4..5, frames from 100).
 * <p>
 * sum.elf, the program whose code the decode follows, is that of the PDtrace sample. There is no
 * .rtt or .mem: the sample is for {@code sanitycheck}, which the overflow makes fail.
 * <p>
 * <b>To re-make the data</b>: {@code mvn -q -o test-compile} and
 * {@code java -cp target/test-classes com.selnerel.trace.dq.sample.PdtraceOverflowSampleGenerator [dir]}
 * from the project root (dir defaults to the sample directory; copy sum.elf from the PDtrace
 * sample if it changed). The output is the same on every run.
 */
public final class PdtraceOverflowSampleGenerator {

	private PdtraceOverflowSampleGenerator() {
	}

	/** The .tcf file: the PDtrace sample's, overflow inhibited. */
	static String tcf() {
		return PdtraceSampleGenerator.TCF.replace("TCBCONTROLA=0x02B16011", "TCBCONTROLA=0x02B56011")
				.replace("Written by PdtraceSampleGenerator.", "Overflow inhibited (TCBCONTROLA[18]).\n"
						+ "# Written by PdtraceOverflowSampleGenerator.");
	}

	/** The .rtd file: per word the 4-byte frame number and the 8-byte word, big endian. */
	static byte[] rtd() throws IOException {
		List<long[]> messages = PdtraceSampleGenerator.messages();
		// the periodic sync is the second TF3 ipc with TMOAS
		int sync = 0;
		for (int i = 1; sync == 0; i++) {
			if (messages.get(i)[0] == messages.get(0)[0] && messages.get(i)[1] == messages.get(0)[1]) {
				sync = i;
			}
		}
		messages.add(sync, new long[] { 0b10000, 5 });
		return PdtraceSampleGenerator.rtd(PdtraceSampleGenerator.pack(messages, null));
	}

	/**
	 * Writes sum.tcf and sum.rtd.
	 *
	 * @param args optional output directory, by default src/test/resources/dqdata/pdtrace24k-overflow
	 */
	public static void main(String[] args) throws IOException {
		Path dir = Paths.get(args.length > 0 ? args[0] : "src/test/resources/dqdata/pdtrace24k-overflow");
		Files.createDirectories(dir);
		Files.write(dir.resolve("sum.tcf"), tcf().getBytes(StandardCharsets.US_ASCII));
		Files.write(dir.resolve("sum.rtd"), rtd());
	}
}
