/*
 * Loads the test ELF into DaScript, the memory manager and the binary utilities, then asks
 * SymbolInfoManager and SourceInfoManager about trace records built by hand. These are shared
 * singletons, so tearDown clears the caches and memory sources to keep this ELF from reaching
 * other tests.
 */
package com.selnerel.trace.dq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.selnerel.elf.core.Common;
import com.selnerel.trace.dq.da.DaScript;
import com.selnerel.trace.dq.util.binutil.BinaryUtilitiesManager;
import com.selnerel.trace.dq.util.mem.MemoryManager;
import com.selnerel.trace.dq.util.mem.MemorySourceElfFile;

import java.io.File;
import java.math.BigInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Symbols ("ld:<symbol>") and source lines ("scope:") of trace records over
 * src/test/resources/binutil/sym.elf: main at 0x80001000..0x80001024, counter at 0x80002000..0x80002004.
 */
public class SymbolSourceInfoManagerTest {

	private final DeviceConfiguration device = new DeviceConfiguration(true);

	@Before
	public void setUp() throws Exception {
		CmdLineArgs.parseArgs(new String[] { "dasm", "sym" }, true);
		String path = new File(getClass().getResource("/binutil/sym.elf").toURI()).getPath();
		DaScript.getInstance().loadProgram(path);
		MemoryManager.getInstance().createTarget(path, new MemorySourceElfFile(path));
		BinaryUtilitiesManager.getInstance().setBinUtilPath(Common.CONFIG_AR_RELEASE2, BinaryUtilitiesManager.DASM_DA);
		// Addresses are compared in 32 bits, the width of the symbols' 0x8000xxxx addresses.
		device.virtualAddressMask = 0xffffffffL;
	}

	@After
	public void tearDown() {
		BinaryUtilitiesManager.getInstance().clearAllCaches();
		MemoryManager.getInstance().deleteAllMemorySources();
	}

	/** A record of the given type (1 pc, 3 load) at an address. */
	private TraceRecord record(int type, long address) {
		return new TraceRecord(device, null, type, 0, new TraceRecordFlags(), address, BigInteger.ONE);
	}

	@Test
	public void loadNamesTheSymbolHoldingItsAddress() {
		BigInteger pc = BigInteger.valueOf(0x8000100cL);
		// The pc lies in main, but a load is named by its own address: 0x80002002 is inside
		// counter.
		assertEquals("counter", SymbolInfoManager.getSymbolInfo(pc, record(3, 0x80002002L)).getName());
		assertEquals("main", SymbolInfoManager.getSymbolInfo(pc, record(3, 0x80001010L)).getName());
		// 0x80002008 is past counter's end, so the shared NO_SYMBOL_INFO instance comes back, not
		// a new empty one.
		assertSame(SymbolInfoManager.NO_SYMBOL_INFO, SymbolInfoManager.getSymbolInfo(pc, record(3, 0x80002008L)));
		// A pc record (type 1) gets no symbol, even at an address inside main.
		assertSame(SymbolInfoManager.NO_SYMBOL_INFO, SymbolInfoManager.getSymbolInfo(pc, record(1, 0x80001010L)));
	}

	@Test
	public void pcRecordGetsItsSourceLineAndALoadNone() {
		assertEquals(12, SourceInfoManager.getSourceInfo(record(1, 0x80001008L)).lineNumber);
		// The same address in a load record gets no source line.
		assertSame(SourceInfoManager.NO_SOURCE_INFO, SourceInfoManager.getSourceInfo(record(3, 0x80001008L)));
	}
}
