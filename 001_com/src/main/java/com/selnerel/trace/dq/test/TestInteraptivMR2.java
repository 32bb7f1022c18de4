/*
 * Runs the single iA-MR2-data-trace directory under interAptivMR2 through the inherited
 * testDirectory helper, passing only a path.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class TestInteraptivMR2 extends DequerOutput {

	private final static String ROOT_DIR = "interAptivMR2";

	@Test
	public void testDataTrace() throws Exception {
		testDirectory(Paths.get(ROOT_DIR, "iA-MR2-data-trace"));
	}
}
