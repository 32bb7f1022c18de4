package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class TestM5150DqTestLe extends DequerOutputSubdirs {

	public TestM5150DqTestLe(Path dir, String subDirTrace, String args) {
		super(dir, subDirTrace, args);
	}

	// Define each directory of a test run as distinct combination of input
	// parameters. TestRunner will run each of them separately.
	@Parameterized.Parameters(name = "{index}: {0}(''{1}'')")
	public static Iterable<Object[]> data() {
		// Points at plain "dq-test"; the dq-test-be sibling has its own class with identical
		// arguments.
		return makeTestParameterList(Paths.get("M5150", "dq-test"), "all", 15);
	}
}
