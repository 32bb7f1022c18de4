/*
 * Runs trace directories under viking-dq-tests through the inherited testDirectory helper, one
 * JUnit test per directory, each with the argument string "all". The class holds no state, so the
 * tests can run in any order. The directory names are the only link between a test and its data.
 * all-branch alone nests a further level, split into micromips and mips32r6.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class TestM6200 extends DequerOutput {

	@Test
	public void testBmData() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "bm-data"), "all");
	}

	@Test
	public void testAllBranchMicromips() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "all-branch", "micromips"), "all");
	}

	@Test
	public void testAllBranchMips32() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "all-branch", "mips32r6"), "all");
	}

	@Test
	public void testBmInst() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "bm-inst"), "all");
	}

	@Test
	public void testBootTrace() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "boot-trace"), "all");
	}

	@Test
	public void testDeltaFdtDefault() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "delta-fdt-default"), "all");
	}

	/**
	 * The delta-fdt tests cover the default, divide4, divide16 and divide64 directories, each a
	 * separate folder run with the same arguments.
	 */
	@Test
	public void testDeltaFdtDivide16() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "delta-fdt-divide16"), "all");
	}

	@Test
	public void testDeltaFdtDivide4() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "delta-fdt-divide4"), "all");
	}

	@Test
	public void testDeltaFdtDivide64() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "delta-fdt-divide64"), "all");
	}

	@Test
	public void testEfdtData() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "efdt-data"), "all");
	}

	@Test
	public void testFcr() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "fcr"), "all");
	}

	@Test
	public void testFdt() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "fdt"), "all");
	}

	@Test
	public void testDdtData() throws Exception {
		// This test reads fdt-data, the folder beside fdt and efdt-data.
		testDirectory(Paths.get("viking-dq-tests", "fdt-data"), "all");
	}

	@Test
	public void testLongTrace() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "long-trace"), "all");
	}

	@Test
	public void testMipsdemo() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "mipsdemo"), "all");
	}

	/**
	 * The three utm tests cover the dual, no and yes directories with identical arguments.
	 */
	@Test
	public void testUtmDual() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "utm-dual"), "all");
	}

	@Test
	public void testUtmNo() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "utm-no"), "all");
	}

	@Test
	public void testUtmYes() throws Exception {
		testDirectory(Paths.get("viking-dq-tests", "utm-yes"), "all");
	}

}
