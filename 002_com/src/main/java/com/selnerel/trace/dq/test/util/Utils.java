package com.selnerel.trace.dq.test.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Helpers of the regression harness: where the test data tree is, and a file for a run's output.
 * The data root is the system property DQ_TEST_DATA, else the environment variable DQ_TEST_DATA,
 * else src/test/resources/dqdata under the working directory.
 */
public class Utils {

	public static Path getTestDataRoot() {
		String root = System.getProperty("DQ_TEST_DATA");
		if (root == null) {
			root = System.getenv("DQ_TEST_DATA");
		}
		if (root == null) {
			root = Paths.get("src", "test", "resources", "dqdata").toString();
		}
		return Paths.get(root).toAbsolutePath().normalize();
	}

	public static File createOutputFile() throws IOException {
		File f = File.createTempFile("dqtest", ".txt");
		f.deleteOnExit();
		return f;
	}
}
