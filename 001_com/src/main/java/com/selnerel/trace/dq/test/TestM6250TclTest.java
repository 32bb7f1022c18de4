package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class TestM6250TclTest extends DequerOutputSubdirs {

	public TestM6250TclTest(Path dir, String subDirTrace, String args) {
		super(dir, subDirTrace, args);
	}

	// Define each directory of a test run as distinct combination of input
	// parameters. TestRunner will run each of them separately.
	@Parameterized.Parameters(name = "{index}: {0}(''{1}'')")
	public static Iterable<Object[]> data() {
		// Uses the same "all" and 15 arguments as the M5150 and viking dq-test suites; only the
		// M6250/tcl-test root differs.
		return makeTestParameterList(Paths.get("M6250", "tcl-test"), "all", 15);
	}
}
