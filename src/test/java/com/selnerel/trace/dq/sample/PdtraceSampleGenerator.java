package com.selnerel.trace.dq.sample;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the offline PDtrace sample in src/test/resources/dqdata/pdtrace24k: the trace of one known
 * run of sum.elf (built from sum.s by build.sh in that directory) on a 24Kc core.
 * <p>
 * <b>Target</b> (sum.tcf): 24Kc (PRID 0x00019300), big endian, MIPS32 addresses, TCB revision 3,
 * PDtrace with cycle-accurate trace (so idle cycles are TF1 messages), off-chip (so the .rtt
 * timestamps are used), 32-bit AD fields, a 2-bit source field with this core's source id 1,
 * capture of PC, load/store addresses and load/store data, a 4-bit data-order field. With those
 * settings the messages are, from bit 0 up (the layouts of the decoder's TF1, TF2, TF3 and TF4):
 * <pre>
 *   TF1  1 bit    1                                                     idle cycle
 *   TF2  5 bits   header 10, InsComp 2..4
 *   TF3  43 bits  header 100, InsComp 3..5, TType 6..8, TEnd 9, TMode 10, AD 11..42
 *   TF4  47 bits  header 100, InsComp 3..5, TType 6..8 (td), TEnd 9 (1), TMode 10, DO 11..14, AD 15..46
 * </pre>
 * <b>Trace words</b> (sum.rtd): 64 bits each, tag in bits 0..3, source id in bits 4..5, TF data in
 * bits 6..63. Messages follow each other bit by bit and run on from one word into the next; the
 * tag of a word gives, in 4-bit steps (tag 1 = bit 0 of the TF data), where the first message that
 * starts in it begins, so after a message that ran on from the word before a few padding bits may
 * come first. Each record of the file is the 4-byte big-endian frame number (consecutive from
 * {@link #FIRST_FRAME}) and the word, big endian.
 * <p>
 * <b>The run</b> (one message a cycle; every completed instruction names its InsComp):
 * <ol>
 * <li>sync: TF3 ipc with TMOAS (sync, ASID 0x05, kernel, MIPS32) for 0x80001000 (lui), then TF3
 * TPC TMode 1 (absolute) with 0x80001000, completing addiu at 0x80001004;</li>
 * <li>li, move (TF2);</li>
 * <li>three passes of the loop at 0x80001010: lw (TF3 il, or ilb after the taken bnez, with the
 * load address in a TLA: absolute 0x80001100 first, then deltas of 4), one idle cycle (TF1), the
 * loaded data in a TF4 TD (0x01020304, 0x10203040, 0x0a0b0c0d), sw (TF3 is with the store address
 * in a TSA: absolute 0x80001110, then deltas of 4) and its data in a TF4 TD (the running sums
 * 0x01020304, 0x11223344, 0x1b2d3f51), addiu, bnez, addiu in the delay slot (TF2). In the third
 * pass the load data comes in a cycle that completes nothing and addu at 0x80001014 is a periodic
 * sync (TF3 ipc TMOAS, then a TF3 TPC with 0x80001014 that completes nothing);</li>
 * <li>jal add1, nop, jr $31 at 0x80001038 (TF2 ib: a direct branch's target), addiu, then b done at
 * 0x80001030 (TF3 ib with a TPC, as the target of jr is not in the code), nop, b done again (TF2
 * ib) and nop; the trace ends there.</li>
 * </ol>
 * So the records are: the mode, two syncs, 30 instructions from 0x80001000 to the last nop at
 * 0x80001034, three loads (ld32) and three stores (st32) with the addresses and data above, and
 * idle cycles.
 * <p>
 * <b>Timestamps</b> (sum.rtt): 8-byte records, the 4-byte frame number and a 4-byte value, one per
 * message (one per cycle, as the trace is cycle accurate) at the frame of the word the message
 * starts in, values 10 apart. (The decoder takes the n-th timestamp for the n-th message.)
 * <p>
 * <b>Memory image</b> (sum.mem): the plain form, a 4-byte big-endian start address 0x80001000 and
 * the code from there up to, not including, add1 (0x80001000..0x80001037), as a probe would save a
 * range. The decoder reads code from it before the ELF file, so source lines ({@code sym}) of that
 * code need {@code memelf} (ELF first).
 * <p>
 * <b>To re-make the data</b>: run build.sh in the sample directory if sum.s changed, then
 * {@code mvn -q -o test-compile} and
 * {@code java -cp target/test-classes com.selnerel.trace.dq.sample.PdtraceSampleGenerator [dir]}
 * from the project root (dir defaults to the sample directory). The output is the same on every
 * run. Other tests and tools can take the words from {@link #traceWords()} and the timestamps
 * from {@link #timeStamps()}.
 */
public final class PdtraceSampleGenerator {

	/** Frame number of the first trace word. */
	public static final long FIRST_FRAME = 100;
	/** Source id of the traced core (TCBCONTROLB bits 4..3). */
	public static final int SRC = 1;
	/** Start address of the code and of the memory image. */
	public static final long CODE_BASE = 0x80001000L;

	/** The .tcf file of the sample. */
	public static final String TCF = String.join("\n",
			"# 24Kc, PDtrace: cycle accurate, off-chip, 2-bit source field (this core is src 1),",
			"# PC, load/store address and data capture, 32-bit AD. Written by PdtraceSampleGenerator.",
			"[section 1]",
			"VERSION=5.0",
			"Core=0",
			"TCBCONTROLA=0x02B16011",
			"TCBCONTROLB=0x0400000F",
			"TCBCONTROLC=0x0F800000",
			"TCBCONTROLD=0x00000000",
			"TCBCONTROLE=0x00000000",
			"TCBCONFIG=0x00000003",
			"CONFIG=0x80008483",
			"CONFIG1=0x00000000",
			"CONFIG3=0x00000000",
			"PRID=0x00019300",
			"IFCTL=0x00000000",
			"TCBSYS=0x00000000",
			"guestIDBitWidth=0",
			"CONFIG4=0x00000000",
			"IFCTL2=0x00000000",
			"CONFIG5=0x00000000",
			"CONFIG7=0x00000000",
			"GCR_CL_SDB_CONFIG=0x00000000",
			"[section 2]",
			"[section 3]",
			"");

	/** The code of sum.elf from CODE_BASE, one word per instruction. */
	private static final int[] CODE = {
		0x3c048000, 0x24841100, 0x24080003, 0x00001025, // _start
		0x8c890000, 0x00491021, 0xac820010, 0x2508ffff, // loop
		0x1500fffb, 0x24840004, 0x0c00040e, 0x00000000,
		0x1000ffff, 0x00000000, // done
		0x03e00008, 0x24420001, // add1
	};
	/** Code words in the memory image: all but add1. */
	private static final int MEM_WORDS = 14;

	// InsComp values
	private static final int I = 1, IL = 2, IS = 3, IPC = 4, IB = 5, ILB = 6, NI = 0;
	// TType values
	private static final int TPC = 1, TLA = 2, TSA = 3, TD = 4, TMOAS = 5;

	/** TMOAS AD: ASID 0x05, POM 0 (kernel), ISAM 0 (MIPS32), sync (bit 15). */
	private static final long TMOAS_SYNC = 0x8005;

	private static final int TAG_BITS = 4;
	private static final int SRC_BITS = 2;
	private static final int DATA_BITS = 64 - TAG_BITS - SRC_BITS;

	/** One trace word: its frame number and its 64 bits. */
	public static final class Word {
		public final long frame;
		public final long value;

		Word(long frame, long value) {
			this.frame = frame;
			this.value = value;
		}
	}

	private PdtraceSampleGenerator() {
	}

	/** The messages of the run, each as {value, bit count}, in stream order. */
	static List<long[]> messages() {
		List<long[]> m = new ArrayList<long[]>();
		m.add(tf3(IPC, TMOAS, 0, 0, TMOAS_SYNC));           // lui 80001000 (sync)
		m.add(tf3(I, TPC, 1, 1, 0x80001000L));              // addiu 80001004
		m.add(tf2(I));                                      // li
		m.add(tf2(I));                                      // move
		long[] loads = { 0x01020304L, 0x10203040L, 0x0a0b0c0dL };
		long sum = 0;
		for (int pass = 0; pass < 3; pass++) {
			sum += loads[pass];
			boolean first = pass == 0;
			// lw, with the load address absolute first, then as a delta
			m.add(tf3(first ? IL : ILB, TLA, 1, first ? 1 : 0, first ? 0x80001100L : 4));
			m.add(tf1());
			if (pass < 2) {
				m.add(tf4(I, loads[pass]));                 // addu, with the load data
			} else {
				m.add(tf4(NI, loads[pass]));                // load data
				m.add(tf3(IPC, TMOAS, 0, 0, TMOAS_SYNC));   // addu 80001014 (periodic sync)
				m.add(tf3(NI, TPC, 1, 1, 0x80001014L));
			}
			m.add(tf3(IS, TSA, 1, first ? 1 : 0, first ? 0x80001110L : 4)); // sw
			m.add(tf4(I, sum));                             // addiu t0, with the store data
			m.add(tf2(I));                                  // bnez
			m.add(tf2(I));                                  // addiu a0 (delay slot)
		}
		m.add(tf2(I));                                      // jal add1
		m.add(tf2(I));                                      // nop
		m.add(tf2(IB));                                     // jr $31 at add1
		m.add(tf2(I));                                      // addiu (delay slot)
		m.add(tf3(IB, TPC, 1, 1, 0x80001030L));             // b done (jr target)
		m.add(tf2(I));                                      // nop
		m.add(tf2(IB));                                     // b done
		m.add(tf2(I));                                      // nop
		return m;
	}

	private static long[] tf1() {
		return new long[] { 1, 1 };
	}

	private static long[] tf2(int insComp) {
		return new long[] { 0b10 | (insComp << 2), 5 };
	}

	private static long[] tf3(int insComp, int tType, int tEnd, int tMode, long ad) {
		long v = 0b100 | (insComp << 3) | (tType << 6) | (tEnd << 9) | (tMode << 10) | ((ad & 0xFFFFFFFFL) << 11);
		return new long[] { v, 43 };
	}

	private static long[] tf4(int insComp, long data) {
		// TType td, TEnd 1, TMode 0, data order 0
		long v = 0b100 | (insComp << 3) | (TD << 6) | (1 << 9) | ((data & 0xFFFFFFFFL) << 15);
		return new long[] { v, 47 };
	}

	/** The trace words of the run, packed as described in the class comment. */
	public static List<Word> traceWords() {
		return pack(messages(), null);
	}

	/**
	 * Packs the messages into trace words.
	 *
	 * @param startWords if not null, receives for each message the index of the word it starts in
	 */
	static List<Word> pack(List<long[]> messages, List<Integer> startWords) {
		List<Word> words = new ArrayList<Word>();
		long data = 0;
		int pos = 0;          // next free bit of the current word's TF data
		int tag = 0;          // 0 until a message starts in the current word
		for (long[] msg : messages) {
			long value = msg[0];
			int length = (int) msg[1];
			if (tag == 0 && pos % 4 != 0) {
				pos += 4 - pos % 4;     // the first message of a word starts on a tag step
			}
			if (pos >= DATA_BITS) {
				words.add(word(words.size(), tag, data));
				data = 0;
				pos = 0;
				tag = 0;
			}
			if (tag == 0) {
				tag = pos / 4 + 1;
			}
			if (startWords != null) {
				startWords.add(words.size());
			}
			while (length > 0) {
				int n = Math.min(length, DATA_BITS - pos);
				data |= (value & ((1L << n) - 1)) << pos;
				value >>>= n;
				length -= n;
				pos += n;
				if (pos == DATA_BITS && length > 0) {
					words.add(word(words.size(), tag, data));
					data = 0;
					pos = 0;
					tag = 0;
				}
			}
		}
		if (pos > 0) {
			words.add(word(words.size(), tag, data));
		}
		return Collections.unmodifiableList(words);
	}

	private static Word word(int index, int tag, long data) {
		return new Word(FIRST_FRAME + index, tag | (SRC << TAG_BITS) | (data << (TAG_BITS + SRC_BITS)));
	}

	/**
	 * The timestamps of the run, each as {frame, value}: one per message (one per cycle, as the
	 * trace is cycle accurate), at the frame of the word the message starts in, 10 apart.
	 */
	public static List<long[]> timeStamps() {
		List<Integer> startWords = new ArrayList<Integer>();
		pack(messages(), startWords);
		List<long[]> ts = new ArrayList<long[]>();
		for (int i = 0; i < startWords.size(); i++) {
			ts.add(new long[] { FIRST_FRAME + startWords.get(i), 0x1000 + 10 * i });
		}
		return ts;
	}

	/** The .rtd file: per word the 4-byte frame number and the 8-byte word, big endian. */
	static byte[] rtd(List<Word> words) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Word w : words) {
			out.writeInt((int) w.frame);
			out.writeLong(w.value);
		}
		return bytes.toByteArray();
	}

	/** The .rtt file: per timestamp the 4-byte frame number and the 4-byte value, big endian. */
	public static byte[] rtt() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (long[] ts : timeStamps()) {
			out.writeInt((int) ts[0]);
			out.writeInt((int) ts[1]);
		}
		return bytes.toByteArray();
	}

	/** The .mem file: the start address, then the code words in target (big-endian) order. */
	public static byte[] mem() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt((int) CODE_BASE);
		for (int i = 0; i < MEM_WORDS; i++) {
			out.writeInt(CODE[i]);
		}
		return bytes.toByteArray();
	}

	/**
	 * Writes sum.tcf, sum.rtd, sum.rtt and sum.mem.
	 *
	 * @param args optional output directory, by default src/test/resources/dqdata/pdtrace24k
	 */
	public static void main(String[] args) throws IOException {
		Path dir = Paths.get(args.length > 0 ? args[0] : "src/test/resources/dqdata/pdtrace24k");
		Files.createDirectories(dir);
		Files.write(dir.resolve("sum.tcf"), TCF.getBytes(StandardCharsets.US_ASCII));
		Files.write(dir.resolve("sum.rtd"), rtd(traceWords()));
		Files.write(dir.resolve("sum.rtt"), rtt());
		Files.write(dir.resolve("sum.mem"), mem());
	}
}
