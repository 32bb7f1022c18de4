package com.selnerel.trace.dq.pdtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.WordListSource;
import com.selnerel.trace.dq.pdtrace.tfm.CoreTFFactory;
import com.selnerel.trace.dq.pdtrace.tfm.TF1;
import com.selnerel.trace.dq.pdtrace.tfm.TF2;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TF4;
import com.selnerel.trace.dq.pdtrace.tfm.TF5;
import com.selnerel.trace.dq.pdtrace.tfm.TF6;
import com.selnerel.trace.dq.pdtrace.tfm.TF8;
import com.selnerel.trace.dq.pdtrace.tfm.TF8SDBID;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;

import java.math.BigInteger;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PDtrace words of a 24K core (64-bit words, 4-bit tag, no source field, 60 TF data bits; TCB
 * revision 3, 32-bit addresses, no context id) cut into TF messages. The stream: a TF3 TPC with
 * the full PC 0x80001000, a TF2 "i", a TF2 "il" and a TF3 TLA 0x80002000 split across the two
 * words, then (cycle accurate) a TF1.
 */
public class PdtraceTmMsgManagerTest {

	private final DeviceConfiguration d = new DeviceConfiguration(true);
	private DeviceConfiguration savedDevice;
	private int savedMultiplier;

	@Before
	public void setUp() {
		d.tcbRev = 3;
		d.mipsCore = DeviceConfiguration.CoreType.CORE_TYPE_24KC;
		d.adwBit = true;
		d.contextIdBitCount = 0;
		d.srcId = 0;
		savedDevice = MipsDequeEngine.deviceConfiguration;
		savedMultiplier = MipsDequeEngine.frameMultiplier;
		MipsDequeEngine.deviceConfiguration = d;
		MipsDequeEngine.frameMultiplier = 100;
		TF2.configure(d);
		TF3.configure(d);
		TF4.configure(d);
		TF5.configure(d);
		TF6.configure(d);
		TF8.configure(d);
		TF8SDBID.configure(d);
		CoreTFFactory.reset();
	}

	@After
	public void tearDown() {
		MipsDequeEngine.deviceConfiguration = savedDevice;
		MipsDequeEngine.frameMultiplier = savedMultiplier;
		CoreTFFactory.reset();
	}

	private List<TFMessage> cut(boolean cycleAccurate, long... words) throws Exception {
		d.cycleAccurateTrace = cycleAccurate;
		WordListSource source = new WordListSource(words);
		d.rawTraceSource = source;
		return new PdtraceTmMsgManager(d, source).getNextTFMessageBlock();
	}

	private static TFMessage check(TFMessage m, Class<?> type, long frame, int bits) {
		assertSame(type, m.getClass());
		assertEquals(frame, m.frameNumMajor);
		assertEquals(bits, m.msgBitCount);
		return m;
	}

	private static void checkTf3(TFMessage m, long frame, int insComp, int tType, long ad) {
		TF3 tf3 = (TF3) check(m, TF3.class, frame, 43);
		assertEquals(insComp, tf3.insComp);
		assertEquals(tType, tf3.tType);
		assertEquals(1, tf3.tEnd);
		assertEquals(1, tf3.tMode);
		assertEquals(ad, tf3.ad);
	}

	@Test
	public void cycleAccurateWordsAreCutIntoMessagesAcrossTheWordBoundary() throws Exception {
		// word 1 starts at bit 36 (tag 10); bits 0..35 end the TLA begun at bit 53 of word 0
		List<TFMessage> msgs = cut(true, 0x08A3400008006641L, 0x00000180002000DAL);
		assertEquals(5, msgs.size());
		checkTf3(msgs.get(0), 4, TFMessage.INSCOMP_IPC, TF3.TTYPE_TPC, 0x80001000L);
		assertEquals(BigInteger.valueOf(0x40000800664L), msgs.get(0).frameValue);
		assertEquals(BigInteger.valueOf(0b00110), check(msgs.get(1), TF2.class, 47, 5).frameValue);
		assertEquals(TFMessage.INSCOMP_I, msgs.get(1).insComp);
		assertEquals(TFMessage.INSCOMP_IL, check(msgs.get(2), TF2.class, 52, 5).insComp);
		assertTrue(msgs.get(2).isLoad);
		checkTf3(msgs.get(3), 57, TFMessage.INSCOMP_NI, TF3.TTYPE_TLA, 0x80002000L);
		assertEquals(BigInteger.valueOf(0x40001000684L), msgs.get(3).frameValue);
		assertTrue(check(msgs.get(4), TF1.class, 140, 1).isIdleCycle);

		assertTrue(d.dataStreamProcessor.isSynced());
		assertEquals(5, CoreTFFactory.tfMessageCounter);
		assertEquals(1, CoreTFFactory.tfWrapMessageCounter);
		assertEquals(43, CoreTFFactory.maxMsgLength);
	}

