/*
 * Base for the trace tests: finds test case directories under the test data root, reads four
 * system properties that switch output modes on or off, and turns a directory plus argument string
 * into a DequerTest.doTest call. Subclasses call runTest for one run or testDirectory for one run
 * per mode; runTest drops runs whose args name a disabled mode and turns a DequerTestException
 * into a JUnit failure.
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
   * Each mode has its own bit: RAW 1, TM 2, MDI 4, DASM 8, so ALL is 15; NONE is 16 and asks
   * testDirectory for an extra run with no mode word.
   */
  public static final int RAW = 1;
  public static final int TM = RAW << 1;
  public static final int MDI = TM << 1;
  public static final int DASM = MDI << 1;

  public static final int ALL = RAW | TM | MDI | DASM;
  public static final int NODASM = RAW | TM | MDI;
  public static final int NONE = DASM << 1;

  protected static int outputFormats = ALL;
  static {
    // Built from the four properties, so with test-mdi=no it is DASM | TM | RAW = 11.
    outputFormats = (testDasm() ? DASM : 0) | (testMdi() ? MDI : 0) | (testTm() ? TM : 0)
        | (testRaw() ? RAW : 0);
  }

  /**
   * Returns test case directories relative to the test data root, or an empty array if parent
   * holds skip-test.txt or the walk fails.
   */
  protected static Path[] gatherDirectories(Path parent, int maxDepth) {
    final Path testDataRoot = Utils.getTestDataRoot();
    final Path absRoot = testDataRoot.resolve(parent).normalize();

    if (Files.exists(Paths.get(absRoot.toString(), "skip-test.txt"))) {
      return new Path[] {};
    }
    try {
      final ArrayList<Path> all = new ArrayList<Path>();
      Files.walkFileTree(absRoot, new SimpleFileVisitor<Path>() {
        private int level = 0;

        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
            throws IOException {
          // A directory holding a .rtd file (any case) or test-case.txt is a test case; its
          // subtree is not walked, so cases nested below it are never collected, and it is dropped
          // if it has its own skip-test.txt.
          if (dirHasRtdFile(dir) == true || dirIsTestCaseRoot(dir) == true) {
            if (!skipTest(dir)) {
              final Path t = testDataRoot.relativize(dir);
              all.add(t);
            }
            return FileVisitResult.SKIP_SUBTREE;
          } else {
            // Depth counts path elements below absRoot: the root is 0, so with maxDepth 1 the
            // root's children are still checked as test cases but their children are not visited.
            if (dir.getNameCount() - absRoot.getNameCount() < maxDepth) {
              return FileVisitResult.CONTINUE;
            } else {
              return FileVisitResult.SKIP_SUBTREE;
            }
          }
        }

        private boolean dirIsTestCaseRoot(Path dir) throws IOException {
          try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
            for (Path t : entries) {
              if (t.getFileName().toString().equals("test-case.txt")) {
                return true;
              }
            }
          }
          return false;
        }

        private boolean dirHasRtdFile(Path dir) throws IOException {
          try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
            for (Path t : entries) {
              if (t.getFileName().toString().toLowerCase().endsWith(".rtd") == true) {
                return true;
              }
            }
          }
          return false;
        }
      });

      return all.toArray(new Path[all.size()]);
    } catch (IOException e) {
      // The caller then gets an empty array and so no tests.
      e.printStackTrace();
      return new Path[0];
    }
  }

  protected static boolean skipTest(Path t) {
    final File file = Paths.get(t.toString(), "skip-test.txt").toFile();

    if (file.exists()) {
      return true;
    }
    return false;
  }

  private static boolean testDasm() {
    // Unset means yes; the match ignores case, and any other value turns the mode off.
    final String prop = System.getProperty("test-dasm", "yes");
    return prop.toLowerCase().equals("yes");
  }

  private static boolean testMdi() {
    final String prop = System.getProperty("test-mdi", "yes");
    return prop.toLowerCase().equals("yes");
  }

  private static boolean testTm() {
    final String prop = System.getProperty("test-tm", "yes");
    return prop.toLowerCase().equals("yes");
  }

  private static boolean testRaw() {
    final String prop = System.getProperty("test-raw", "yes");
    return prop.toLowerCase().equals("yes");
  }

  private static boolean skipTest(String args) {
    // Each pattern needs whitespace before the mode word and whitespace or the end after it, so
    // "all dasm coe" matches dasm while "dasmx", or a mode word at the very start of args, does
    // not.
    if (!testDasm() && args.matches(".*\\s+dasm(\\s+.*|$)") == true) {
      return true;
    }
    if (!testMdi() && args.matches(".*\\s+mdi(\\s+.*|$)") == true) {
      return true;
    }
    if (!testTm() && args.matches(".*\\s+tm(\\s+.*|$)") == true) {
      return true;
    }
    if (!testRaw() && args.matches(".*\\s+raw(\\s+.*|$)") == true) {
      return true;
    }
    return false;
  }

  protected void runTest(Path path, String rtdName, String testName, String args)
      throws Exception {
    try {
      // check if test should be run at all
      if (skipTest(args) == true) {
        return;
      }
      final String root = Utils.getTestDataRoot().resolve(path).normalize().toString();
      if (testName == null) {
        // E.g. "all dasm -fr 0..10" becomes "all dasm -fr 0.10", then "all dasm fr 0.10", then
        // "all-dasm-fr-0.10".
        testName = args.replace("..", ".").replace("-", "").replace(" ", "-");
      }
      DequerTest.doTest(root, rtdName, testName, args);
    } catch (DequerTestException e) {
      // Only this exception becomes a failure with its message; any other exception propagates
      // from the test.
      System.out.println(e.getMessage());
      Assert.fail(e.getMessage());
    }
  }

  protected void runTest(String path, String rtdName, String testName, String args)
      throws Exception {
    runTest(Paths.get(path), rtdName, testName, args);
  }

  /**
   * Each mode runs with args "all <mode>" and is named after its mode.
   */
  protected void testDirectory(Path dir) throws Exception {
    testDirectory(dir, ALL);
  }

  /**
   * Each selected mode runs only while its own property is enabled.
   */
  protected void testDirectory(Path dir, int flags) throws Exception {
    if (testRaw() && (flags & RAW) != 0) {
      runTest(dir, null, "raw", "all raw");
    }
    if (testTm() && (flags & TM) != 0) {
      runTest(dir, null, "tm", "all tm");
    }
    if (testMdi() && (flags & MDI) != 0) {
      runTest(dir, null, "mdi", "all mdi");
    }
    if (testDasm() && (flags & DASM) != 0) {
      runTest(dir, null, "dasm", "all dasm");
    }
    // Unlike the mode runs, this run depends on no property and uses plain "all".
    if ((flags & NONE) != 0) {
      runTest(dir, null, "none", "all");
    }
  }

  protected void testDirectory(Path dir, String args) throws Exception {
    testDirectory(dir, args, ALL);
  }

  /**
   * E.g. "-src 0 -fr 0..20 dasm" is cut to "-src 0 -fr 0..20", which then runs with raw, tm, mdi
   * and dasm appended, and bare for NONE.
   */
  protected void testDirectory(Path dir, String args, int flags) throws Exception {
    // Removes mode words that follow whitespace, so each run below ends with exactly one mode
    // word.
    final String tmp = args.replaceAll("\\s+tm(?=\\s|$)", "").replaceAll("\\s+raw(?=\\s|$)", "")
        .replaceAll("\\s+mdi(?=\\s|$)", "").replaceAll("\\s+dasm(?=\\s|$)", "");
    if (testRaw() && (flags & RAW) != 0) {
      runTest(dir, null, "raw", tmp + " raw");
    }
    if (testTm() && (flags & TM) != 0) {
      runTest(dir, null, "tm", tmp + " tm");
    }
    if (testMdi() && (flags & MDI) != 0) {
      runTest(dir, null, "mdi", tmp + " mdi");
    }
    if (testDasm() && (flags & DASM) != 0) {
      runTest(dir, null, "dasm", tmp + " dasm");
    }
    if ((flags & NONE) != 0) {
      runTest(dir, null, "none", tmp);
    }
  }
}
