package com.selnerel.trace.dq.util.binutil;

/**
 * A disassembly could not be made: the disassembler failed or does not know the instruction set.
 */
@SuppressWarnings("serial")
public class BinUtilException extends Exception {

	public BinUtilException(String message) {
		super(message);
	}

	public BinUtilException(String message, Throwable cause) {
		super(message, cause);
	}
}
