package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class TestI6500 extends DequerOutputSubdirs {

	public TestI6500(Path dir, String subDirTrace, String args) {
		super(dir, subDirTrace, args);
	}

	// Define each directory of a test run as distinct combination of input
	// parameters. TestRunner will run each of them separately.
	@Parameterized.Parameters(name = "{index}: {0}(''{1}'')")
	public static Iterable<Object[]> data() {
		// The final argument here is 10, not the 15 that most subdirectory suites pass.
		return makeTestParameterList(Paths.get("I6500"), "all", 10);
	}
}
