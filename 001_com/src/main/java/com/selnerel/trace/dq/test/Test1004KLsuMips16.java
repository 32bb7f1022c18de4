package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class Test1004KLsuMips16 extends DequerOutputSubdirs {

	/**
	 * JUnit passes each Object[] from data() to this constructor in order, so the signature must
	 * stay Path, String, String.
	 */
	public Test1004KLsuMips16(Path dir, String subDirTrace, String args) {
		super(dir, subDirTrace, args);
	}

	// Define each directory of a test run as distinct combination of input
	// parameters. TestRunner will run each of them separately.
	@Parameterized.Parameters(name = "{index}: {0}")
	public static Iterable<Object[]> data() {
		// The name pattern shows only index and directory, so runs that share a directory are told
		// apart by index alone.
		return makeTestParameterList(Paths.get("1004KcMR3", "tcl-tests", "lsu", "mips16"), "all", 8);
	}
}
