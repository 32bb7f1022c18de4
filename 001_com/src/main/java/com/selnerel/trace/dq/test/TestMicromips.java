/*
 * Runs two micromips trace directories through testDirectory as separate JUnit tests, both with
 * the shared argument string "-allmem all" held in addArgs.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class TestMicromips extends DequerOutput {

	private static final String TEST_DIR = "micromips";

	private String addArgs = "-allmem all";

	@Test
	public void testMicromipsOnly() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "micromips-only"), addArgs);
	}

	@Test
	public void testPcTraceMipsDemo() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "pc-trace-mipsdemo"), addArgs);
	}

}
