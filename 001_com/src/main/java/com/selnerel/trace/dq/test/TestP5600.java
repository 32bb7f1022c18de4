/*
 * Runs each P5600 data directory through testDirectory with the same added arguments, so every
 * directory gets one run per enabled output mode, named raw, tm, mdi or dasm.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class TestP5600 extends DequerOutput {
  private static final String TEST_DIR = "P5600";

  /**
   * Holds no mode word, so testDirectory keeps it whole and appends raw, tm, mdi and dasm in turn,
   * giving four runs per directory when all four properties are yes.
   */
  private String addArgs = "-allmem all";

  @Test
  public void testSA() throws Exception {
    testDirectory(Paths.get(TEST_DIR, "SA"), addArgs);
  }

  @Test
  public void testSD() throws Exception {
    testDirectory(Paths.get(TEST_DIR, "SD"), addArgs);
  }

  @Test
  public void testRomcode() throws Exception {
    testDirectory(Paths.get(TEST_DIR, "romcode"), addArgs);
  }

  @Test
  public void testMisAligned() throws Exception {
    testDirectory(Paths.get(TEST_DIR, "misaligned-data"), addArgs);
  }

  @Test
  public void testOverflow() throws Exception {
    testDirectory(Paths.get(TEST_DIR, "overflow-test"), addArgs);
  }

  @Test
  public void testFpuBondingLoad() throws Exception {
    testDirectory(Paths.get(TEST_DIR, "bonding", "fpu-bonding-load-data"), addArgs);
  }

  @Test
  public void testFpuBondingStore() throws Exception {
    testDirectory(Paths.get(TEST_DIR, "bonding", "fpu-bonding-store-data"), addArgs);
  }
}
