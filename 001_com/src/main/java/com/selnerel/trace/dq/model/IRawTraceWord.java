package com.selnerel.trace.dq.model;

import java.math.BigInteger;

/**
 * Provides a way to get address and data payload for the trace message with source info.
 *
 */
public interface IRawTraceWord {
	
	long addr();
	/**
	 * data is a BigInteger so payloads wider than 64 bits fit.
	 */
	BigInteger data();
	String toString(ITraceSource src);
	
}
