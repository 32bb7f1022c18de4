package com.selnerel.trace.dq.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melradex.ics.traceDQ.MipsDQer;
import com.selnerel.trace.dq.core.ConsoleOut;
import com.selnerel.trace.dq.core.ExitCode;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.model.IMipsDequeEngine;
import com.selnerel.trace.dq.model.IRawTraceWord;
import com.selnerel.trace.dq.model.ITFMessage;
import com.selnerel.trace.dq.model.ITraceRecord;
import com.selnerel.trace.dq.test.util.DequerOutput;
import com.selnerel.trace.dq.test.util.Utils;
import com.selnerel.trace.dq.util.binutil.BinaryUtilitiesManager;
import com.selnerel.trace.dq.util.mem.MemoryManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The offline jobs on the PDtrace sample (dqdata/pdtrace24k, made by PdtraceSampleGenerator: its
 * javadoc gives the known run). Output is compared with the golden sum.&lt;id&gt;.ref files beside
 * the data; the jobs whose output holds times or paths, and the error paths, are checked here.
 */
public class OfflinePdtraceTest extends DequerOutput {

	private static final Path SAMPLE = Paths.get("pdtrace24k");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void job(String id, String args) throws Exception {
		runTest(SAMPLE, null, id, args);
	}

	private static Path sampleDir() {
		return Utils.getTestDataRoot().resolve(SAMPLE);
	}

	private static String ref(String id) throws IOException {
		return new String(Files.readAllBytes(sampleDir().resolve("sum." + id + ".ref")), StandardCharsets.UTF_8);
	}

	/** Runs the program as DequerTest does and returns what it wrote to its "of" file. */
	private String run(String... args) throws IOException {
		File out = tmp.newFile();
		MipsDequeEngine.isUnitTesting = true;
		MemoryManager.getInstance().deleteAllMemorySources();
		BinaryUtilitiesManager.getInstance().clearAllCaches();
		List<String> all = new ArrayList<String>(Arrays.asList(args));
		all.addAll(Arrays.asList("nointr", "of", out.getPath()));
		MipsDQer.main(all.toArray(new String[0]));
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	/** A copy of the sample without its .ref files. */
	private Path copyOfSample() throws IOException {
		Path copy = tmp.newFolder("sample").toPath();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(sampleDir())) {
			for (Path f : files) {
				if (!f.toString().endsWith(".ref") && !f.toString().endsWith(".err")) {
					Files.copy(f, copy.resolve(f.getFileName()));
				}
			}
		}
		return copy;
	}

	@Test
	public void bufferExtentAndStatistics() throws Exception {
		job("info", "info");
		job("info-buff", "info buff all");
	}

	@Test
	public void configurationSummary() throws Exception {
		job("cs", "cs");
	}

	@Test
	public void endPointsSyncsAndMemoryRange() throws Exception {
		job("endpoints", "endpoints all");
		job("syncs", "syncs all");
		job("mrange", "mrange all");
	}

	/** stat prints only a rate line every 100,000 records, so none for the sample. */
	@Test
	public void statusOnlyPrintsNoRecords() throws Exception {
		job("stat", "stat all");
	}

	@Test
	public void profileReportsTheRun() throws Exception {
		String out = run("olpath", sampleDir().toString(), "all", "nots", "profile");
		assertTrue(out, out.startsWith(ref("records-nots")));
		assertTrue(out, out.contains("  PROFILING RESULTS\n\n  olpath " + sampleDir() + " all nots profile nointr \n"));
		assertTrue(out, out.contains("\n  Words Processed:                   15 "));
		assertTrue(out, out.contains("\n  Number of TF Messages created: 35\n"));
	}

	@Test
	public void rawDumps() throws Exception {
		job("raw", "all raw");
		job("raw2", "all raw2");
		job("raw3", "all raw3");
		job("raw4", "all raw4");
	}

	@Test
	public void traceMessages() throws Exception {
		job("tm", "all tm");
		job("tmfmt", "all tm tmfmt=md");
		job("oldtm", "all tm oldtm");
		job("showtm", "fr 101..102 showtm nots");
	}

	@Test
	public void traceRecords() throws Exception {
		job("records", "all");
		job("records-nots", "all nots");
	}

	@Test
	public void disassembly() throws Exception {
		job("dasm", "all dasm nots");
		job("dasmgnu", "fr 104..106 dasm dasmgnu nots");
	}

	/** The sample's .mem holds the code too and comes first, so the ELF's lines need memelf. */
	@Test
	public void symbolsAndSourceLines() throws Exception {
		job("sym", "fr 100..101 dasm sym memelf nots");
	}

