package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class TestErrorConditions extends DequerOutputSubdirs {

	/**
	 * JUnit passes each Object[] from data() here in order: Path, then the two strings.
	 */
	public TestErrorConditions(Path dir, String subDirTrace, String args) {
		super(dir, subDirTrace, args);
	}

	// Define each directory of a test run as distinct combination of input
	// parameters. TestRunner will run each of them separately.
	@Parameterized.Parameters(name = "{index}: {0}(''{1}'')")
	public static Iterable<Object[]> data() {
		// Same setup as the other subdirectory suites; only the "errors" root and the final
		// argument of 8 are specific here.
		return makeTestParameterList(Paths.get("errors"), "all", 8);
	}

}
