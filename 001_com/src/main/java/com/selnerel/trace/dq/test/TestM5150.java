/*
 * Runs M5150 trace directories through testDirectory as separate JUnit tests. The first seven
 * share addArgs, while the last four pass their own argument string and a third value of 15.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class TestM5150 extends DequerOutput {

	private static final String TEST_DIR = "M5150";

	private String addArgs = "-allmem all";

	@Test
	public void testM5150PcTrace() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "pc-trace"), addArgs);
	}

	@Test
	public void testM5150DataTrigger() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "data-trigger"), addArgs);
	}

	@Test
	public void testM5150ExecTriggerRaw() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "exec-trigger"), addArgs);
	}

	@Test
	public void testM5150FcrRaw() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "fcr"), addArgs);
	}

	@Test
	public void testM5150DebugMode() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "debug-mode"), addArgs);
	}

	@Test
	public void testM5150DebugModeMore() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "debug-mode-more"), addArgs);
	}

	@Test
	public void testM5150DebugModeMoreKseg3() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "debug-mode-more-kseg3"), addArgs);
	}

	/**
	 * Both m5150 tests limit the run with -fr 0..1000 instead of all, and keep -allmem.
	 */
	@Test
	public void testM5150Efdt() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "m5150-efdt"), "-allmem -fr 0..1000", 15);
	}

	@Test
	public void testM5150Fcr() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "m5150-fcr"), "-allmem -fr 0..1000", 15);
	}

	/**
	 * The reset test passes plain "all" with no -allmem, unlike the other tests here.
	 */
	@Test
	public void testM5150Reset() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "reset"), "all", 15);
	}

	/**
	 * This is the narrowest fr range in this class, 0..20 against 0..1000 above.
	 */
	@Test
	public void testM5150BranchToSelf() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "branch-to-self"), "fr 0..20", 15);
	}

}