	@Test
	public void withoutCycleAccuracyEachHeaderLacksBitZero() throws Exception {
		List<TFMessage> msgs = cut(false, 0xD094E00004003321L, 0x0000000800020009L);
		assertEquals(4, msgs.size());
		checkTf3(msgs.get(0), 4, TFMessage.INSCOMP_IPC, TF3.TTYPE_TPC, 0x80001000L);
		assertEquals(TFMessage.INSCOMP_I, check(msgs.get(1), TF2.class, 46, 5).insComp);
		assertEquals(TFMessage.INSCOMP_IL, check(msgs.get(2), TF2.class, 50, 5).insComp);
		checkTf3(msgs.get(3), 54, TFMessage.INSCOMP_NI, TF3.TTYPE_TLA, 0x80002000L);
		assertEquals(1, CoreTFFactory.tfWrapMessageCounter);
	}

	@Test
	public void noFormatOrTooFewBitsEndsTheCutOfAWord() throws Exception {
		// bit 43 of word 0 starts 0b100000, which is no format; word 1 starts at bit 4 (tag 2)
		List<TFMessage> msgs = cut(true, 0x0010400008006641L, 0x0000000000000A02L);
		assertEquals(2, msgs.size());
		checkTf3(msgs.get(0), 4, TFMessage.INSCOMP_IPC, TF3.TTYPE_TPC, 0x80001000L);
		assertEquals(TFMessage.INSCOMP_IL, check(msgs.get(1), TF2.class, 108, 5).insComp);

		// a TF3 header with 20 of its 43 bits left in the word
		assertNull(CoreTFFactory.createTfMsg(d, 0, BigInteger.valueOf(0x664).shiftLeft(40), 40, false, 60));
		assertEquals(2, CoreTFFactory.tfMessageCounter);
		assertEquals(0, CoreTFFactory.tfWrapMessageCounter);
	}

	/**
	 * TCB revision 6 with a 4-bit context id: a TF3 TMOAS2 in TMode 1 (a cid frame, 53 bits) holds
	 * the cid 0x1234 at bit 13, its VPID 2 at bit 45 and the context id 5 in the top bits 49..52.
	 */
	@Test
	public void tmoas2CidFrameGivesItsContextIdAndPrintsTheCid() {
		d.tcbRev = 6;
		d.traceIncludesContextId = true;
		d.contextIdBitCount = 4;
		d.contextIdBitMask = 0xF;
		TF3.configure(d);
		long bits = 0b100 | (TF3.TTYPE_TMOAS << 6) | (1 << 10) | (0x1234L << 13) | (2L << 45) | (5L << 49);
		TF3 tf3 = new TF3(d, 0, BigInteger.valueOf(bits));
		assertEquals(53, tf3.msgBitCount);
		assertEquals(5, tf3.contextId);
		String saved = CmdLineArgs.terseIncludes;
		try {
			CmdLineArgs.terseIncludes = "d";
			StringBuilder sb = new StringBuilder();
			tf3.makeTerseTrailerDetail(sb);
			assertEquals(" cid[2]=0x00001234", sb.toString());
		} finally {
			CmdLineArgs.terseIncludes = saved;
		}
	}

	/**
	 * An I6500 TF8 with both ids valid in both slots and a 4-bit context id: slot 0 data is at bits
	 * 18..29 (bonded 1, cm_ov 0, ids 5 and 2), slot 1 data at bits 30..41 (bonded 0, cm_ov 1, ids 3
	 * and 6), so slot 1's ids lie above bit 32.
	 */
	@Test
	public void tf8SdbidSlotsAreReadWhereTheyLie() {
		d.contextIdBitCount = 4;
		TF8SDBID.configure(d);
		long bits = 0b100 | (TF3.TTYPE_TD << 8) | (1 << 11) | (0xF << 14)
				| (1L << 18) | (5L << 20) | (2L << 23)
				| (1L << 31) | (3L << 32) | (6L << 35);
		TF8SDBID tf8 = new TF8SDBID(0, BigInteger.valueOf(bits));
		String saved = CmdLineArgs.terseIncludes;
		String savedFormatter = MipsDequeEngine.frameFormatter;
		try {
			CmdLineArgs.terseIncludes = "";
			MipsDequeEngine.frameFormatter = "%9.2f";
			String out = tf8.getTerseTmOutput();
			assertTrue(out, out.contains("S0={ sdbid0_1=2 sdbid0_0=5 cm_ov=0 bonded=1 } "));
			assertTrue(out, out.contains("S1={ sdbid1_1=6 sdbid1_0=3 cm_ov=1 bonded=0 } "));

			// Slot 0 with only its second id valid: bonded 1, cm_ov 0, id 6 at bit 20, so slot 1
			// (id 0 only: bonded 0, cm_ov 1, id 3) starts at 18+9 = 27.
			bits = 0b100 | (TF3.TTYPE_TD << 8) | (1 << 11) | (0x6 << 14)
					| (1L << 18) | (6L << 20) | (1L << 28) | (3L << 29);
			out = new TF8SDBID(0, BigInteger.valueOf(bits)).getTerseTmOutput();
			assertTrue(out, out.contains("S0={ sdbid0_1=6 cm_ov=0 bonded=1 } "));
			assertTrue(out, out.contains("S1={  sdbid1_0=3 cm_ov=1 bonded=0 } "));
		} finally {
			CmdLineArgs.terseIncludes = saved;
			MipsDequeEngine.frameFormatter = savedFormatter;
		}
	}
}
