package com.selnerel.trace.dq.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melradex.ics.traceDQ.MipsDQer;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.test.util.DequerOutput;
import com.selnerel.trace.dq.test.util.Utils;
import com.selnerel.trace.dq.util.mem.MemoryManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The trace kinds beside PDtrace, each on its sample under the test data root (the generators in
 * com.selnerel.trace.dq.sample give the known runs): iFlowtrace (IFlowSampleGenerator), CM trace
 * (CmSampleGenerator) and system trace (SystemTraceSampleGenerator). Output is compared with the
 * golden &lt;rtd&gt;.&lt;id&gt;.ref files beside the data.
 */
public class OtherTraceKindsTest extends DequerOutput {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void iflowtrace() throws Exception {
		runTest(Paths.get("iflowtrace"), null, "tm", "all tm");
		runTest(Paths.get("iflowtrace"), null, "dasm", "all dasm");
		runTest(Paths.get("iflowtrace-rev2"), null, "tm", "all tm");
		runTest(Paths.get("iflowtrace-rev2"), null, "dasm", "all dasm");
	}

	@Test
	public void cmTraceMessages() throws Exception {
		runTest(Paths.get("cm2"), null, "cm", "all cm");
		runTest(Paths.get("cm35"), null, "cm", "all cm");
	}

	/**
	 * The core's records with the CM requests its loads and stores made, both sources decoded; with
	 * two cores (cm2x2) each core reads its CM requests at the CM message widths.
	 */
	@Test
	public void coreAndCmMerged() throws Exception {
		runTest(Paths.get("cm2"), null, "align", "all src 0 15 align dasm");
		runTest(Paths.get("cm2x2"), null, "align", "all src 0 1 15 align dasm");
	}

	@Test
	public void systemTrace() throws Exception {
		runTest(Paths.get("system-trace"), null, "system1-system2", "all system1 system2");
		runTest(Paths.get("system-trace"), null, "systrace", "all systrace src 14");
		runTest(Paths.get("system-trace"), null, "stf", "all systrace src 14 stf [flags=:b8,chan=:h8,value=:d32,h8]");
	}

	/**
	 * An I6500 .tcf asks for trace words laid out by the CM's TFCONFIG, but holds no Core=cm block;
	 * a .tcf without one run for CM messages finds none.
	 */
	@Test
	public void traceKindMissing() throws Exception {
		Path dir = tmp.newFolder("i6500").toPath();
		Path cm35 = Utils.getTestDataRoot().resolve("cm35");
		String tcf = new String(Files.readAllBytes(cm35.resolve("cm35.tcf")), StandardCharsets.US_ASCII);
		Files.write(dir.resolve("x.tcf"), tcf.substring(0, tcf.indexOf("Core=cm")).getBytes(StandardCharsets.US_ASCII));
		Files.copy(cm35.resolve("cm35.rtd"), dir.resolve("x.rtd"));
		String out = run(dir, "all", "cm");
		assertTrue(MipsDQer.failed);
		assertEquals("Parsing Trace Config File (.tcf): Core 0: Missing CORE=CM section", MipsDQer.failMessage);
		assertTrue(out, out.contains("error(0): * Parsing Trace Config File (.tcf): Core 0: Missing CORE=CM section\n"));

		out = run(Utils.getTestDataRoot().resolve("iflowtrace"), "all", "cm");
		assertFalse(MipsDQer.failed);
		assertEquals("", out);
	}

	/** Runs the program on an offline directory as DequerTest does; returns its "of" output. */
	private String run(Path dir, String... args) throws Exception {
		File out = tmp.newFile();
		MipsDequeEngine.isUnitTesting = true;
		MemoryManager.getInstance().deleteAllMemorySources();
		String[] all = new String[args.length + 5];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(new String[] { "nointr", "olpath", dir.toString(), "of", out.getPath() }, 0, all, args.length, 5);
		MipsDQer.main(all);
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}
}
