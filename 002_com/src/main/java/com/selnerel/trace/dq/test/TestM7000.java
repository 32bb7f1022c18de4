/*
 * Runs one parameterized test per case directory gathered under M7000.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class TestM7000 extends DequerOutputSubdirs {

  public TestM7000(Path testDir, String id, String args) {
    super(testDir, id, args);
  }

  @Parameterized.Parameters(name = "{index}: {0}(''{1}'')")
  public static Iterable<Object[]> data() {
    // Flags 10 is TM (2) | DASM (8), so each case gets an "all tm" run and an "all dasm" run.
    return makeTestParameterList(Paths.get("M7000"), "all", 10);
  }
}
