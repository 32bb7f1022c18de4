package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class TestM5150DqTestBe extends DequerOutputSubdirs {

	public TestM5150DqTestBe(Path dir, String subDirTrace, String args) {
		super(dir, subDirTrace, args);
	}

	// Define each directory of a test run as distinct combination of input
	// parameters. TestRunner will run each of them separately.
	@Parameterized.Parameters(name = "{index}: {0}(''{1}'')")
	public static Iterable<Object[]> data() {
		// Runs the dq-test-be directory; TestM5150DqTestLe runs the sibling dq-test directory with
		// identical arguments.
		return makeTestParameterList(Paths.get("M5150", "dq-test-be"), "all", 15);
	}
}
