/*
 * Runs the system-trace data set nine times through the String overload of runTest, each with the
 * same -fr 0..1000 argument and a fixed test name, varying the trailing words with or without -src
 * and with one or two values.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import org.junit.Test;

public class TestSystemTrace extends DequerOutput {

  @Test
  public void testSystemTrace1() throws Exception {
    // None of these args holds a mode word, so skipTest never skips them whatever the test
    // properties say.
    runTest("system-trace", null, "system1", "-fr 0..1000 system1");
  }

  @Test
  public void testSystemTrace2() throws Exception {
    runTest("system-trace", null, "system2", "-fr 0..1000 system2");
  }

  @Test
  public void testSystemTrace3() throws Exception {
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
}
