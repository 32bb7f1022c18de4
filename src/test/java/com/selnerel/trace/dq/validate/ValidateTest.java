package com.selnerel.trace.dq.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melradex.ics.traceDQ.MipsDQer;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.ExitCode;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.test.util.Utils;
import com.selnerel.trace.dq.util.binutil.BinaryUtilitiesManager;
import com.selnerel.trace.dq.util.mem.MemoryManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * validate dasm (the decode checked against an RTL CPU trace) and sanitycheck, run as the program
 * runs them. The data: the PDtrace sample (dqdata/pdtrace24k, PdtraceSampleGenerator), the RTL
 * trace of its run (dqdata/pdtrace24k-rtl) and the same run with an inhibited overflow
 * (dqdata/pdtrace24k-overflow, PdtraceOverflowSampleGenerator).
 */
public class ValidateTest {

	private static final Path SAMPLE = Utils.getTestDataRoot().resolve("pdtrace24k");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the program and returns what it wrote to its "of" file. */
	private String run(Object... args) throws IOException {
		File out = tmp.newFile();
		MipsDequeEngine.isUnitTesting = true;
		MemoryManager.getInstance().deleteAllMemorySources();
		BinaryUtilitiesManager.getInstance().clearAllCaches();
		List<String> all = new ArrayList<String>();
		for (Object a : args) {
			all.add(a.toString());
		}
		all.addAll(Arrays.asList("nointr", "of", out.getPath()));
		MipsDQer.main(all.toArray(new String[0]));
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	private static String rtl() throws IOException {
		return new String(Files.readAllBytes(Utils.getTestDataRoot().resolve("pdtrace24k-rtl/rtl_css0_cpu0.trace")),
				StandardCharsets.US_ASCII);
	}

	/** A copy of the sample's data files, with rtlTrace as its rtl_css0_cpu0.trace unless null. */
	private Path sample(String rtlTrace, String... files) throws IOException {
		Path dir = tmp.newFolder().toPath();
		for (String f : files.length > 0 ? files : new String[] { "sum.tcf", "sum.rtd", "sum.rtt", "sum.mem", "sum.elf" }) {
			Files.copy(SAMPLE.resolve(f), dir.resolve(f));
		}
		if (rtlTrace != null) {
			Files.write(dir.resolve("rtl_css0_cpu0.trace"), rtlTrace.getBytes(StandardCharsets.US_ASCII));
		}
		return dir;
	}

	@Test
	public void matchingRtlTracePasses() throws Exception {
		String out = run("olpath", sample(rtl()), "all", "validate", "dasm", "showrtl");
		assertFalse(out, MipsDQer.failed);
		assertEquals(0, ExitCode.get());
		assertTrue(out, out.contains("   101.44   ld32  0x80001100   0x01020304\n"
				+ "           00008 RTL Trace: 105 0 L 0x80001100 4 0x1020304\n"));
		assertTrue(out, out.endsWith("   114.48   pc    0x80001034   0x00000000    nop                       \n"
				+ "           00038 RTL Trace: 135 0 I 0x80001034 0x00000000\n"));
	}

	@Test
	public void differingRtlTraceFails() throws Exception {
		Path dir = sample(rtl().replace("128 0 I 0x80001028", "128 0 I 0x80001048"));
		String out = run("olpath", dir, "all", "validate", "dasm");
		assertTrue(MipsDQer.failed);
		assertEquals(4, ExitCode.get()); // RTL_TRACE_INSTRUCTION_VERIFY_ERROR
		assertTrue(out, out.endsWith("   113.32   pc    0x80001028   0x0C00040E    jal       0x80001038      \n"
				+ "RTL_TRACE_INSTRUCTION_VERIFY_ERROR: " + dir + " (128) \nTrace Record:    113.32 TRACETYPE_PC"));

		dir = sample(rtl().replace("4 0x10203040", "4 0x10203041"));
		out = run("olpath", dir, "all", "validate", "dasm");
		assertTrue(MipsDQer.failed);
		assertEquals(5, ExitCode.get()); // RTL_TRACE_DATA_LOAD_VERIFY_ERROR
		assertTrue(out, out.endsWith("   105.10   ld32  0x80001104   0x10203040\n"
				+ "RTL_TRACE_DATA_LOAD_VERIFY_ERROR: " + dir + "\nTrace Record:    105.10 TRACETYPE_LOAD32"));

		out = run("olpath", sample(null), "all", "validate", "dasm");
		assertTrue(MipsDQer.failed);
		assertEquals(2, ExitCode.get()); // NO_CPU_TRACE_FILE
		assertTrue(out, out.contains("* NO_CPU_TRACE_FILE: "));
	}

	/**
	 * The RTL trace starts with an earlier, untraced run of the code (cycles 1..5) that loaded
	 * another value: the decode matches it and fails unless those cycles are marked as untraced.
	 */
	@Test
	public void noTraceRangeIsHonoured() throws Exception {
		Path dir = sample("1 0 I 0x80001000 0x3c048000\n2 0 I 0x80001004 0x24841100\n3 0 I 0x80001008 0x24080003\n"
				+ "4 0 I 0x8000100c 0x00001025\n5 0 I 0x80001010 0x8c890000\n5 0 L 0x80001100 4 0x00000000\n" + rtl());
		run("olpath", dir, "all", "validate", "dasm");
		assertEquals(5, ExitCode.get()); // RTL_TRACE_DATA_LOAD_VERIFY_ERROR

		Files.write(dir.resolve("notraceat_css0_core0.txt"), "notraceat=1-101\n".getBytes(StandardCharsets.US_ASCII));
		run("olpath", dir, "all", "validate", "dasm");
		assertFalse(MipsDQer.failed);
		assertEquals(0, ExitCode.get());

		Files.delete(dir.resolve("notraceat_css0_core0.txt"));
		run("olpath", dir, "all", "validate", "dasm", "notraceat_=1-6");
		assertFalse(MipsDQer.failed);
		assertEquals(0, ExitCode.get());
	}

	/** An empty notraceat file marks no cycles as untraced. */
	@Test
	public void emptyNoTraceFileMarksNothing() throws Exception {
		Path dir = sample(rtl());
		Files.write(dir.resolve("notraceat_css0_core0.txt"), new byte[0]);
		String out = run("olpath", dir, "all", "validate", "dasm");
		assertFalse(out, MipsDQer.failed);
		assertEquals(0, ExitCode.get());
	}

	@Test
	public void sanityCheck() throws Exception {
		String out = run("olpath", SAMPLE, "all", "sanitycheck");
		assertFalse(out, MipsDQer.failed);
		assertEquals(0, ExitCode.get());

		Path overflow = Utils.getTestDataRoot().resolve("pdtrace24k-overflow");
		out = run("olpath", overflow, "all", "sanitycheck");
		assertTrue(MipsDQer.failed);
		assertEquals(10, ExitCode.get()); // SANITY_CHECK_UNEXPECTED_OVERFLOW
		assertTrue(out, out.endsWith("   110.14   **** Trace Buffer Overflow ****\n"
				+ "SANITY_CHECK_UNEXPECTED_OVERFLOW: " + overflow + "\nTrace Record:    110.14 TRACETYPE_OVERFLOW"));

		run("olpath", overflow, "all", "sanitycheck", "sc_allowoverflow");
		assertFalse(MipsDQer.failed);
		assertEquals(0, ExitCode.get());

		// a wrapped buffer: its first five words were overwritten, so the first store address
		// after the sync is a delta
		Path wrapped = sample(null, "sum.tcf", "sum.elf");
		byte[] rtd = Files.readAllBytes(SAMPLE.resolve("sum.rtd"));
		Files.write(wrapped.resolve("sum.rtd"), Arrays.copyOfRange(rtd, 5 * 12, rtd.length));
		out = run("olpath", wrapped, "all", "sanitycheck", "detect-wrap");
		assertTrue(out, out.contains("Invalidating data addr/value trace due to possible wrapped buffer (first TSA was a delta)\n"));
	}

	@Test
	public void rtlLineParsingRules() throws Exception {
		Path trace = tmp.newFile().toPath();
		Files.write(trace, Arrays.asList(
				"# 1 1 I 0x80002000 0x00000000",
				"1 0 I 0x80001000 0x3c048000",
				"2 1 I 80001004 24841100",
				"2 1 R.BadInstr",
				"3 2 P Event::Exception 0x80003000",
				"4 0 I 0x80001008",
				"5 0 I 0x8000100c 0x00001025"));
		CpuTrace.reset();
		// a device configuration with every trace option off: the trace carries no context id or
		// VP, so RTL records of two contexts would be an error, but R.BadInstr dropped the one
		// record of context 1 (the comment, event and short lines are ignored)
		new CpuTrace(new DeviceConfiguration(true), trace);
		assertFalse(CpuTrace.doInitialCheckFails());
		// the opcodes of every parsed instruction (the dropped one too) serve as code memory
		assertEquals("0x80001000..0x8000100C", CpuTrace.getInstance().getMemoryRange());
		assertTrue(CpuTrace.getInstance().addressIsWithinRange(0, 0x80001004L));
		assertFalse(CpuTrace.getInstance().addressIsWithinRange(0, 0x80001008L));
		assertFalse(CpuTrace.getInstance().addressIsWithinRange(0, 0x80002000L));
	}
}