	@Test
	public void recordModifiers() throws Exception {
		job("asid", "fr 100..101 asid nots");
		job("noidle", "fr 100..103 noidle nots");
		job("cc", "fr 100..103 cc 500 nots");
	}

	@Test
	public void scoping() throws Exception {
		job("fr-plus", "fr 110..+2 nots");
		job("bare-range", "110..111 nots");
		job("first", "first 102 nots");
		job("last", "last 2 nots");
		job("src", "fr 104..105 src 1 nots");
		job("core", "fr 104..105 core 0 nots");
		job("ftc", "all tm ftc 1");
	}

	/** With no olpath, the .rtd and .tcf named on the command line give the run. */
	@Test
	public void filesNamedOnTheCommandLine() throws Exception {
		String out = run(sampleDir().resolve("sum.rtd").toString(), sampleDir().resolve("sum.tcf").toString(), "all", "nots");
		assertFalse(MipsDQer.failMessage, MipsDQer.failed);
		assertEquals(ref("records-nots"), out);
	}

	/** "of" naming a directory writes dq.txt in it. */
	@Test
	public void outputToADirectory() throws Exception {
		File dir = tmp.newFolder("out");
		MipsDequeEngine.isUnitTesting = true;
		MemoryManager.getInstance().deleteAllMemorySources();
		MipsDQer.main(new String[] { "olpath", sampleDir().toString(), "fr", "110..+2", "nots", "nointr", "of", dir.getPath() });
		assertEquals(ref("fr-plus"), new String(Files.readAllBytes(dir.toPath().resolve("dq.txt")), StandardCharsets.UTF_8));
	}

