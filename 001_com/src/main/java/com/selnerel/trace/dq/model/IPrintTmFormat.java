package com.selnerel.trace.dq.model;

/**
 * Interface classes used to provide the TM outputs.
 * For example the TmOutputParams generates the instructions
 * for the instruction data cycles in the TM file.
 *
 */
public interface IPrintTmFormat {
	/**
	 * Method to obtain the formatted TM text output from
	 * concrete implementations of this interface.
	 */
	public String getTmOutput();
}
