package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class TestIInterAptiveMr2Auto extends DequerOutputSubdirs {

	public TestIInterAptiveMr2Auto(Path dir, String subDirTrace, String args) {
		super(dir, subDirTrace, args);
	}

	// Define each directory of a test run as distinct combination of input
	// parameters. TestRunner will run each of them separately.
	@Parameterized.Parameters(name = "{index}: {0}(''{1}'')")
	public static Iterable<Object[]> data() {
		// Only the auto-test subtree is parameterized; the iA-MR2-data-trace directory is run by
		// TestInteraptivMR2 instead.
		return makeTestParameterList(Paths.get("interAptivMR2", "auto-test"), "all", 10);
	}
}
