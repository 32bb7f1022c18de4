package com.selnerel.trace.dq.sample;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the offline coherence manager (CM) trace samples in src/test/resources/dqdata/cm2, cm2x2 and
 * cm35.
 * <p>
 * <b>Trace words</b>: the tag in the lowest bits, then the source field (source id 0 for the core,
 * 15 for the CM), then the TF data. Each source's messages follow each other bit by bit and run on
 * from one of its words into its next; the tag gives, in 4-bit steps (tag 1 = bit 0 of the TF
 * data), where the first message that starts in the word begins, so after a message that ran on
 * a few padding bits may come first. The unused end of a source's last word is 0. Each record of
 * the .rtd is the 4-byte big-endian frame number (consecutive from {@link #FIRST_FRAME}) and the
 * word, big endian.
 * <p>
 * <b>cm2</b> (cm.tcf, cm.rtd, cm.mem): interAptiv CM core 0 (PRID 0x0001A100), big endian, PDtrace
 * with cycle-accurate trace, 32-bit AD, PC only, a 4-bit source field (src 0), CM trace level 1
 * (TCBCONTROLD[4:3], so the CM2 messages carry wait times and stall causes) and a Core=cm block.
 * 64-bit words: tag 0..3, source 4..7, TF data 8..63. This core has the LSU bit (LSM) on top of each
 * TF2/TF3: 0, or 1 then CCM (coherent cache miss), and when CCM is 1 the 2-bit COS id of the CM
 * request the miss made. The decoder's model ({@code align}) gives the CM request named by a COS id
 * to the load/store two load/stores before the message that carries the id.
 * <ul>
 * <li>core (src 0), a run of sum.elf (see {@link PdtraceSampleGenerator}; cm.mem is that sample's
 * memory image): TF3 ipc TMOAS sync (ASID 5, kernel) for lui at 0x80001000, TF3 TPC 0x80001000
 * completing addiu; li, move (TF2 i); first pass of the loop: lw (TF2 il, LSU), addu, sw (TF2 is,
 * LSU), addiu, bnez, addiu (TF2 i); second pass: lw (TF2 ilb, LSU, CCM, COS 1: the miss of the first
 * lw), addu, sw (TF2 is, LSU, CCM, COS 2: the miss of the first sw), addiu, bnez, addiu; third pass:
 * lw (TF2 ilb, LSU). 17 instructions, 0x80001000 to the last lw at 0x80001010.</li>
 * <li>CM (src 15), CM2 messages with wait times: TF2 port 0 COS 1 COH_RD_SHR of memory 0x00001100
 * (wait 3); TF3 port 0 COS 1, held shared by port 1 (response vector 0b0010, intervention SHR);
 * TF2 port 0 COS 2 COH_RD_OWN of memory 0x00001110 (wait 5); TF3 port 0 COS 2, no holder, stalled
 * waiting for the IMQ; TF1 port 1 COS 0 COH_CMPL_SYNC (wait 1).</li>
 * </ul>
 * The words stand core, core, CM, core, CM, core, CM, CM.
 * <p>
 * <b>cm2x2</b> (cm.tcf, cm.rtd, cm.mem): the cm2 run on two cores, core 1 (src 1, TCBCONTROLB
 * TWSrcVal 1) a copy of core 0 with the same CM trace level; the CM gives port 1 the same four
 * requests and responses as port 0 (no TF1). The words stand as in cm2, each core word followed by
 * core 1's, then the CM words left over.
 * <p>
 * <b>cm35</b> (cm35.tcf, cm35.rtd): I6500 core 0 (PRID 0x0001B000) and a VERSION 5 Core=cm block:
 * tfconfig 0x00600000 (5-bit tag, 4-bit source field), GCR_DB_TCBCONTROLD 0x00000009 (CM trace on,
 * level 1: wait times), GCR_CONFIG one core. 256-bit words: tag 0..4, source 5..8, TF data 9..255.
 * The CM (src 15) messages, CM 3.5 layouts: TF2 port 0 COS 1 COH_RD_SHR of memory 0x00001100
 * (wait 3); TF3 port 0 COS 1 response 0b0010 intervention SHR (wait 2); TF1 port 1 COS 0
 * COH_CMPL_SYNC (wait 1); TF6 idle 20 cycles; TF4.
 * <p>
 * <b>To re-make the data</b>: {@code mvn -q -o test-compile} and
 * {@code java -cp target/test-classes com.selnerel.trace.dq.sample.CmSampleGenerator [root]} from
 * the project root (root defaults to src/test/resources/dqdata). The output is the same on every
 * run.
 */
public final class CmSampleGenerator {

	/** Frame number of the first trace word. */
	public static final long FIRST_FRAME = 300;

	// PDtrace InsComp and TType values
	private static final int I = 1, IL = 2, IS = 3, IPC = 4, ILB = 6;
	private static final int TPC = 1, TMOAS = 5;
	// CM2 / CM 3.5 commands
	private static final int COH_RD_OWN = 8, COH_RD_SHR = 9, COH_CMPL_SYNC = 20;

	private CmSampleGenerator() {
	}

	static final String CM2_TCF = String.join("\n",
			"# interAptiv CM, PDtrace (cycle accurate, 32-bit AD, PC only), 4-bit source field (core src 0),",
			"# CM trace level 1, and the CM (src 15). Written by CmSampleGenerator.",
			"[section 1]",
			"VERSION=3.0",
			"Core=0",
			"TCBCONTROLA=0x00800000",
			"TCBCONTROLB=0x08000004",
			"TCBCONTROLC=0x00800000",
			"TCBCONTROLD=0x00000008",
			"TCBCONTROLE=0x00000000",
			"TCBCONFIG=0x00000003",
			"CONFIG=0x80008483",
			"CONFIG1=0x00000000",
			"CONFIG3=0x00000000",
			"PRID=0x0001A100",
			"IFCTL=0x00000000",
			"TCBSYS=0x00000000",
			"guestIDBitWidth=0",
			"CONFIG4=0x00000000",
			"IFCTL2=0x00000000",
			"[section 2]",
			"[section 3]",
			"[section 1]",
			"VERSION=4.0",
			"Core=cm",
			"TCBCONTROLB=0x00000000",
			"TCBCONTROLD=0x00000008",
			"TCBCONTROLE=0x00000000",
			"TCBCONFIG=0x00000000",
			"[section 2]",
			"[section 3]",
			"");

	/** The cm2 .tcf with a second core block, core 1 (src 1), after core 0's. */
	static final String CM2X2_TCF = CM2_TCF.replace("[section 1]\nVERSION=4.0",
			CM2_TCF.substring(CM2_TCF.indexOf("[section 1]"), CM2_TCF.indexOf("[section 1]\nVERSION=4.0"))
					.replace("Core=0", "Core=1").replace("0x08000004", "0x0800000C") + "[section 1]\nVERSION=4.0");

	static final String CM35_TCF = String.join("\n",
			"# I6500 core 0 and the CM 3.5 (src 15): 5-bit tag, 4-bit source field, CM trace level 1.",
			"# Written by CmSampleGenerator.",
			"[section 1]",
			"VERSION=5.0",
			"Core=0",
			"TCBCONTROLA=0x00000000",
			"TCBCONTROLB=0x00000000",
			"TCBCONTROLC=0x00000000",
			"TCBCONTROLD=0x00000000",
			"TCBCONTROLE=0x00000000",
			"TCBCONFIG=0x00000006",
			"CONFIG=0x80004883",
			"CONFIG1=0x00000000",
			"CONFIG3=0x00000000",
			"PRID=0x0001B000",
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
			"[section 1]",
			"VERSION=5.0",
			"Core=cm",
			"TCBCONTROLB=0x00000000",
			"TCBCONTROLD=0x00000000",
			"TCBCONTROLE=0x00000000",
			"TCBCONFIG=0x00000000",
			"TFCONFIG=0x00600000",
			"TFCONTROL=0x00000000",
			"GCR_SDB_CONFIG=0x00000000",
			"GCR_DB_TCBCONTROLD=0x00000009",
			"GCR_DB_TCBCONTROLE=0x00000000",
			"GCR_DB_TCBPERFCNTR=0x00000000",
			"GCR_CONFIG=0x00000000",
			"GCR_DB_PC_CTL=0x00000000",
			"GCR_DB_PC_EVENT=0x00000000",
			"GCR_DB_PC_QUAL0=0x00000000",
			"GCR_DB_PC_QUAL1=0x00000000",
			"[section 2]",
			"[section 3]",
			"");

	/** A message: its value from bit 0 up and its bit count. */
	private static BigInteger[] msg(long value, int bits) {
		return new BigInteger[] { BigInteger.valueOf(value), BigInteger.valueOf(bits) };
	}

	/** interAptiv CM TF2: header 10, InsComp 2..4, then the LSU bits. */
	private static BigInteger[] tf2(int insComp, int lsu) {
		return lsu(0b10 | (insComp << 2), 5, lsu);
	}

	/** interAptiv CM TF3: header 100, InsComp 3..5, TType 6..8, TEnd 9, TMode 10, AD 11..42, LSU 0. */
	private static BigInteger[] tf3(int insComp, int tType, int tEnd, int tMode, long ad) {
		return lsu(0b100 | (insComp << 3) | (tType << 6) | (tEnd << 9) | (tMode << 10) | (ad << 11), 43, -1);
	}

	/** Adds the LSU bits: lsu -1 is LSU 0; 0 is LSU 1, CCM 0; 1..3 is LSU 1, CCM 1 and that COS id. */
	private static BigInteger[] lsu(long value, int bits, int lsu) {
		if (lsu < 0) {
			return msg(value, bits + 1);
		}
		value |= 1L << bits;
		if (lsu == 0) {
			return msg(value, bits + 2);
		}
		return msg(value | (1L << (bits + 1)) | ((long) lsu << (bits + 2)), bits + 4);
	}

	/** The core messages of the cm2 run. */
	static List<BigInteger[]> coreMessages() {
		List<BigInteger[]> m = new ArrayList<BigInteger[]>();
		m.add(tf3(IPC, TMOAS, 0, 0, 0x8005));       // lui 80001000 (sync: ASID 5, kernel)
		m.add(tf3(I, TPC, 1, 1, 0x80001000L));      // addiu
		m.add(tf2(I, -1));                          // li
		m.add(tf2(I, -1));                          // move
		for (int pass = 0; pass < 2; pass++) {
			m.add(tf2(pass == 0 ? IL : ILB, pass == 0 ? 0 : 1));   // lw
			m.add(tf2(I, -1));                      // addu
			m.add(tf2(IS, pass == 0 ? 0 : 2));      // sw
			m.add(tf2(I, -1));                      // addiu
			m.add(tf2(I, -1));                      // bnez
			m.add(tf2(I, -1));                      // addiu (delay slot)
		}
		m.add(tf2(ILB, 0));                         // lw
		return m;
	}

	/** CM TF1 (request without address): tag 1, port 1..3, COS 4..5, command 6..10, target 11..13, wait 14..21. */
	private static BigInteger[] cmTf1(int port, int cos, int cmd, int targ, int wait) {
		return msg(1 | (port << 1) | (cos << 4) | (cmd << 6) | (targ << 11) | (wait << 14), 22);
	}

	/** CM TF2 (request): tag 100, port 3..5, COS 6..7, command 8..12, target 13..15, address/8 16..44, wait 45..52. */
	private static BigInteger[] cmTf2(int port, int cos, int cmd, int targ, long addr, int wait) {
		return msg(0b100 | (port << 3) | (cos << 6) | (cmd << 8) | (targ << 13) | ((addr >>> 3) << 16) | ((long) wait << 45), 53);
	}

	/** CM TF3 (response): tag 10, port 2..4, COS 5..6, response 7..12, intervention 13..15, SCF, SCC, wait 18..25, stall 26..27, 28. */
	private static BigInteger[] cmTf3(int port, int cos, int resp, int intv, int wait, int stall) {
		return msg(0b10 | (port << 2) | (cos << 5) | (resp << 7) | (intv << 13) | (wait << 18) | (stall << 26), 29);
	}

	/** The CM messages of the cm2 run (CM2, wait times on). */
	static List<BigInteger[]> cm2Messages() {
		List<BigInteger[]> m = new ArrayList<BigInteger[]>();
		m.add(cmTf2(0, 1, COH_RD_SHR, 0, 0x00001100L, 3));
		m.add(cmTf3(0, 1, 0b0010, 1, 0, 0));
		m.add(cmTf2(0, 2, COH_RD_OWN, 0, 0x00001110L, 5));
		m.add(cmTf3(0, 2, 0, 0, 0, 2));
		m.add(cmTf1(1, 0, COH_CMPL_SYNC, 0, 1));
		return m;
	}

	/** The CM messages of the cm2x2 run: cm2's requests and responses for port 0, then for port 1. */
	static List<BigInteger[]> cm2x2Messages() {
		List<BigInteger[]> m = new ArrayList<BigInteger[]>();
		for (int port = 0; port < 2; port++) {
			m.add(cmTf2(port, 1, COH_RD_SHR, 0, 0x00001100L, 3));
			m.add(cmTf3(port, 1, 0b0010, 1, 0, 0));
			m.add(cmTf2(port, 2, COH_RD_OWN, 0, 0x00001110L, 5));
			m.add(cmTf3(port, 2, 0, 0, 0, 2));
		}
		return m;
	}

	/** The CM messages of the cm35 run (CM 3.5, wait times on). */
	static List<BigInteger[]> cm35Messages() {
		List<BigInteger[]> m = new ArrayList<BigInteger[]>();
		m.add(cmTf2(0, 1, COH_RD_SHR, 0, 0x00001100L, 3));
		m.add(cmTf3(0, 1, 0b0010, 1, 2, 0));
		m.add(cmTf1(1, 0, COH_CMPL_SYNC, 0, 1));
		m.add(msg(0b100000 | (20 << 6), 14));       // TF6: 20 idle cycles
		m.add(msg(0b1000, 4));                      // TF4
		return m;
	}

	/**
	 * Packs one source's messages into trace words as described in the class comment.
	 *
	 * @return the words, each the whole word with tag and source field
	 */
	static List<BigInteger> pack(List<BigInteger[]> messages, int tagBits, int srcBits, int wordBits, int src) {
		int dataBits = wordBits - tagBits - srcBits;
		List<BigInteger> words = new ArrayList<BigInteger>();
		BigInteger data = BigInteger.ZERO;
		int pos = 0;        // next free bit of the current word's TF data
		int tag = 0;        // 0 until a message starts in the current word
		for (BigInteger[] msg : messages) {
			BigInteger value = msg[0];
			int length = msg[1].intValue();
			if (tag == 0 && pos % 4 != 0) {
				pos += 4 - pos % 4;         // the first message of a word starts on a tag step
			}
			if (pos >= dataBits) {
				words.add(word(tag, src, data, tagBits, srcBits));
				data = BigInteger.ZERO;
				pos = 0;
				tag = 0;
			}
			if (tag == 0) {
				tag = pos / 4 + 1;
			}
			while (length > 0) {
				int n = Math.min(length, dataBits - pos);
				data = data.or(value.and(BigInteger.ONE.shiftLeft(n).subtract(BigInteger.ONE)).shiftLeft(pos));
				value = value.shiftRight(n);
				length -= n;
				pos += n;
				if (pos == dataBits && length > 0) {
					words.add(word(tag, src, data, tagBits, srcBits));
					data = BigInteger.ZERO;
					pos = 0;
					tag = 0;
				}
			}
		}
		if (pos > 0) {
			words.add(word(tag, src, data, tagBits, srcBits));
		}
		return words;
	}

	private static BigInteger word(int tag, int src, BigInteger data, int tagBits, int srcBits) {
		return data.shiftLeft(tagBits + srcBits).or(BigInteger.valueOf(tag | (src << tagBits)));
	}

	/** The .rtd file: per word the 4-byte frame number and the word in wordBits/8 bytes, big endian. */
	static byte[] rtd(List<BigInteger> words, int wordBits) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		long frame = FIRST_FRAME;
		for (BigInteger w : words) {
			out.writeInt((int) frame++);
			byte[] b = w.toByteArray();
			for (int i = wordBits / 8; i > 0; i--) {
				int k = b.length - i;
				out.writeByte(k >= 0 ? b[k] : 0);
			}
		}
		return bytes.toByteArray();
	}

	/** The cm2 words: core, core, CM, core, CM, core, CM, CM. */
	static List<BigInteger> cm2Words() {
		List<BigInteger> core = pack(coreMessages(), 4, 4, 64, 0);
		List<BigInteger> cm = pack(cm2Messages(), 4, 4, 64, 15);
		String order = "ccmcmcmm";
		List<BigInteger> words = new ArrayList<BigInteger>();
		int c = 0, k = 0;
		for (char ch : order.toCharArray()) {
			words.add(ch == 'c' ? core.get(c++) : cm.get(k++));
		}
		if (c != core.size() || k != cm.size()) {
			throw new IllegalStateException("word order does not fit: " + core.size() + " core, " + cm.size() + " CM words");
		}
		return words;
	}

	/** The cm2x2 words: as cm2, each core word followed by core 1's, then the CM words left over. */
	static List<BigInteger> cm2x2Words() {
		List<BigInteger> core0 = pack(coreMessages(), 4, 4, 64, 0);
		List<BigInteger> core1 = pack(coreMessages(), 4, 4, 64, 1);
		List<BigInteger> cm = pack(cm2x2Messages(), 4, 4, 64, 15);
		List<BigInteger> words = new ArrayList<BigInteger>();
		int c = 0, k = 0;
		for (char ch : "ccmcmcmm".toCharArray()) {
			if (ch == 'c') {
				words.add(core0.get(c));
				words.add(core1.get(c++));
			} else {
				words.add(cm.get(k++));
			}
		}
		words.addAll(cm.subList(k, cm.size()));
		return words;
	}

	/**
	 * Writes cm2/cm.tcf, cm2/cm.rtd, cm2/cm.mem, the same three in cm2x2, cm35/cm35.tcf and cm35/cm35.rtd.
	 *
	 * @param args optional data root, by default src/test/resources/dqdata
	 */
	public static void main(String[] args) throws IOException {
		Path root = Paths.get(args.length > 0 ? args[0] : "src/test/resources/dqdata");
		Path cm2 = root.resolve("cm2");
		Files.createDirectories(cm2);
		Files.write(cm2.resolve("cm.tcf"), CM2_TCF.getBytes(StandardCharsets.US_ASCII));
		Files.write(cm2.resolve("cm.rtd"), rtd(cm2Words(), 64));
		Files.write(cm2.resolve("cm.mem"), PdtraceSampleGenerator.mem());
		Path cm2x2 = root.resolve("cm2x2");
		Files.createDirectories(cm2x2);
		Files.write(cm2x2.resolve("cm.tcf"), CM2X2_TCF.getBytes(StandardCharsets.US_ASCII));
		Files.write(cm2x2.resolve("cm.rtd"), rtd(cm2x2Words(), 64));
		Files.write(cm2x2.resolve("cm.mem"), PdtraceSampleGenerator.mem());
		Path cm35 = root.resolve("cm35");
		Files.createDirectories(cm35);
		Files.write(cm35.resolve("cm35.tcf"), CM35_TCF.getBytes(StandardCharsets.US_ASCII));
		Files.write(cm35.resolve("cm35.rtd"), rtd(pack(cm35Messages(), 5, 4, 256, 15), 256));
	}
}
