/*
 * Parses .tcf files with TargetConfiguration and checks the device configurations it makes for
 * each source, the warnings written to System.err, and the processor class that
 * TraceProcessorFactory picks for each configuration. The parsed options, the configuration
 * registry and MipsDequeEngine's device and frame range are static, so setUp resets them and
 * tearDown restores System.err and the saved device, then resets again. Some files are built by
 * the tcf helper from one version 1 block, with chosen registers dropped or edited; one comes from
 * the test resources.
 */
package com.selnerel.trace.dq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnerel.trace.dq.iflowtrace.IFlowTraceProcessor;
import com.selnerel.trace.dq.pdtrace.PdtraceProcessor;
import com.selnerel.trace.dq.pdtrace.PdtraceProcessorTcb5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The .tcf parser: one device configuration per [section 1] block (cores and the CM), what the
 * registers decide (core type from PRID, iFlow vs PDtrace from CONFIG3, source field from
 * TCBCONTROLB), missing required registers, and the trace processor each configuration gets.
 */
public class TargetConfigurationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream savedErr;
	private DeviceConfiguration savedDevice;

	@Before
	public void setUp() throws Exception {
		// Sets the options to nocfg alone, as tearDown does, so each test starts with the same
		// options.
		CmdLineArgs.parseArgs(new String[] { "nocfg" }, false);
		DeviceConfiguration.reset();
		MipsDequeEngine.argFrameRange = null;
		savedDevice = MipsDequeEngine.deviceConfiguration;
		savedErr = System.err;
		// Parse warnings go to stderr, so they are captured here and compared as text.
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void tearDown() throws Exception {
		System.setErr(savedErr);
		MipsDequeEngine.deviceConfiguration = savedDevice;
		DeviceConfiguration.reset();
		CmdLineArgs.parseArgs(new String[] { "nocfg" }, false);
	}

	/** A one-core version 1 block; the registers named in omit are left out. */
	private File tcf(String prid, String config3, String tcbConfig, String... omit) throws Exception {
		// Every register the tests use is listed, so a file with nothing omitted should parse
		// without warnings.
		String text = "[section 1]\n# written by the test\nVERSION=1.0\nCore=0\n"
				+ "TCBCONTROLA=0x0\nTCBCONTROLB=0x0\nTCBCONTROLC=0x0\nTCBCONTROLD=0x0\nTCBCONTROLE=0x0\n"
				+ "TCBCONFIG=" + tcbConfig + "\nCONFIG=0x80000483\nCONFIG1=0x0\nCONFIG3=" + config3 + "\n"
				+ "PRID=" + prid + "\nIFCTL=0x0\nTCBSYS=0x0\n[section 2]\n[section 3]\n";
		for (String name : omit) {
			// With (?m), ^ matches at the start of each line, so only the whole NAME=... line and
			// its newline are removed.
			text = text.replaceAll("(?m)^" + name + "=.*\n", "");
		}
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes("US-ASCII"));
		return f;
	}

	/** The class of the trace processor the factory makes for the device. */
	private static Class<?> processorFor(DeviceConfiguration dc) {
		// The engine's static device is set to this one first; tearDown puts back the saved
		// device.
		MipsDequeEngine.deviceConfiguration = dc;
		// An empty word source is enough, since only the class of the result is checked.
		return TraceProcessorFactory.makeTraceProcessor(new WordListSource(), dc).getClass();
	}

	@Test
	public void twoCoresAndACmBlockGiveOneConfigurationPerSource() throws Exception {
		TargetConfiguration tc = new TargetConfiguration(new File(getClass().getResource("/tcf/two-cores-cm.tcf").toURI()));
		assertTrue(tc.parseError, tc.isFileParseSucessful);
		// Two cores plus the CM block make three configurations.
		assertEquals(3, tc.getNumDevices());
		assertEquals(0, tc.firstCoreFound);
		assertFalse(tc.isIflowTrace);
		for (int core = 0; core < 2; core++) {
			DeviceConfiguration dc = tc.getDeviceConfigurationFromSrcId(core);
			assertEquals(core, dc.coreNumber);
			assertEquals(DeviceConfiguration.CoreType.CORE_TYPE_PROAPTIV, dc.mipsCore);
			assertEquals(2, dc.getSrcFieldBitCount());
			assertEquals(5, dc.tcbRev);
		}
		// The CM is found under source id 15 by both lookups, while id 2 belongs to no block and
		// gives null.
		assertSame(tc.getDeviceConfiguration(15), tc.getDeviceConfigurationFromSrcId(15));
		assertNull(tc.getDeviceConfigurationFromSrcId(2));
		// the comment lines above the first block are no problem
		assertEquals("", err.toString());
		// A TCB revision 5 core gets the Tcb5 processor.
		assertSame(PdtraceProcessorTcb5.class, processorFor(tc.getDeviceConfiguration(1)));
	}

	@Test
	public void config3Bit8MeansIflowTraceAndTcbRevision6ThePdtraceProcessor() throws Exception {
		// CONFIG3 0x100 has bit 8 set, which selects iFlow trace; PRID 0x00019300 gives a 24Kc.
		TargetConfiguration iflow = new TargetConfiguration(tcf("0x00019300", "0x00000100", "0x3"));
		assertTrue(iflow.parseError, iflow.isFileParseSucessful);
		assertTrue(iflow.isIflowTrace);
		DeviceConfiguration dc = iflow.getDeviceConfiguration(0);
		assertEquals(DeviceConfiguration.CoreType.CORE_TYPE_24KC, dc.mipsCore);
		assertEquals(0, dc.getSrcFieldBitCount());
		assertSame(IFlowTraceProcessor.class, processorFor(dc));

		// With CONFIG3 0 the core is PDtrace, and TCBCONFIG 0x6 leads the factory to the plain
		// PdtraceProcessor instead of the Tcb5 class.
		DeviceConfiguration rev6 = new TargetConfiguration(tcf("0x0001A200", "0x0", "0x6")).getDeviceConfiguration(0);
		assertSame(PdtraceProcessor.class, processorFor(rev6));
		assertEquals("", err.toString());
	}

	@Test
	public void aMissingRequiredRegisterWarnsOrFailsWithFailOnTcfErrors() throws Exception {
		File noTcbSys = tcf("0x0001A200", "0x0", "0x5", "TCBSYS");
		// Without fail-on-tcf-errors a missing register only warns, and the name appears
		// lower-cased in the message.
		assertTrue(new TargetConfiguration(noTcbSys).isFileParseSucessful);
		assertEquals("TCF Version 1 data is missing the following: tcbsys", err.toString().trim());

		// The registry is cleared again before the same file is parsed a second time, now with the
		// failing option.
		CmdLineArgs.parseArgs(new String[] { "nocfg", "fail-on-tcf-errors" }, false);
		DeviceConfiguration.reset();
		TargetConfiguration failed = new TargetConfiguration(noTcbSys);
		assertFalse(failed.isFileParseSucessful);
		// The failure goes into parseError and is prefixed with the core number.
		assertEquals("Core 0: TCF Version 1 data is missing the following: tcbsys", failed.parseError.trim());
	}

	/** TCBCONTROLC with TCValid (bit 13) set names the traced TC in bits 5 up: here TC 16 (bit 4 of the field). */
	@Test
	public void tcValidTakesTheTracedTcNumberWithAllItsBits() throws Exception {
		File f = tcf("0x00019300", "0x0", "0x3");
		// 0x2200 sets bit 13 (0x2000) and bit 9 (0x200); bit 9 is bit 4 of a field that starts at
		// bit 5.
		Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "US-ASCII")
				.replace("TCBCONTROLC=0x0\n", "TCBCONTROLC=0x00002200\n").getBytes("US-ASCII"));
		TargetConfiguration tc = new TargetConfiguration(f);
		assertTrue(tc.parseError, tc.isFileParseSucessful);
		assertEquals(16, tc.getDeviceConfiguration(0).tracedVp);
	}
}
