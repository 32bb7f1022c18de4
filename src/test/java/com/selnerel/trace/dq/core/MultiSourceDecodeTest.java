package com.selnerel.trace.dq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melradex.ics.traceDQ.MipsDQer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An offline run over one .rtd holding the words of two cores (24Kc, PDtrace, cycle accurate,
 * 32-bit AD, 2-bit source field: core 0 is src 0, core 1 is src 1), decoded as the program runs it.
 * Each core traces the same stream: a sync (TF3 ipc TMOAS, then a TF3 TPC with 0x80001000 that runs
 * on into the core's second word) and a TF2 "i". The words stand src 0, src 1, src 0, src 1 at
 * frames 100..103, so the records of the two cores must come out interleaved.
 */
public class MultiSourceDecodeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream savedOut;
	private File dir;

	private static long tf3(int insComp, int tType, int tEnd, int tMode, long ad) {
		return 0b100 | (insComp << 3) | (tType << 6) | (tEnd << 9) | (tMode << 10) | (ad << 11);
	}

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder("run");
		StringBuilder tcf = new StringBuilder();
		for (int core = 0; core < 2; core++) {
			tcf.append(String.format("[section 1]\nVERSION=0\nCore=%d\nTCBCONTROLA=0x00800000\nTCBCONTROLB=0x%08X\n"
					+ "TCBCONTROLC=0x00800000\nTCBCONFIG=0x3\nCONFIG=0x80008483\nPRID=0x00019300\n", core, 0x04000005 | core << 3));
		}
		Files.write(new File(dir, "x.tcf").toPath(), tcf.toString().getBytes("US-ASCII"));

		long sync = tf3(4, 5, 0, 0, 0x8005);          // ipc, TMOAS: ASID 5, kernel, MIPS32, sync
		long tpc = tf3(1, 1, 1, 1, 0x80001000L);       // i, TPC absolute
		long dataMask = (1L << 58) - 1;                // 64 bits less 4 tag and 2 source bits
		// tag 1: a message starts at bit 0; tag 8: at bit 28, the TF2 i (110) after the rest of the TPC
		long[] data = { (sync | tpc << 43) & dataMask, tpc >>> 15 | 0b110L << 28 };
		long[] tags = { 1, 8 };
		try (DataOutputStream rtd = new DataOutputStream(new FileOutputStream(new File(dir, "x.rtd")))) {
			int frame = 100;
			for (int w = 0; w < 2; w++) {
				for (int src = 0; src < 2; src++) {
					rtd.writeInt(frame++);
					rtd.writeLong(tags[w] | src << 4 | data[w] << 6);
				}
			}
		}

		MipsDequeEngine.isUnitTesting = true;
		MipsDequeEngine.argFrameRange = null;
		DeviceConfiguration.reset();
		ConsoleOut.setOutputToFile(null);
		savedOut = System.out;
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() throws Exception {
		System.setOut(savedOut);
		DeviceConfiguration.reset();
		CmdLineArgs.parseArgs(new String[] { "nocfg" }, false);
	}

	/** Runs the decoder on the directory and returns the first column of each output line. */
	private List<String> frames(String... options) {
		List<String> args = new ArrayList<String>(Arrays.asList("olpath", dir.getPath(), "nocfg", "all", "nointr"));
		args.addAll(Arrays.asList(options));
		MipsDQer.main(args.toArray(new String[0]));
		assertFalse(out.toString(), MipsDQer.failed);
		List<String> frames = new ArrayList<String>();
		for (String line : out.toString().split("\n")) {
			frames.add(line.trim().split("[: ]")[0]);
		}
		return frames;
	}

	@Test
	public void allSourcesRecordsComeOutMergedInFrameOrder() {
		// mode, sync and pc of the sync, then the pc of the TPC, per core; then each core's TF2
		assertEquals(Arrays.asList("100.06", "100.06", "100.06", "100.49", "101.06", "101.06", "101.06", "101.49",
				"102.34", "103.34"), frames("allsrc"));
	}

	@Test
	public void listedSourcesTraceMessagesComeOutMergedInFrameOrder() {
		assertEquals(Arrays.asList("100.06", "100.49", "101.06", "101.49", "102.34", "103.34"), frames("tm", "src", "1", "0"));
	}
}
