/*
 * Runs interaptiv trace directories as JUnit tests, some through runTest with an explicit label
 * and argument string, others through testDirectory with only a path.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class TestInteraptiv extends DequerOutput {

	private final static String ROOT_DIR = "interaptiv";

	/**
	 * On the interaptiv-pdtrace test, use various decoder modes (tm, dasm and
	 * dasm with coherence) to dequeue frames 0..200.
	 */
	@Test
	public void testInteraptivPdtraceTm() throws Exception {
		runTest(Paths.get(ROOT_DIR, "interaptiv-pdtrace"), null, "tm",
				"-fr 0..200 tm");
	}

	@Test
	public void testInteraptivPdtraceDasm() throws Exception {
		runTest(Paths.get(ROOT_DIR, "interaptiv-pdtrace"), null, "dasm",
				"-fr 0..200 dasm -coe");
	}

	@Test
	public void testInteraptivPdtraceDasmMissingMem() throws Exception {
		// The label is "dasm2" so this run stays apart from the "dasm" run on the same
		// interaptiv-pdtrace directory; its argument string names missing-mem.mem.
		runTest(Paths.get(ROOT_DIR, "interaptiv-pdtrace"), null, "dasm2",
				"dasm -fr 0..200 coe missing-mem.mem");
	}
	
	@Test
	public void test1() throws Exception {
		// The three runs share one directory and go in the order info, tm, dasm; an exception from
		// an earlier call stops the later ones.
		runTest(Paths.get(ROOT_DIR, "test1"), null, "info","all info buff");
		runTest(Paths.get(ROOT_DIR, "test1"), null, "tm", "all tm");
		runTest(Paths.get(ROOT_DIR, "test1"), null, "dasm","all dasm");
	}

	@Test
	public void testDataOrder() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "dataorder"));
	}

	@Test
	public void test2() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "test2"));
	}

	@Test
	public void test3() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "test3"));
	}

	@Test
	public void testDataOrderNoCacheCache() throws Exception {
		// Both subdirectories under data-order-2 run in one test, so a failure in the not-cached
		// case hides the cached result.
		testDirectory(Paths.get(ROOT_DIR, "data-order-2", "data-order-0-not-cached"));
		testDirectory(Paths.get(ROOT_DIR, "data-order-2", "data-order-1-cached"));
	}
}
