/*
 * Immutable pairing of an instruction address with its disassembly text; the constructor fixes
 * both and the getters return them unchanged.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IDisassembledInstruction;

/**
 * One line read by DisassemblyIterator.
 */
public class DisassembledInstruction implements IDisassembledInstruction
{
	private final long address;
	private final String text;

	public DisassembledInstruction(long address, String text)
	{
		this.address = address;
		this.text = text;
	}

	public long getAddress()
	{
		return address;
	}

	public String getText()
	{
		return text;
	}
}
