/*
 * Provides the shared harness for the output tests: it finds test case directories under the test
 * data root, picks the output formats to run from system properties and argument keywords, and
 * hands each run to DequerTest.doTest. Format selection is a bit mask built from RAW, TM, MDI and
 * DASM and filtered by the test-raw, test-tm, test-mdi and test-dasm properties. The testDirectory
 * variants run every selected format and collect the failures, so one failing format does not stop
 * the rest, then fail once with all the messages.
 */
package com.selnerel.trace.dq.test.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;

import org.junit.Assert;

public class DequerOutput {

  /**
   * These are bit flags that can be combined. NONE is a separate bit outside ALL, so
   * testDirectory(dir) with ALL never makes the plain run.
   */
  public static final int RAW = 1;
  public static final int TM = 2;
  public static final int MDI = 4;
  public static final int DASM = 8;
  public static final int ALL = (RAW | TM | MDI | DASM);
  public static final int NODASM = (RAW | TM | MDI);
  public static final int NONE = 16;

  /**
   * Starts as ALL (15), but the static block replaces it; with only -Dtest-mdi=no set it becomes
   * 8|2|1 = 11.
   */
  protected static int outputFormats = ALL;

  static {
    outputFormats = (testDasm() ? DASM : 0)
        | (testMdi() ? MDI : 0)
        | (testTm() ? TM : 0)
        | (testRaw() ? RAW : 0);
  }

