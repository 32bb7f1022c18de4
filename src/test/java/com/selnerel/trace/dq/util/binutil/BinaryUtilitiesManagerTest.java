/*
 * Tests that the shared binary-utilities manager disassembles the words of sym.elf and maps its
 * addresses to source lines. setUp registers one ELF source under its file path with both the
 * memory manager and this manager. tearDown empties both singletons, so no test sees another's
 * caches or sources. Each test first picks a disassembler with setBinUtilPath, which returns false
 * and sets getErrorMessage on refusal. Then it calls getDasmFromAddress, whose text begins with
 * the opcode and the mnemonic as whitespace-separated fields.
 */
package com.selnerel.trace.dq.util.binutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnerel.elf.core.Common;
import com.selnerel.elf.core.SourceInfo;
import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.SourceInfoManager;
import com.selnerel.trace.dq.util.mem.MemoryManager;
import com.selnerel.trace.dq.util.mem.MemorySourceElfFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Disassembly and source lines of src/test/resources/binutil/sym.elf (main at 0x80001000..0x80001024,
 * built from sym.s) through the DAtiny library (stand-in) and the GNU binary utilities.
 * Needs the DAtinyscript stand-in (LORRAVIA_NATIVE_LIBRARY) and binutils-mips-linux-gnu.
 */
