/*
 * Runs single output checks against named test data directories, each with fixed arguments, an
 * explicit test name and a null rtd name. Every call uses the four-argument runTest, so a
 * DequerTestException fails the test at once. In methods with several calls, the later calls then
 * do not run.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Paths;

import org.junit.Test;

public class TestMiscellaneous extends DequerOutput {

  @Test
  public void testContinueOnMemoryError() throws Exception {

    // The args end in coe after dasm, and skipTest still matches the dasm keyword, so this run is
    // skipped when test-dasm is not yes.
    runTest(Paths.get("misc", "coe"), null, "coe", "all dasm coe");
  }

  @Test
  public void testAbortOnMemoryError() throws Exception {

    // Same directory as the coe test without the coe keyword, recorded under the name abort.
    runTest(Paths.get("misc", "coe"), null, "abort", "all dasm");
  }

  @Test
  public void testAbortModeInfo1() throws Exception {

    runTest(Paths.get("interaptiv", "interaptiv-pdtrace"), null, "mode1", "fr 0..10 dasm");
  }

  @Test
  public void testAbortModeInfo2() throws Exception {

    runTest(Paths.get("interaptiv", "interaptiv-pdtrace"), null, "mode2", "fr 105..107 dasm");
  }

  @Test
  public void testReadHalfWordAtEnd() throws Exception {

    runTest(Paths.get("misc", "memunavail"), null, "nomem", "all dasm");
  }

  @Test
  public void testCommandLineConfigFile0() throws Exception {

    // Empty args match no format keyword, so the test-* properties never skip this run.
    runTest(Paths.get("misc", "cmdline", "cfgfileonly"), null, "default", "");
  }

  @Test
  public void testCommandLineConfigFile1() throws Exception {

    runTest(Paths.get("misc", "cmdline", "cfgfileonly"), null,
            "cfg-comments", "-cfg dq-with-comments.cfg");
  }

  @Test
  public void testCheckAsidUsedPdTrace() throws Exception {

    // Both runs read the same directory; only the asid keyword and the test name differ.
    runTest(Paths.get("misc", "check-asid-used"), null, "asid", "all dasm asid");
    runTest(Paths.get("misc", "check-asid-used"), null, "no-asid", "all dasm");
  }

  @Test
  public void testCheckAsidUsedIflowTrace() throws Exception {

    runTest(Paths.get("misc", "check-asid-used-iflow"), null, "asid", "all dasm asid");
    runTest(Paths.get("misc", "check-asid-used-iflow"), null, "no-asid", "all dasm");
  }

  @Test
  public void testCheckJalx() throws Exception {

    runTest(Paths.get("misc", "CheckDqBranch1632_0x1c00_0x4"), null, "jalx", "all dasm");
    runTest(Paths.get("misc", "CheckDqBranch3216_jalx"), null, "jalx", "all dasm");
  }

  @Test
  public void testMRange() throws Exception {

    // No dasm, mdi, tm or raw keyword appears, so no property can skip this run.
    runTest(Paths.get("misc", "mrange"), null, "mrange", "mrange all");
  }

  @Test
  public void testCheckPCVDelta() throws Exception {

    runTest(Paths.get("misc", "perfcnt-delta"), null, "pcvd1", "all dasm");
    runTest(Paths.get("misc", "perfcntfcr-delta"), null, "pcvd2", "all dasm");
  }

  @Test
  public void testSection3() throws Exception {

    // Here dasm comes first with no whitespace before it, so the skipTest pattern misses it and
    // this run happens even with test-dasm set to no.
    runTest(Paths.get("misc", "section3"), null, "sect3", "dasm all");
  }

  @Test
  public void testSrcCoreInfo() throws Exception {

    runTest(Paths.get("misc", "multi-core-srcval"), null, "multi-core-srcval1", "dasm fr 167..169");
    runTest(Paths.get("misc", "multi-core-srcval"), null, "multi-core-srcval2", "dasm fr 167..169 src 5");
    runTest(Paths.get("misc", "multi-core-srcval"), null, "multi-core-srcval3", "dasm fr 167..169 src 6");
    runTest(Paths.get("misc", "multi-core-srcval"), null, "multi-core-srcval4", "dasm fr 167..169 core 0");
    runTest(Paths.get("misc", "multi-core-srcval"), null, "multi-core-srcval5", "dasm fr 167..169 core 1");
  }

}
