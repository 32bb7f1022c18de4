/*
 * Turns each case directory under a parent into JUnit Parameterized rows of directory, test id and
 * args, and runs each row through the inherited runTest. Subclasses supply the rows from a static
 * parameters method, and the runner builds one instance per row.
 */
package com.selnerel.trace.dq.test.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public abstract class DequerOutputSubdirs extends DequerOutput {

  private Path testDir;
  private String testId;
  private String testArgs;

  /**
   * Uses the same derivation as runTest does for a null name: "all dasm" becomes "all-dasm", and
   * empty args give an empty id.
   */
  private static String makeTestId(String args) {
    return args.replace("..", ".").replace("-", "").replace(" ", "-");
  }

  private static Object[] makeParams(Path dir, String args) {
    return new Object[] { dir, makeTestId(args), args };
  }

  public static Iterable<Object[]> makeTestParameterList(Path parent, String args, int flags) {

    // A null parent returns null instead of an empty list.
    if (parent != null) {

      Path root = Utils.getTestDataRoot();

      Path[] pa = gatherDirectories(parent, 50);
      ArrayList<Object[]> tests = new ArrayList<Object[]>();
      for (Path p : pa) {
        Path dqcfg = root.resolve(p).resolve("dq.cfg");
        String config = "";
        if (dqcfg.toFile().exists()) {
          try {
            config = readFile(dqcfg.toString());
          } catch (IOException e) {
            // an unreadable config is treated as empty
          }
        }
        // A dq.cfg that contains validate anywhere gives one run with empty args, whatever the
        // flags. A missing or unreadable dq.cfg counts as empty.
        if (config.contains("validate")) {
          tests.add(makeParams(p, ""));
        } else {
          if ((flags & RAW) != 0)
            tests.add(makeParams(p, args + " raw"));
          if ((flags & TM) != 0)
            tests.add(makeParams(p, args + " tm"));
          if ((flags & MDI) != 0)
            tests.add(makeParams(p, args + " mdi"));
          if ((flags & DASM) != 0)
            tests.add(makeParams(p, args + " dasm"));
        }
      }

      Object[][] params = tests.toArray(new Object[tests.size()][]);
      return Arrays.asList(params);

    } else {
      return null;
    }
  }

  static String readFile(String path) throws IOException {
    byte[] encoded = Files.readAllBytes(Paths.get(path));
    // Bytes are decoded with the platform default charset.
    return new String(encoded);
  }

  public DequerOutputSubdirs(Path testDir, String id, String args) {

    this.testDir = Utils.getTestDataRoot().resolve(testDir).normalize();
    testId = id;

    testArgs = args;
  }

  @Test
  public void test() throws Exception {

    // Uses fail true, so a DequerTestException fails this row.
    runTest(testDir, null, testId, testArgs);
  }
}
