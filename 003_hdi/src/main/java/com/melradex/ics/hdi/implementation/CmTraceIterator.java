/*
 * Server-handle-backed iterator over trace records, using the same round-trip pattern as the other
 * iterators in this package. Each Next or Prev reply carries an int bit, an int addr, then a long
 * data value, in that order. TraceCmInfo receives addr before bit, so the unpack order and the
 * argument order differ, and both must be kept as written.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.ITraceCmInfo;

public class CmTraceIterator implements IIterator<ITraceCmInfo>
{
	HdiServer server;
	int hIterator;
	
	
	public CmTraceIterator(HdiServer server, int hIterator)
	{
		this.server = server;
		this.hIterator = hIterator;
	}
	
	@Override
	public ITraceCmInfo Next() throws HdiException
	{
		WireResponse wire = server.iteratorNext(hIterator, false);
		// Reordering these reads would shift every later field; bit is first on the wire.
		int bit = wire.unpackInt();
		int addr = wire.unpackInt();
		long data = wire.unpackLong();
		return  new TraceCmInfo(addr, bit, data);
	}

	@Override
	public ITraceCmInfo Prev() throws HdiException 
	{
		WireResponse wire = server.iteratorPrev(hIterator, false);
		int bit = wire.unpackInt();
		int addr = wire.unpackInt();
		long data = wire.unpackLong();
		return  new TraceCmInfo(addr, bit, data);
	}

	@Override
	public boolean equals(IIterator<ITraceCmInfo> other) throws HdiException 
	{
		if (other instanceof CmTraceIterator) {
			CmTraceIterator castedOther = (CmTraceIterator) other;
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
	public IIterator<ITraceCmInfo> makeClone() throws HdiException 
	{
		// The clone gets its own server handle, so this iterator and the clone must each be
		// closed.
		int itClone = server.iteratorClone(hIterator);
		return new CmTraceIterator(server, itClone);
	}

	@Override
	public void close() throws HdiException
	{
		// Releases the server-side handle; any later call with this handle goes to a closed
		// iterator.
		server.iteratorClose(hIterator);
	}

}
