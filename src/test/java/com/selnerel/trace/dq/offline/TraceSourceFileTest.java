/*
 * Writes .rtd and .rtt files into a temporary folder and reads them through TraceSourceFile for a
 * device built from a two-entry register map. The tests check the frame range, each word with its
 * frame and source id, seeking to a start frame in both files, and the swap64 option. Each test
 * opens its own source, which tearDown closes before it restores the static word limit and swap
 * flag.
 */
package com.selnerel.trace.dq.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.RawTraceWord;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A 3-record .rtd (frames 100..102: 4-byte big-endian frame, 64-bit big-endian word) of a core
 * whose TCF gives a 4-bit source field (TCBCONTROLB[27:26] = 2).
 */
public class TraceSourceFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The low bytes 0x21, 0x31 and 0x41 hold tag 1 in bits 0..3 and sources 2, 3 and 4 in bits
	 * 4..7.
	 */
	private static final long[] WORDS = { 0x0123456789ABCD21L, 0xAABBCCDD11223331L, 0x8000000000000041L };
	private DeviceConfiguration device;
	private File rtd;
	private TraceSourceFile source;
	private long savedMaxWords;

	@Before
	public void setUp() throws Exception {
		HashMap<String, Long> tcf = new HashMap<String, Long>();
		tcf.put("core", 0L);
		// 0x08000000 is bit 27 alone, the value 2 in bits 27..26.
		tcf.put("tcbcontrolb", 0x08000000L);
		device = new DeviceConfiguration(tcf, null, null, null);
		// each word read counts against the "maxwords" limit
		savedMaxWords = MipsDequeEngine.maxWords;
		// Long.MAX_VALUE keeps every read in these tests under the limit; tearDown restores the
		// old value.
		MipsDequeEngine.maxWords = Long.MAX_VALUE;
		rtd = tmp.newFile("x.rtd");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(rtd))) {
			for (int i = 0; i < WORDS.length; i++) {
				// DataOutputStream writes big-endian, so each record is 12 bytes: the frame, then
				// the word.
				out.writeInt(100 + i);
				out.writeLong(WORDS[i]);
			}
		}
	}

	@After
	public void tearDown() {
		source.close();
		// The static flag is cleared so that option state does not carry into other tests.
		CmdLineArgs.isSwapRaw32 = false;
		MipsDequeEngine.maxWords = savedMaxWords;
	}

	private static BigInteger unsigned(long word) {
		return new BigInteger(Long.toUnsignedString(word));
	}

	@Test
	public void readsEachRecordAsAWordAndSeeksToAStartFrame() throws Exception {
		source = new TraceSourceFile(rtd, null, device);
		// The range holds the frame numbers stored in the file, 100..102, not record indexes.
		assertEquals(100, source.getRawBufferRange().startFrame);
		assertEquals(102, source.getRawBufferRange().endFrame);
		assertEquals(3, source.getRawFrameCount());
		for (int i = 0; i < WORDS.length; i++) {
			RawTraceWord w = source.getNextTraceWord();
			// A word's addr is the frame number of its record.
			assertEquals(100 + i, w.addr);
			assertEquals(unsigned(WORDS[i]), w.data);
			assertEquals(2 + i, w.src);
		}
		assertFalse(source.hasNext());

		// Frame 101 is the second record, so reading resumes there after the first pass hit the
		// end.
		source.setStartFrame(101);
		assertEquals(101, source.getNextTraceWord().addr);
		assertEquals(102, source.getNextTraceWord().addr);
		assertFalse(source.hasNext());
	}

	@Test
	public void startFrameSeeksTheTimeStampsToWholeRecords() throws Exception {
		// frames 100..1199 in both files; each .rtt record is a 4-byte frame and a 4-byte stamp
		File longRtd = tmp.newFile("long.rtd");
		File rtt = tmp.newFile("long.rtt");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(longRtd));
				DataOutputStream ts = new DataOutputStream(new FileOutputStream(rtt))) {
			// 1100 records go into each file, with the stamp ten times the frame.
			for (int f = 100; f < 1200; f++) {
				out.writeInt(f);
				out.writeLong(WORDS[0]);
				ts.writeInt(f);
				ts.writeInt(f * 10);
			}
		}
		source = new TraceSourceFile(longRtd, rtt, device);
		// Start frame 1101 is .rtd record 1001; the stamps start at frame 1001, which is .rtt
		// record 901, at byte 7208, a whole number of 8-byte records.
		source.setStartFrame(1101);
		// the time stamps start 100 records before the start frame: frame 1001, stamp 10010
		assertEquals(BigInteger.valueOf(10010), source.getNextTimeStamp().data);
	}

	@Test
	public void swap64SwapsThe32BitHalvesBeforeTheWordIsSplit() throws Exception {
		CmdLineArgs.parseArgs(new String[] { "raw", "swap64" }, true);
		source = new TraceSourceFile(rtd, null, device);
		RawTraceWord w = source.getNextTraceWord();
		// The halves 0x01234567 and 0x89ABCD21 change places, so the low byte becomes 0x67: tag 7
		// and source 6.
		assertEquals(unsigned(0x89ABCD2101234567L), w.data);
		assertEquals(6, w.src);
	}
}