  /**
   * Returns case directories relative to the test data root. The result is an empty array when the
   * parent holds skip-test.txt or the walk throws an IOException.
   */
  protected static Path[] gatherDirectories(Path parent, int maxDepth) {

    Path testDataRoot = Utils.getTestDataRoot();
    final Path absRoot = testDataRoot.resolve(parent).normalize();

    final File fileIgnore = Paths.get(absRoot.toString(), "skip-test.txt").toFile();
    if (fileIgnore.exists()) {
      return new Path[0];
    }

    try {

      final ArrayList<Path> all = new ArrayList<Path>();

      Files.walkFileTree(absRoot, new SimpleFileVisitor<Path>() {

        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
            throws IOException {
          // A skip-test.txt in any directory prunes that directory and everything below it.
          if (DequerOutput.skipTest(dir)) {
            return FileVisitResult.SKIP_SUBTREE;
          }

          // A directory that holds an .rtd file or test-case.txt is a case, and its subdirectories
          // are not searched, so cases never nest. The parent itself can qualify.
          if (dirHasRtdFile(dir) || dirIsTestCaseRoot(dir)) {
            if (!DequerOutput.skipTest(dir)) {
              Path relative = testDataRoot.relativize(dir);
              all.add(relative);
            }
            return FileVisitResult.SKIP_SUBTREE;

          } else {
            // Depth is counted from the parent: for parent a/b and dir a/b/c/d the difference is
            // 2, which must be below maxDepth for the walk to descend.
            if (dir.getNameCount() - absRoot.getNameCount() < maxDepth) {
              return FileVisitResult.CONTINUE;
            } else {
              return FileVisitResult.SKIP_SUBTREE;
            }
          }
        }

        private boolean dirIsTestCaseRoot(Path dir) throws IOException {

          try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path child : ds) {
              if (child.getFileName().toString().equals("test-case.txt")) {

                return true;
              }
            }
          }
          return false;
        }

        private boolean dirHasRtdFile(Path dir) throws IOException {

          try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path child : ds) {
              // The suffix check is case-insensitive, so X.RTD counts too.
              if (child.getFileName().toString().toLowerCase().endsWith(".rtd")) {

                return true;
              }
            }
          }
          return false;
        }
      });
      return all.toArray(new Path[all.size()]);

    } catch (IOException e) {
      // The trace is printed and the partial list is dropped, so a walk error yields zero cases
      // rather than an exception.
      e.printStackTrace();
      return new Path[0];
    }
  }

  protected static boolean skipTest(Path t) {

    File f = Paths.get(t.toString(), "skip-test.txt").toFile();
    if (f.exists())
      return true;
    return false;
  }

  /**
   * Each property defaults to yes and is compared case-insensitively; any other value, such as
   * true, turns that format off.
   */
  private static boolean testDasm() {
    String prop = System.getProperty("test-dasm", "yes");
    return (prop.toLowerCase().equals("yes"));
  }

  private static boolean testMdi() {
    String prop = System.getProperty("test-mdi", "yes");
    return (prop.toLowerCase().equals("yes"));
  }

  private static boolean testTm() {
    String prop = System.getProperty("test-tm", "yes");
    return (prop.toLowerCase().equals("yes"));
  }

  private static boolean testRaw() {
    String prop = System.getProperty("test-raw", "yes");
    return (prop.toLowerCase().equals("yes"));
  }

  private static boolean skipTest(String args) {
    // A keyword counts only after whitespace and before whitespace or the end. "all dasm" matches,
    // while "dasm all" and "alldasm" do not. args must not be null.
    if (!testDasm() && args.matches(".*\\s+dasm(\\s+.*|$)")) {
      return true;
    }
    if (!testMdi() && args.matches(".*\\s+mdi(\\s+.*|$)")) {
      return true;
    }
    if (!testTm() && args.matches(".*\\s+tm(\\s+.*|$)")) {
      return true;
    }
    if (!testRaw() && args.matches(".*\\s+raw(\\s+.*|$)")) {
      return true;
    }
    return false;
  }

  protected void runTest(Path path, String rtdName, String testName, String args) throws Exception {
    runTest(path, rtdName, testName, args, true);
  }

  /**
   * With fail true, a DequerTestException is printed and turned into an assertion failure. With
   * fail false it is rethrown so testDirectory can collect it. Other exceptions pass through
   * either way.
   */
  protected void runTest(Path path, String rtdName, String testName, String args, boolean fail)
      throws Exception {

    try {

      // Skipped runs return normally and so count as passing.
      if (skipTest(args))
        return;

      String root = Utils.getTestDataRoot().resolve(path).normalize().toString();
      if (testName == null)
        testName = args.replace("..", ".").replace("-", "").replace(" ", "-");
      DequerTest.doTest(root, rtdName, testName, args);

    } catch (DequerTestException e) {

      if (!fail) {
        throw e;

      } else {
        System.out.println(e.getMessage());
        Assert.fail(e.getMessage());
      }
    }
  }

  protected void runTest(String path, String rtdName, String testName, String args)
      throws Exception {

    runTest(Paths.get(path), rtdName, testName, args);
  }

  protected void testDirectory(Path dir) throws Exception {

    testDirectory(dir, ALL);
  }

  protected void testDirectory(Path dir, int flags) throws Exception {

    // Each format runs with fail false so its exception is caught here, letting the remaining
    // formats run before one combined failure.
    StringBuilder failures = new StringBuilder();

    if (testRaw() && (flags & RAW) != 0) {
      try {
        runTest(dir, null, "raw", "all raw", false);
      } catch (DequerTestException e) {
        System.out.println(e.getMessage());
        failures.append(e.getMessage());
        failures.append("\n");
      }
    }

    if (testTm() && (flags & TM) != 0) {
      try {
        runTest(dir, null, "tm", "all tm", false);
      } catch (DequerTestException e) {
        System.out.println(e.getMessage());
        failures.append(e.getMessage());
        failures.append("\n");
      }
    }

    if (testMdi() && (flags & MDI) != 0) {
      try {
        runTest(dir, null, "mdi", "all mdi", false);
      } catch (DequerTestException e) {
        System.out.println(e.getMessage());
        failures.append(e.getMessage());
        failures.append("\n");
      }
    }

    if (testDasm() && (flags & DASM) != 0) {
      try {
        runTest(dir, null, "dasm", "all dasm", false);
      } catch (DequerTestException e) {
        System.out.println(e.getMessage());
        failures.append(e.getMessage());
        failures.append("\n");
      }
    }

    // The NONE run is not gated by any property.
    if ((flags & NONE) != 0) {
      try {
        runTest(dir, null, "none", "all", false);
      } catch (DequerTestException e) {
        System.out.println(e.getMessage());
        failures.append(e.getMessage());
        failures.append("\n");
      }
    }

    if (failures.length() > 0) {
      Assert.fail(failures.toString());
    }
  }

  protected void testDirectory(Path dir, String args) throws Exception {

    testDirectory(dir, args, ALL);
  }

  protected void testDirectory(Path dir, String args, int flags) throws Exception {

    // A keyword that follows whitespace is removed together with that whitespace, so each run
    // below ends with exactly one format keyword.
    String tmp = args
        .replaceAll("\\s+tm(?=\\s|$)", "")
        .replaceAll("\\s+raw(?=\\s|$)", "")
        .replaceAll("\\s+mdi(?=\\s|$)", "")
        .replaceAll("\\s+dasm(?=\\s|$)", "");

    StringBuilder failures = new StringBuilder();

    // Each run appends exactly one keyword to the stripped args; for "all tm dasm" with RAW set,
    // the raw run gets "all raw".
    if (testRaw() && (flags & RAW) != 0) {
      try {
        runTest(dir, null, "raw", tmp + " raw", false);
      } catch (DequerTestException e) {
        System.out.println(e.getMessage());
        failures.append(e.getMessage());
        failures.append("\n");
      }
    }

    if (testTm() && (flags & TM) != 0) {
      try {
        runTest(dir, null, "tm", tmp + " tm", false);
      } catch (DequerTestException e) {
        System.out.println(e.getMessage());
        failures.append(e.getMessage());
        failures.append("\n");
      }
    }

    if (testMdi() && (flags & MDI) != 0) {
      try {
        runTest(dir, null, "mdi", tmp + " mdi", false);
      } catch (DequerTestException e) {
        System.out.println(e.getMessage());
        failures.append(e.getMessage());
        failures.append("\n");
      }
    }

    if (testDasm() && (flags & DASM) != 0) {
      try {
        runTest(dir, null, "dasm", tmp + " dasm", false);
      } catch (DequerTestException e) {
        System.out.println(e.getMessage());
        failures.append(e.getMessage());
        failures.append("\n");
      }
    }

    if ((flags & NONE) != 0) {
      try {
        // The NONE run uses the stripped args alone, so no format keyword remains.
        runTest(dir, null, "none", tmp, false);
      } catch (DequerTestException e) {
        System.out.println(e.getMessage());
        failures.append(e.getMessage());
        failures.append("\n");
      }
    }

    if (failures.length() > 0) {
      Assert.fail(failures.toString());
    }
  }

}
