/*
 * Exercises 34k trace directories as separate JUnit tests. The lsu directories under
 * tcl-tests/mips32 go through the inherited testDirectory with only a path. The perf-counter and
 * data-order directories go through runTest with a null second argument, the label "dasm" and the
 * argument string "-all dasm". Every path starts from ROOT_DIR followed by fixed names, so moving
 * the data tree means editing ROOT_DIR and these literals together.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class Test34K extends DequerOutput {

	/**
	 * Top segment of every path in this class; it is lowercase, so on a case-sensitive file system
	 * it must match the directory name exactly.
	 */
	private final static String ROOT_DIR = "34k";

	/**
	 * The sixteen CheckDqLoadStore tests differ only in the directory suffix, which is pc followed
	 * by some of la, sa, ld and sd, always in that order.
	 */
	@Test
	public void testCheckDqLoadStorePc() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pc"));
	}

	@Test
	public void testCheckDqLoadStorePcLa() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pcla"));
	}

	@Test
	public void testCheckDqLoadStorePcLaLd() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pclald"));
	}

	@Test
	public void testCheckDqLoadStorePcLaLdSd() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pclaldsd"));
	}

	@Test
	public void testCheckDqLoadStorePcLaSa() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pclasa"));
	}

	@Test
	public void testCheckDqLoadStorePcLaSaLd() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pclasald"));
	}

	@Test
	public void testCheckDqLoadStorePcLaSaLdSd() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pclasaldsd"));
	}

	@Test
	public void testCheckDqLoadStorePcLaSaSd() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pclasasd"));
	}

	@Test
	public void testCheckDqLoadStorePcLaSd() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pclasd"));
	}

	@Test
	public void testCheckDqLoadStorePcLd() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pcld"));
	}

	@Test
	public void testCheckDqLoadStorePcLdSa() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pcldsd"));
	}

	@Test
	public void testCheckDqLoadStorePcSa() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pcsa"));
	}

	@Test
	public void testCheckDqLoadStorePcSaLd() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pcsald"));
	}

	@Test
	public void testCheckDqLoadStorePcSaLdSd() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pcsaldsd"));
	}

	@Test
	public void testCheckDqLoadStorePcSaSd() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pcsasd"));
	}

	@Test
	public void testCheckDqLoadStorePcSd() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "tcl-tests", "mips32", "lsu",
				"CheckDqLoadStore_pcsd"));
	}

	/**
	 * Unlike the lsu tests, these three pass their arguments to runTest explicitly, so the "-all
	 * dasm" string is repeated in each call and must be changed in each.
	 */
	@Test
	public void testPerfCntPm0115() throws Exception {
		runTest(Paths.get(ROOT_DIR, "tcl-tests", "perf-counter", "pm-0-1-15"),
				null, "dasm", "-all dasm");
	}

	@Test
	public void testPerfCntPm0Pm1() throws Exception {
		runTest(Paths.get(ROOT_DIR, "tcl-tests", "perf-counter", "pm0-pm1"),
				null, "dasm", "-all dasm");
	}

	/**
	 * data-order has no further subdirectory, unlike the two perf-counter tests.
	 */
	@Test
	public void testDataOrder1() throws Exception {
		runTest(Paths.get(ROOT_DIR, "tcl-tests", "data-order"),
				null, "dasm", "-all dasm");
	}
}
