package com.selnerel.trace.dq.test.util;

/**
 * Thrown by DequerTest when a run fails or its output differs from the reference.
 */
public class DequerTestException extends Exception {

	private static final long serialVersionUID = 1L;

	public DequerTestException(String message) {
		super(message);
	}
}
