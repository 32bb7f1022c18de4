/*
 * Runs three case directories under TEST_DIR through testDirectory; since addArgs holds no mode
 * word, each directory gets one run per output mode whose property is enabled.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class TestPmcCases extends DequerOutput {
  private static final String TEST_DIR = "pmc";

  private String addArgs = "-allmem all";

  @Test
  public void testPmcCase29135() throws Exception {
    testDirectory(Paths.get(TEST_DIR, "case29135"), addArgs);
  }

  @Test
  public void testPmcCase29134() throws Exception {
    testDirectory(Paths.get(TEST_DIR, "case29134"), addArgs);
  }

  @Test
  public void testPmcCase29109() throws Exception {
    testDirectory(Paths.get(TEST_DIR, "case29109"), addArgs);
  }
}
