package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class Test74KDataSets extends DequerOutputSubdirs {

	public Test74KDataSets(Path dir, String subDirTrace, String args) {
		super(dir, subDirTrace, args);
	}

	// Define each directory of a test run as distinct combination of input
	// parameters. TestRunner will run each of them separately.
	@Parameterized.Parameters(name = "{index}: {0}(''{1}'')")
	public static Iterable<Object[]> data() {
		// In the name pattern, '' is MessageFormat's escaped quote, so run 2 on directory d with
		// subdirectory s is shown as 2: d('s').
		return makeTestParameterList(Paths.get("74k"), "all", 15);
	}
}
