package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Each test runs one dequer invocation per call; a non-null test name picks the expected output
 * name instead of one derived from the arguments.
 */
public class TestMiscellaneous extends DequerOutput {
  /**
   * Tests DEQER through various errors. Specifically, the test tests deque's behavior when hitting
   * a memory error.
   */
  @Test
  public void testContinueOnMemoryError() throws Exception {
    // Same data directory as testAbortOnMemoryError; only the trailing coe argument and the
    // expected output name differ.
    Path testPath = Paths.get("misc", "coe");
    runTest(testPath, null, "coe", "all dasm coe");
  }

  /**
   * Tests DEQER through various errors. Specifically, the test tests deque's behavior when hitting
   * a memory error.
   */
  @Test
  public void testAbortOnMemoryError() throws Exception {
    Path testPath = Paths.get("misc", "coe");
    runTest(testPath, null, "abort", "all dasm");
  }

  /**
   * Tests the automatic detection of retirement versus non-retirement mode.
   */
  @Test
  public void testAbortModeInfo1() throws Exception {
    // Same trace as testAbortModeInfo2, decoded over frames 0..10 instead of 105..107.
    Path testPath = Paths.get("interaptiv", "interaptiv-pdtrace");
    runTest(testPath, null, "mode1", "fr 0..10 dasm");
  }

  @Test
  public void testAbortModeInfo2() throws Exception {
    Path testPath = Paths.get("interaptiv", "interaptiv-pdtrace");
    runTest(testPath, null, "mode2", "fr 105..107 dasm");
  }

  @Test
  public void testReadHalfWordAtEnd() throws Exception {
    Path testPath = Paths.get("misc", "memunavail");
    runTest(testPath, null, "nomem", "all dasm");
  }

  @Test
  public void testCommandLineConfigFile0() throws Exception {
    Path testPath = Paths.get("misc", "cmdline", "cfgfileonly");
    // Empty arguments name no output mode, so skipTest never skips this run.
    runTest(testPath, null, "default", "");
  }

  /**
   * Tests reading a config file given on the command line that contains comments.
   */
  @Test
  public void testCommandLineConfigFile1() throws Exception {
    Path testPath = Paths.get("misc", "cmdline", "cfgfileonly");
    runTest(testPath, null, "cfg-comments", "-cfg dq-with-comments.cfg");
  }

  @Test
  public void testCheckAsidUsedPdTrace() throws Exception {
    // The same data is run twice, with and without asid, and each run has its own expected output
    // name.
    runTest(Paths.get("misc", "check-asid-used"), null, "asid", "all dasm asid");
    // run again without the asid option
    runTest(Paths.get("misc", "check-asid-used"), null, "no-asid", "all dasm");
  }

  @Test
  public void testCheckAsidUsedIflowTrace() throws Exception {
    runTest(Paths.get("misc", "check-asid-used-iflow"), null, "asid", "all dasm asid");
    // run again without the asid option
    runTest(Paths.get("misc", "check-asid-used-iflow"), null, "no-asid", "all dasm");
  }

  @Test
  public void testCheckJalx() throws Exception {
    // Both runs share the test name jalx but use different data directories.
    runTest(Paths.get("misc", "CheckDqBranch1632_0x1c00_0x4"), null, "jalx", "all dasm");

    runTest(Paths.get("misc", "CheckDqBranch3216_jalx"), null, "jalx", "all dasm");
  }

  @Test
  public void testMRange() throws Exception {
    // The arguments name no output mode word, so no test-* property can skip this run.
    runTest(Paths.get("misc", "mrange"), null, "mrange", "mrange all");
  }
}
