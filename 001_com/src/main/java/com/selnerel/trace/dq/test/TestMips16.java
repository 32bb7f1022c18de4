/*
 * Runs the st8st16 and mips16-save directories under mips16 through testDirectory as separate
 * tests, both passing addArgs, which holds "-allmem all".
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class TestMips16 extends DequerOutput {

	private static final String TEST_DIR = "mips16";

	private String addArgs = "-allmem all";

	@Test
	public void testSt8St16() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "st8st16"), addArgs);
	}

	@Test
	public void testSaveRestore() throws Exception {
		testDirectory(Paths.get(TEST_DIR, "mips16-save"), addArgs);
	}

}
