package com.melradex.ics.traceDQ;

/**
 * Batch validation of many decodes in one run. While it is validating, error reports are
 * printed as the bare message only (see MipsDequeEngine.printErrorMessage).
 */
public class BatchValidate {
	public static boolean validating = false;
}