	/** The olpath's dq.cfg and the DQR_ARGS environment variable give the same run as the command line. */
	@Test
	public void argumentsFromDqCfgAndDqrArgs() throws Exception {
		Path copy = copyOfSample();
		Files.write(copy.resolve("dq.cfg"), "# the range\nfr 110..+2   # two frames on\nnots\n".getBytes(StandardCharsets.US_ASCII));
		assertEquals(ref("fr-plus"), run("olpath", copy.toString()));

		File out = tmp.newFile();
		ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), MipsDQer.class.getName(),
				"olpath", sampleDir().toString(), "nointr", "of", out.getPath());
		pb.environment().put("DQR_ARGS", "fr 110..+2 nots");
		pb.redirectErrorStream(true);
		pb.redirectOutput(tmp.newFile());
		Process p = pb.start();
		assertEquals(0, p.waitFor());
		assertEquals(ref("fr-plus"), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	/** A "cfg" file named without an olpath on the command line may give the olpath itself. */
	@Test
	public void cfgFileWithoutOlpath() throws Exception {
		File cfg = tmp.newFile("run.cfg");
		Files.write(cfg.toPath(), ("olpath " + sampleDir() + "\nfr 110..+2\nnots\n").getBytes(StandardCharsets.US_ASCII));
		assertEquals(ref("fr-plus"), run("cfg", cfg.getPath()));
	}

	/** MipsDQer.get as another program uses it: records, raw words and TF messages of the run. */
	@Test
	public void libraryIterators() throws Exception {
		String[] args = { "olpath", sampleDir().toString(), "all", "nots", "nointr" };
		MipsDequeEngine.isUnitTesting = true;
		ConsoleOut.setOutputToFile(null);
		MemoryManager.getInstance().deleteAllMemorySources();

		IMipsDequeEngine engine = MipsDQer.get(args);
		StringBuilder pcs = new StringBuilder();
		StringBuilder data = new StringBuilder();
		for (Iterator<ITraceRecord> it = engine.getTraceRecordIterator(); it.hasNext();) {
			ITraceRecord r = it.next();
			if (r.getFrameType() == 1) {
				pcs.append(String.format(" %x", r.getAddr() & 0xfff));
			} else if (r.isLoad() || r.isStore()) {
				data.append(String.format(" %s%08x=%08x", r.isLoad() ? "ld" : "st", r.getAddr(), r.getData()));
			}
		}
		assertEquals(" 0 4 8 c 10 14 18 1c 20 24 10 14 18 1c 20 24 10 14 18 1c 20 24 28 2c 38 3c 30 34 30 34", pcs.toString());
		assertEquals(" ld80001100=01020304 st80001110=01020304 ld80001104=10203040 st80001114=11223344"
				+ " ld80001108=0a0b0c0d st80001118=1b2d3f51", data.toString());

		engine = MipsDQer.get(args);
		List<IRawTraceWord> words = new ArrayList<IRawTraceWord>();
		for (Iterator<IRawTraceWord> it = engine.getRawTraceWordIterator(); it.hasNext();) {
			words.add(it.next());
		}
		assertEquals(15, words.size());
		assertEquals(100, words.get(0).addr());
		assertEquals("c980001000a5911", words.get(0).data().toString(16));
		assertEquals(114, words.get(14).addr());

		engine = MipsDQer.get(args);
		List<ITFMessage> messages = new ArrayList<ITFMessage>();
		for (Iterator<ITFMessage> it = engine.getTFMessageIterator(); it.hasNext();) {
			messages.add(it.next());
		}
		assertEquals(35, messages.size());
		assertTrue(messages.get(0).isIPC());
		assertEquals(10006, messages.get(0).getFrameNumMajor());
		assertEquals(1, messages.get(34).getInsComp());
	}

	/** Two idle cycles (TF1) after the last message: the run that ends the trace is still reported. */
	@Test
	public void trailingIdleCycles() throws Exception {
		Path copy = copyOfSample();
		byte[] rtd = Files.readAllBytes(copy.resolve("sum.rtd"));
		long last = java.nio.ByteBuffer.wrap(rtd, rtd.length - 8, 8).getLong();
		int end = 63 - Long.numberOfLeadingZeros(last) + 3; // the last message, a TF2, ends 2 bits above its top set bit
		java.nio.ByteBuffer.wrap(rtd, rtd.length - 8, 8).putLong(last | 3L << end);
		Files.write(copy.resolve("sum.rtd"), rtd);
		String out = run("olpath", copy.toString(), "all", "nots");
		assertTrue(out, out.startsWith(ref("records-nots")));
		assertTrue(out, out.endsWith("   idle cycles 2      \n"));
	}

	/**
	 * The .rtt without the timestamps of frame 101: the next one, of frame 102, is later than the
	 * messages at 101.34..101.44 and waits for the message at 102.30 instead of being dropped, and so
	 * do all after it.
	 */
	@Test
	public void timeStampsLaterThanTheMessagesBeforeThem() throws Exception {
		Path copy = copyOfSample();
		byte[] rtt = Files.readAllBytes(copy.resolve("sum.rtt"));
		byte[] fewer = new byte[rtt.length - 24];
		System.arraycopy(rtt, 0, fewer, 0, 16);
		System.arraycopy(rtt, 40, fewer, 16, rtt.length - 40);
		Files.write(copy.resolve("sum.rtt"), fewer);
		String out = run("olpath", copy.toString(), "all");
		for (int i = 0; i < fewer.length - 8; i += 8) {
			long ns = java.nio.ByteBuffer.wrap(fewer, i + 4, 4).getInt() * 5L;
			String ts = String.format("TimeStamp %d.%02d us", ns / 1000, ns % 1000 / 10);
			assertTrue(ts + "\n" + out, out.contains(ts));
		}
	}

	@Test
	public void errorPaths() throws Exception {
		String out = run("olpath", tmp.newFolder("empty").getPath(), "all");
		assertTrue(MipsDQer.failed);
		assertEquals(1, ExitCode.get()); // DQR_FAILURE
		assertTrue(MipsDQer.failMessage, MipsDQer.failMessage.startsWith("Missing raw trace data (rtd) file in "));
		assertTrue(out, out.contains("error(0): * Missing raw trace data (rtd) file in "));

		Path noTcf = tmp.newFolder("notcf").toPath();
		Files.copy(sampleDir().resolve("sum.rtd"), noTcf.resolve("sum.rtd"));
		run("olpath", noTcf.toString(), "all");
		assertTrue(MipsDQer.failed);
		assertTrue(MipsDQer.failMessage, MipsDQer.failMessage.startsWith("Missing TCF file found in "));

		// frames 500..600 lie past the buffer (100..114): nothing is decoded, and that is no failure
		out = run("olpath", sampleDir().toString(), "fr", "500..600", "tm");
		assertFalse(MipsDQer.failed);
		assertEquals("End of Trace Reached\n", out);

		// code at 0x80001030.. moved to 0x90001030.., where no memory source has it
		out = run("olpath", sampleDir().toString(), "fr", "113..113", "dasm", "nots", "vat=0x80001030..0x80001040:0x90001030");
		assertFalse(MipsDQer.failed);
		assertEquals(0, ExitCode.get());
		assertTrue(out, out.contains("   113.37   pc    0x8000102C   0x00000000    nop"));
		assertTrue(out, out.contains("   113.42   pc    0x80001038   Code memory unavailable\n"));
	}
}
