/*
 * One disassembled instruction as its address and its text.
 */
package com.melradex.ics.hdi.model;

public interface IDisassembledInstruction {
	long getAddress();
	String getText();
}
