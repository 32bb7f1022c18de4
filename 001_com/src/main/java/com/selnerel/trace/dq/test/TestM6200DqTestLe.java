package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class TestM6200DqTestLe extends DequerOutputSubdirs {

	public TestM6200DqTestLe(Path dir, String subDirTrace, String args) {
		super(dir, subDirTrace, args);
	}

	// Define each directory of a test run as distinct combination of input
	// parameters. TestRunner will run each of them separately.
	@Parameterized.Parameters(name = "{index}: {0}(''{1}'')")
	public static Iterable<Object[]> data() {
		// Parameterizes the dq-test subtree of viking-dq-tests, which TestM6200 does not list
		// among its fixed directories.
		return makeTestParameterList(Paths.get("viking-dq-tests", "dq-test"), "all", 15);
	}
}
