/*
 * Checks output for the system-trace and system-trace-14 data directories across fr ranges, src
 * selections and stf field lists. Directory names are passed as strings to the String overload of
 * runTest.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import org.junit.Test;

public class TestSystemTrace extends DequerOutput {

  @Test
  public void testSystemTrace1() throws Exception {

    // None of these argument strings contains dasm, mdi, tm or raw as a whitespace-separated word
    // (systrace does not count), so the test-* properties never skip them.
    runTest("system-trace", null, "system1", "-fr 0..1000 system1");
  }

  @Test
  public void testSystemTrace2() throws Exception {

    runTest("system-trace", null, "system2", "-fr 0..1000 system2");
  }

  @Test
  public void testSystemTrace3() throws Exception {

    // A test name is given, so no name is derived and the leading dash reaches DequerTest.doTest
    // unchanged in args.
    runTest("system-trace", null, "src.system1", "-fr 0..1000 -src system1");
  }

  @Test
  public void testSystemTrace4() throws Exception {

    runTest("system-trace", null, "src.12", "-fr 0..1000 -src 12");
  }

  @Test
  public void testSystemTrace5() throws Exception {

    runTest("system-trace", null, "src.system2", "-fr 0..1000 -src system2");
  }

  @Test
  public void testSystemTrace6() throws Exception {

    runTest("system-trace", null, "src.13", "-fr 0..1000 -src 13");
  }

  @Test
  public void testSystemTrace7() throws Exception {

    runTest("system-trace", null, "sys1sys21", "-fr 0..1000 system1 system2");
  }

  @Test
  public void testSystemTrace8() throws Exception {

    runTest("system-trace", null, "src.12.13", "-fr 0..1000 -src 12 13");
  }

  @Test
  public void testSystemTrace9() throws Exception {

    runTest("system-trace", null, "src.sys1.sys2", "-fr 0..1000 -src system1 system2");
  }

  @Test
  public void testSystemTrace10() throws Exception {

    // A separate data directory; the tests that follow keep these args and vary only the stf list.
    runTest("system-trace-14", null, "st14.1", "all systrace src 14");
  }

  @Test
  public void testSystemTrace11() throws Exception {

    runTest("system-trace-14", null, "st14.2", "all systrace src 14 stf h16");
  }

  @Test
  public void testSystemTrace12() throws Exception {

    // The bracketed stf list has no spaces, so it stays one token of the argument string.
    runTest("system-trace-14", null, "st14.3", "all systrace src 14 stf [h8,h32,h16]");
  }

  @Test
  public void testSystemTrace13() throws Exception {

    runTest("system-trace-14", null, "st14.4", "all systrace src 14 stf [flags=:b8,h8,h32,h16]");
  }

  @Test
  public void testSystemTrace14() throws Exception {

    runTest("system-trace-14", null, "st14.5",
        "all systrace src 14 stf [flags=:b8,hex=:h8,decimal=:d32,h16]");
  }

  @Test
  public void testSystemTrace15() throws Exception {

    runTest("system-trace-14", null, "st14.6",
        "all systrace src 14 stf [b1=:b1,b2=:b2,b3=:b3,b4=:b4,b5=:b5,flags=:b8,hex=:h8,decimal=:d32,h16]");
  }

}