public class BinaryUtilitiesManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Singleton shared by every test; its caches are cleared in tearDown.
	 */
	private final BinaryUtilitiesManager binutils = BinaryUtilitiesManager.getInstance();
	/**
	 * JUnit builds a new instance for each test method, so the dasmModeMips16 change in
	 * instructionSetWithoutDecoderThrows reaches no other test.
	 */
	private final DeviceConfiguration device = new DeviceConfiguration(true);
	private MemorySourceElfFile elf;

	@Before
	public void setUp() throws Exception {
		// Each test starts from the dasm option alone; tests that need memory= or binutil parse
		// their own argument list.
		CmdLineArgs.parseArgs(new String[] { "dasm" }, true);
		// Going through toURI turns the resource URL into a plain file path even when the path
		// holds escaped characters.
		String path = new File(getClass().getResource("/binutil/sym.elf").toURI()).getPath();
		elf = new MemorySourceElfFile(path);
		MemoryManager.getInstance().createTarget(path, elf);
		binutils.createTarget(elf);
	}

	@After
	public void tearDown() {
		binutils.clearAllCaches();
		MemoryManager.getInstance().deleteAllMemorySources();
	}

	/** Opcode and mnemonic of each instruction of main. */
	private List<String> disassembleMain(int disassembler) throws Exception {
		assertTrue(binutils.getErrorMessage(), binutils.setBinUtilPath(Common.CONFIG_AR_RELEASE2, disassembler));
		List<String> result = new ArrayList<String>();
		// Nine words from 0x80001000 to 0x80001020; list index i holds address 0x80001000 + 4*i.
		for (long address = 0x80001000L; address < 0x80001024L; address += 4) {
			// After trim and split on whitespace, fields[0] is the opcode and fields[1] the
			// mnemonic.
			String[] fields = binutils.getDasmFromAddress(device, address, Common.CPU_MODE_MIPS32, 0).trim().split("\\s+");
			result.add(fields[0] + " " + fields[1]);
		}
		return result;
	}

	@Test
	public void daTinyAndObjdumpReadTheSameWordsAsTheSameInstructions() throws Exception {
		List<String> da = disassembleMain(BinaryUtilitiesManager.DASM_DA);
		// Both disassemblers must give the same opcode and mnemonic for every one of the nine
		// words.
		assertEquals(disassembleMain(BinaryUtilitiesManager.DASM_GNU), da);
		// Index 2 is 0x80001008 and index 7 is 0x8000101C.
		assertEquals("0x3C028000 lui", da.get(2));
		assertEquals("0x03E00008 jr", da.get(7));
	}

	@Test
	public void mnemonicOfFourHexLettersIsNotTakenForAnOpcodeHalf() throws Exception {
		// cfc1 v0,$31, given as a memory= word
		CmdLineArgs.parseArgs(new String[] { "dasm", "memory=0x90000000:0x4442f800" }, true);
		// cfc1 is spelled only with hex digits, so the expected line checks that it stays in the
		// mnemonic field and is not read as part of the opcode.
		assertTrue(binutils.setBinUtilPath(Common.CONFIG_AR_RELEASE2, BinaryUtilitiesManager.DASM_GNU));
		String[] fields = binutils.getDasmFromAddress(device, 0x90000000L, Common.CPU_MODE_MIPS32, 0).trim().split("\\s+");
		assertEquals("0x4442F800 cfc1", fields[0] + " " + fields[1]);
	}

	@Test
	public void addressOutsideEveryMemorySourceIsAMemoryReadFailure() throws Exception {
		assertTrue(binutils.setBinUtilPath(Common.CONFIG_AR_RELEASE2, BinaryUtilitiesManager.DASM_DA));
		// No memory= word is given here and 0x90000000 lies outside sym.elf, so the call returns
		// this text instead of throwing.
		assertEquals("memory read failure", binutils.getDasmFromAddress(device, 0x90000000L, Common.CPU_MODE_MIPS32, 0));
	}

	@Test
	public void instructionSetWithoutDecoderThrows() throws Exception {
		// With the mips16 mode set, DAtiny refuses MIPS16 and objdump refuses nanoMIPS; each
		// throws BinUtilException naming the instruction set.
		device.dasmModeMips16 = "mips16";
		assertTrue(binutils.setBinUtilPath(Common.CONFIG_AR_RELEASE2, BinaryUtilitiesManager.DASM_DA));
		try {
			binutils.getDasmFromAddress(device, 0x80001000L, Common.CPU_MODE_MIPS16, 0);
			fail("mips16 disassembled by the DAtiny stand-in");
		} catch (BinUtilException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("mips16"));
		}
		assertTrue(binutils.setBinUtilPath(Common.CONFIG_AR_RELEASE2, BinaryUtilitiesManager.DASM_GNU));
		try {
			binutils.getDasmFromAddress(device, 0x80001000L, Common.CPU_MODE_NANOMIPS, 0);
			fail("nanoMIPS disassembled by objdump");
		} catch (BinUtilException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nanomips"));
		}
	}

	@Test
	public void unknownDisassemblerIsRefused() {
		// 7 is not one of the DASM_ choices, so the path is refused and the message names the
		// number.
		assertFalse(binutils.setBinUtilPath(Common.CONFIG_AR_RELEASE2, 7));
		assertTrue(binutils.getErrorMessage(), binutils.getErrorMessage().startsWith("Unknown disassembler choice 7"));
	}

	@Test
	public void gnuToolsMissingFromTheBinutilDirectoryAreRefused() throws Exception {
		CmdLineArgs.parseArgs(new String[] { "dasm", "binutil", tmp.getRoot().getPath() }, true);
		// The empty temporary folder is given as the binutil directory, so objdump cannot be found
		// there.
		assertFalse(binutils.setBinUtilPath(Common.CONFIG_AR_RELEASE2, BinaryUtilitiesManager.DASM_GNU));
		assertTrue(binutils.getErrorMessage(), binutils.getErrorMessage().startsWith("GNU objdump not found in binutil " + tmp.getRoot().getPath()));
	}

	@Test
	public void sourceLineOfAnAddress() {
		assertTrue(binutils.setBinUtilPath(Common.CONFIG_AR_RELEASE2, BinaryUtilitiesManager.DASM_DA));
		SourceInfo line = binutils.getSourceLineInfoFromAddress(elf, 0x80001008L);
		assertEquals("main", line.functionName);
		assertEquals("sym.s", line.fileName.getFileName().toString());
		assertEquals(12, line.lineNumber);
		// An address outside main gets the shared NO_SOURCE_INFO object itself, checked by
		// identity.
		assertSame(SourceInfoManager.NO_SOURCE_INFO, binutils.getSourceLineInfoFromAddress(elf, 0x80002008L));
	}
}
