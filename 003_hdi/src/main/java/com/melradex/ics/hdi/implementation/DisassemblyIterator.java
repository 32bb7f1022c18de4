/*
 * Server-handle-backed iterator over disassembled instructions. Each Next or Prev round trip
 * yields a long address followed by a zero-terminated text, which are wrapped in a
 * DisassembledInstruction. Because the text has variable length, it must stay the last field
 * unpacked from the reply.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IDisassembledInstruction;
import com.melradex.ics.hdi.model.IIterator;

public class DisassemblyIterator implements IIterator<IDisassembledInstruction>
{
	HdiServer server;
	int hIterator;
	
	
	public DisassemblyIterator(HdiServer server, int hIterator)
	{
		this.server = server;
		this.hIterator = hIterator;
	}
	
	@Override
	public IDisassembledInstruction Next() throws HdiException
	{
		IDisassembledInstruction ret;
		// The false argument matches what the other iterators in this package pass.
		WireResponse wire = server.iteratorNext(hIterator, false);
		long addr = wire.unpackLong();
		String text = wire.unpackZeroTerminatedString();
		ret = new DisassembledInstruction(addr, text);
		return ret;
	}

	@Override
	public IDisassembledInstruction Prev() throws HdiException 
	{
		IDisassembledInstruction ret;
		WireResponse wire = server.iteratorPrev(hIterator, false);
		long addr = wire.unpackLong();
		String text = wire.unpackZeroTerminatedString();
		ret = new DisassembledInstruction(addr, text);
		return ret;
	}

	@Override
	public boolean equals(IIterator<IDisassembledInstruction> other) throws HdiException {
		if (other instanceof DisassemblyIterator) 
		{
			DisassemblyIterator castedOther = (DisassemblyIterator) other;
			// Only another DisassemblyIterator can be equal; the server decides by comparing both
			// handles.
			return server.iteratorEqual(hIterator, castedOther.hIterator);
		}
		return false;
	}

	@Override
	public boolean hasNext() throws HdiException
	{
		return server.iteratorHasNext(hIterator);
	}
	
	@Override
	public boolean hasPrev() throws HdiException 
	{
		return server.iteratorHasPrev(hIterator);
	}


	@Override
	public IIterator<IDisassembledInstruction> makeClone() throws HdiException 
	{
		// Duplicates the server handle, so the original and the clone advance independently and
		// need separate close calls.
		int itClone = server.iteratorClone(hIterator);
		return new DisassemblyIterator(server, itClone);
	}


	@Override
	public void close() throws HdiException
	{
		// Frees the server-side handle; do not use this iterator afterward.
		server.iteratorClose(hIterator);
	}

}
