/*
 * Runs four 24Kc trace directories through the inherited testDirectory helper, each as its own
 * JUnit test, with the same extra argument string for all of them.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class Test24Kc extends DequerOutput {

	private static final String TEST_DIR = "24Kc";

	/**
	 * Every test here uses this one value; the debug-mode-0xFF20 directory gets exactly the same
	 * arguments as the others.
	 */
	private String addArgs = "-allmem all";

	@Test
	public void test24KcNoDebugMode() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "no-debug-mode"), addArgs);
	}

	@Test
	public void test24KcDebugMode() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "debug-mode"), addArgs);
	}

	@Test
	public void test24KcDebugModeMore() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "debug-mode-0xFF20"), addArgs);
	}

	@Test
	public void test24KcStoreData() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "store-data"), addArgs);
	}

}
