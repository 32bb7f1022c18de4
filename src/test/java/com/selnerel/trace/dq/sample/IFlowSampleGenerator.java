package com.selnerel.trace.dq.sample;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the offline iFlowtrace samples in src/test/resources/dqdata/iflowtrace (iFlowtrace
 * revision 3) and src/test/resources/dqdata/iflowtrace-rev2 (revision 2): the trace of the same
 * known run of sum.elf (the program of the PDtrace sample, see {@link PdtraceSampleGenerator};
 * each directory holds a copy of that ELF) on an M14Kc core.
 * <p>
 * <b>Target</b> (iflow.tcf): M14Kc (PRID 0x00019C00), big endian, MIPS32 addresses, TLB MMU,
 * CONFIG3 bit 8 set (iFlowtrace), IFCTL bits 17:16 = 1 for revision 3 and 0 for revision 2.
 * <p>
 * <b>Messages</b>, from bit 0 up (the layouts of the decoder's ITF classes):
 * <pre>
 *   ITF1     1 bit   0                                            sequential instruction
 *   ITF2     2 bits  01                                           branch taken (direct)
 *   ITF3_8   12 bits header 0011, PC delta in halfwords 4..11     (from the PC of the last message)
 *   ITF3_16  20 bits header 1011, PC delta in halfwords 4..19
 *   ITF3_32  header 0111, PC[31:1] 4..34, bit 35 = 1 (32-bit ISA); revision 3 adds POM 36..38
 *            and, with a TLB, the ASID 39..46 (47 bits); revision 2 ends at bit 35 (36 bits)
 *   ITF4     4 bits  1111                                         gap
 * </pre>
 * <b>Trace words</b> (iflow.rtd): 64 bits each, a 6-bit tag in bits 0..5 and the message stream
 * in bits 6..63, the messages back to back and running on from one word into the next. The tag
 * tells where the first message that starts in the word begins: 58 for bit 6, else the number of
 * bits, from bit 6, of the message that ran on from the word before. The unused end of the last
 * word is all ones: gap messages, then the start of a message that never ends. Each record of the
 * file is the 4-byte big-endian frame number (consecutive from {@link #FIRST_FRAME}) and the word,
 * big endian.
 * <p>
 * <b>The run</b> (each message gives the next instruction):
 * <ol>
 * <li>sync: ITF3_32 for lui at 0x80001000 (revision 3: POM 0, ASID 0x05), then addiu, li, move
 * (ITF1);</li>
 * <li>three passes of the loop at 0x80001010: lw (ITF1 from move, then ITF2 after the taken bnez),
 * addu, sw, addiu, bnez, addiu in the delay slot (ITF1); in the third pass addu at 0x80001014 is a
 * periodic sync (ITF3_32) and the bnez is not taken;</li>
 * <li>jal add1, nop (ITF1), jr $31 at 0x80001038 (ITF2: the target of jal), addiu in its delay slot
 * (ITF1), then b done at 0x80001030, the target of jr: ITF3_8 with delta -6 (revision 3) or ITF3_16
 * with delta -6 (revision 2), from the delay slot at 0x8000103c;</li>
 * <li>nop (ITF1), b done (ITF2), nop (ITF1); the trace ends there, with a gap.</li>
 * </ol>
 * So the records are a mode record at the first sync, 30 instructions from 0x80001000 to the
 * last nop at 0x80001034 and a gap.
 * <p>
 * <b>To re-make the data</b>: {@code mvn -q -o test-compile} and
 * {@code java -cp target/test-classes com.selnerel.trace.dq.sample.IFlowSampleGenerator [root]}
 * from the project root (root defaults to src/test/resources/dqdata); it writes iflow.tcf and
 * iflow.rtd of both directories (copy sum.elf from the PDtrace sample if it changed). The output
 * is the same on every run.
 */
public final class IFlowSampleGenerator {

	/** Frame number of the first trace word. */
	public static final long FIRST_FRAME = 200;

	private static final int TAG_BITS = 6;
	private static final int DATA_BITS = 64 - TAG_BITS;
	/** ITF3_32 ASID (revision 3). */
	private static final int ASID = 0x05;

	private IFlowSampleGenerator() {
	}

	/** The .tcf of the sample for iFlowtrace revision rev (2 or 3). */
	public static String tcf(int rev) {
		return String.join("\n",
				"# M14Kc, iFlowtrace revision " + rev + ", big endian, TLB. Written by IFlowSampleGenerator.",
				"[section 1]",
				"VERSION=3.0",
				"Core=0",
				"TCBCONTROLA=0x00000000",
				"TCBCONTROLB=0x00000000",
				"TCBCONTROLC=0x00000000",
				"TCBCONTROLD=0x00000000",
				"TCBCONTROLE=0x00000000",
				"TCBCONFIG=0x00000000",
				"CONFIG=0x80008483",
				"CONFIG1=0x00000000",
				"CONFIG3=0x00000100",
				"PRID=0x00019C00",
				String.format("IFCTL=0x%08X", rev == 3 ? 0x10000 : 0),
				"TCBSYS=0x00000000",
				"guestIDBitWidth=0",
				"CONFIG4=0x00000000",
				"IFCTL2=0x00000000",
				"[section 2]",
				"[section 3]",
				"");
	}

	/** The messages of the run, each as {value, bit count}, in stream order. */
	static List<long[]> messages(int rev) {
		List<long[]> m = new ArrayList<long[]>();
		m.add(itf3x32(rev, 0x80001000L));           // lui (sync)
		seq(m, 3);                                  // addiu, li, move
		for (int pass = 0; pass < 3; pass++) {
			if (pass == 0) {
				seq(m, 1);                          // lw
			} else {
				m.add(new long[] { 0b01, 2 });      // lw (bnez taken)
			}
			if (pass < 2) {
				seq(m, 1);                          // addu
			} else {
				m.add(itf3x32(rev, 0x80001014L));   // addu (periodic sync)
			}
			seq(m, 4);                              // sw, addiu, bnez, addiu (delay slot)
		}
		seq(m, 2);                                  // jal add1, nop
		m.add(new long[] { 0b01, 2 });              // jr $31 (target of jal)
		seq(m, 1);                                  // addiu (delay slot)
		if (rev == 3) {                             // b done (target of jr): delta -6 halfwords
			m.add(new long[] { 0x3 | (0xFAL << 4), 12 });
		} else {
			m.add(new long[] { 0xB | (0xFFFAL << 4), 20 });
		}
		seq(m, 1);                                  // nop
		m.add(new long[] { 0b01, 2 });              // b done
		seq(m, 1);                                  // nop
		return m;
	}

	private static void seq(List<long[]> m, int n) {
		for (int i = 0; i < n; i++) {
			m.add(new long[] { 0, 1 });
		}
	}

	private static long[] itf3x32(int rev, long pc) {
		long v = 0x7 | (((pc >>> 1) & 0x7FFFFFFFL) << 4) | (1L << 35);
		if (rev == 2) {
			return new long[] { v, 36 };
		}
		return new long[] { v | ((long) ASID << 39), 47 };  // POM 0 in bits 36..38
	}

	/** The trace words of the run, packed as described in the class comment. */
	public static List<Long> traceWords(int rev) {
		List<Long> words = new ArrayList<Long>();
		long data = 0;
		int pos = 0;        // next free bit of the current word's message stream
		int tag = 0;        // 0 until the tag of the current word is known
		for (long[] msg : messages(rev)) {
			long value = msg[0];
			int length = (int) msg[1];
			if (tag == 0) {
				tag = pos == 0 ? DATA_BITS : pos;
			}
			while (length > 0) {
				int n = Math.min(length, DATA_BITS - pos);
				data |= (value & ((1L << n) - 1)) << pos;
				value >>>= n;
				length -= n;
				pos += n;
				if (pos == DATA_BITS) {
					words.add(tag | (data << TAG_BITS));
					data = 0;
					pos = 0;
					tag = 0;
				}
			}
		}
		if (pos > 0) {
			data |= -1L << pos;     // gaps and an unfinished message
			words.add((tag == 0 ? DATA_BITS : tag) | (data << TAG_BITS));
		}
		return words;
	}

	/** The .rtd file: per word the 4-byte frame number and the 8-byte word, big endian. */
	public static byte[] rtd(int rev) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		long frame = FIRST_FRAME;
		for (long w : traceWords(rev)) {
			out.writeInt((int) frame++);
			out.writeLong(w);
		}
		return bytes.toByteArray();
	}

	/**
	 * Writes iflow.tcf and iflow.rtd into iflowtrace (revision 3) and iflowtrace-rev2.
	 *
	 * @param args optional data root, by default src/test/resources/dqdata
	 */
	public static void main(String[] args) throws IOException {
		Path root = Paths.get(args.length > 0 ? args[0] : "src/test/resources/dqdata");
		for (int rev = 2; rev <= 3; rev++) {
			Path dir = root.resolve(rev == 3 ? "iflowtrace" : "iflowtrace-rev2");
			Files.createDirectories(dir);
			Files.write(dir.resolve("iflow.tcf"), tcf(rev).getBytes(StandardCharsets.US_ASCII));
			Files.write(dir.resolve("iflow.rtd"), rtd(rev));
		}
	}
}
