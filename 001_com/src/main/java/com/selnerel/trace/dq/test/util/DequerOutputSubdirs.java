/*
 * Base for JUnit Parameterized tests that run each test case directory under a parent once per
 * chosen mode. A subclass's parameters method returns makeTestParameterList rows of directory, id
 * and args, its constructor passes each row here, and test() makes one runTest call per row.
 */
package com.selnerel.trace.dq.test.util;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

public  abstract class DequerOutputSubdirs extends DequerOutput {
  private Path testDir;
  private String testId;
  private String testArgs;

  /**
   * Same naming as runTest; "all dasm" gives "all-dasm".
   */
  private static String makeTestId(String args) {
    return args.replace("..", ".").replace("-", "").replace(" ", "-");
  }

  private static Object[] makeParams(Path dir, String args) {
    return new Object[] { dir, makeTestId(args), args };
  }
  
  public static Iterable<Object[]> makeTestParameterList(Path parent, String args, int flags ) {
    if (parent != null) {
      final Path[] dirs = gatherDirectories(parent, 50);
      // One row per directory and mode bit: ALL with three directories gives 12 rows, ordered raw,
      // tm, mdi, dasm per directory; NONE adds no row.
      final Object[][] params = new Object[dirs.length * Integer.bitCount(flags & (RAW | TM | MDI | DASM))][1];
      int i = 0;
      for (Path p : dirs) {

        if ((flags & RAW) != 0) {
          params[i++] = makeParams(p, args + " raw");
        }
        if ((flags & TM) != 0) {
          params[i++] = makeParams(p, args + " tm");
        }
        if ((flags & MDI) != 0) {
          params[i++] = makeParams(p, args + " mdi");
        }
        if ((flags & DASM) != 0) {
          params[i++] = makeParams(p, args + " dasm");
        }
      }
      return Arrays.asList(params);
    }
    return null;
  }
  
  public DequerOutputSubdirs(Path testDir, String id, String args){
    // gatherDirectories gives paths relative to the test data root, so they are resolved back
    // here.
    this.testDir=Utils.getTestDataRoot().resolve(testDir).normalize();
    this.testId=id;
    this.testArgs=args;
  }    

  @Test
  public void test() throws Exception {
    runTest(testDir, null, testId, testArgs);

  }

}
