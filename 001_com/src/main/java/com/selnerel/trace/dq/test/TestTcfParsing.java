/*
 * Runs the tcf-with-comments data set once with the args info buff all under the name info; no
 * mode word, so it is never skipped.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutput;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class TestTcfParsing extends DequerOutput {
  @Test
  public void testComments() throws Exception {
    Path testPath = Paths.get("misc", "tcf-parsing", "tcf-with-comments");
    runTest(testPath, null, "info", "info buff all");
  }
}
