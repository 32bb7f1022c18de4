/*
 * Runs trace tests on data under TEST_DIR: one directory once per enabled output mode with shared
 * arguments, and one trace whose ELF path, resolved under the test data root, is placed inside the
 * arguments.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;
import com.selnerel.trace.dq.test.util.Utils;

import java.nio.file.Paths;

import org.junit.Test;

public class TestMobileEye extends DequerOutput {
  private static final String TEST_DIR = "mobile-eye";

  private String addArgs = "-src 0 -fr 0..20";

  @Test
  public void testStartTraceDetection() throws Exception {
    testDirectory(Paths.get(TEST_DIR, "start-trace"), addArgs);
  }

  @Test
  public void test1() throws Exception {
    // This requires an ELF file from the mobile-eye test data
    String elf =
        Utils.getTestDataRoot().resolve(Paths.get(TEST_DIR, "Magna2_PUNDLE.eyeq2.elf")).normalize()
            .toString();
    // Skipped when test-dasm is not yes, since dasm follows whitespace in these args.
    runTest(Paths.get(TEST_DIR, "trace_data", "old_software", "data"), null, "dasm",
        " -src 0 " + elf + " -fr 268113514.. dasm");
  }
}
