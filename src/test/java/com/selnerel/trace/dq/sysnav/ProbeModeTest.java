package com.selnerel.trace.dq.sysnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melradex.ics.hdi.HdiPlugin;
import com.melradex.ics.traceDQ.MipsDQer;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.test.util.Utils;
import com.selnerel.trace.dq.util.binutil.BinaryUtilitiesManager;
import com.selnerel.trace.dq.util.mem.MemoryManager;

import hdistub.HdiStubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Live probe mode (J21) against the stand-in HDI server, started here on a free port and seeded
 * from the PDtrace sample directory. The HDI client is one per JVM and keeps the port it was first
 * given, so the decoder runs in a JVM of its own (Probe.main) that gives it the stand-in's port.
 */
public class ProbeModeTest {

	private static final Path SAMPLE = Utils.getTestDataRoot().resolve("pdtrace24k");

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	static int port;

	@BeforeClass
	public static void startStandIn() throws Exception {
		port = HdiStubServer.start(0, SAMPLE.resolve("sum.tcf").toString(), SAMPLE.resolve("sum.rtd").toString(),
				SAMPLE.resolve("sum.rtt").toString(), SAMPLE.resolve("sum.mem").toString());
	}

	/** The decoder with its HDI client pointed at the port given first. */
	public static class Probe {
		public static void main(String[] args) {
			HdiPlugin.getInstance().getHdi(Integer.parseInt(args[0]));
			MipsDQer.main(Arrays.copyOfRange(args, 1, args.length));
		}
	}

	/** Runs probe 4242 dev 0 with the arguments in a JVM of its own and returns its "of" output. */
	private static String probe(String... args) throws Exception {
		File out = tmp.newFile(), log = tmp.newFile();
		List<String> cmd = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Probe.class.getName(), Integer.toString(port),
				"probe", Integer.toString(HdiStubServer.PROBE_SERIAL), "dev", "0"));
		cmd.addAll(Arrays.asList(args));
		cmd.addAll(Arrays.asList("nointr", "of", out.getPath()));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		try {
			assertTrue("the decoder did not finish", p.waitFor(45, TimeUnit.SECONDS));
		} finally {
			p.destroyForcibly();
		}
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(text + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), 0, p.exitValue());
		return text;
	}

	private static String offline(Path dir) throws Exception {
		File out = tmp.newFile();
		MipsDequeEngine.isUnitTesting = true;
		MemoryManager.getInstance().deleteAllMemorySources();
		BinaryUtilitiesManager.getInstance().clearAllCaches();
		MipsDQer.main(new String[] { "olpath", dir.toString(), "all", "nointr", "of", out.getPath() });
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	/** Trace words, timestamps and code all come through the probe. */
	@Test
	public void liveDecodeGivesTheOfflineRecords() throws Exception {
		String offline = offline(SAMPLE);
		assertTrue(offline, offline.contains(" TimeStamp "));
		assertEquals(offline, probe("all"));
	}

	/**
	 * The range is the program's code (sum.elf .text), or with "mem auto" the code the saved frames
	 * run; the saved files alone hold all the run needs.
	 */
	@Test
	public void saveOfflineWritesFilesThatDecodeToTheSameRecords() throws Exception {
		String[][] runs = { { "0x80001000..0x8000103f", "0x8000103F" }, { "auto", "0x8000103C" } };
		for (String[] run : runs) {
			File dir = tmp.newFolder();
			probe("so", "file", dir + File.separator + "s", "trace", "all", "mem", run[0]);
			String[] files = dir.list();
			Arrays.sort(files);
			assertEquals("[s.rtd, s.rtt, s.tcf, s_0x80001000-" + run[1] + ".mem]", Arrays.toString(files));
			assertEquals(offline(SAMPLE), offline(dir.toPath()));
		}
	}

	/** Without "mem" the frames are saved and no memory file is written. */
	@Test
	public void saveOfflineWithoutMemoryRange() throws Exception {
		File dir = tmp.newFolder();
		probe("so", "file", dir + File.separator + "s", "trace", "all");
		String[] files = dir.list();
		Arrays.sort(files);
		assertEquals("[s.rtd, s.rtt, s.tcf]", Arrays.toString(files));
	}
}
