/*
 * Runs two M14Kc debug-mode trace directories through testDirectory, each as a separate JUnit
 * test, with the shared argument string "-allmem all".
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class TestM14Kc extends DequerOutput {

	private static final String TEST_DIR = "M14Kc";

	private String addArgs = "-allmem all";

	@Test
	public void testM14KDebugMode() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "debug-mode"), addArgs);
	}

	@Test
	public void testM14KDebugModeMore() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "debug-mode-more"), addArgs);
	}

}
