package com.selnerel.trace.dq.test;

/**
 * Runs the first commit's TestHelpText (it sits in the main code) with the build's tests.
 */
public class HelpTextTest extends TestHelpText {
}
