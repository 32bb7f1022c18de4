package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class TestProaptiv extends DequerOutput {
  private static final String ROOT_DIR = "proaptiv";

  /**
   * Test utilization of LSM buffer
   */
  @Test
  public void testProaptivLsm() throws Exception {
    // Uses flags ALL, so this runs "all raw", "all tm", "all mdi" and "all dasm".
    testDirectory(Paths.get(ROOT_DIR, "lsm"));
  }

  /**
   * Test the proaptiv exception data set
   */
  @Test
  public void testException() throws Exception {
    testDirectory(Paths.get(ROOT_DIR, "except-fail"));
  }
}
