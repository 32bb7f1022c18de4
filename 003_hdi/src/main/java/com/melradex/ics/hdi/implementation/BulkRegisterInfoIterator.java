/*
 * Client-side proxy for an iterator held on the server, known only by the integer handle
 * hIterator. Every move or query is a server round trip, and Next and Prev each decode one record
 * as a long value followed by an int bit count. The handle stays open until close, and makeClone
 * obtains a fresh server handle that needs its own close.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IBulkRegisterInfo;
import com.melradex.ics.hdi.model.IIterator;

public class BulkRegisterInfoIterator implements IIterator<IBulkRegisterInfo>
{
	HdiServer server;
	int hIterator;
	
	
	public BulkRegisterInfoIterator(HdiServer server, int hIterator)
	{
		this.server = server;
		this.hIterator = hIterator;
	}
	
	@Override
	public IBulkRegisterInfo Next() throws HdiException
	{
		WireResponse wire = server.iteratorNext(hIterator, false);
		// Unpack order must match the server's record layout: the long comes before the int.
		long value = wire.unpackLong();
		int numberOfBits = wire.unpackInt();
		return new BulkRegisterInfo(value, numberOfBits);
	}

	@Override
	public IBulkRegisterInfo Prev() throws HdiException 
	{
		WireResponse wire = server.iteratorPrev(hIterator, false);
		long value = wire.unpackLong();
		int numberOfBits = wire.unpackInt();
		return new BulkRegisterInfo(value, numberOfBits);
	}
	
	@Override
	public boolean equals(IIterator<IBulkRegisterInfo> other) throws HdiException 
	{
		if (other instanceof BulkRegisterInfoIterator) 
		{
			BulkRegisterInfoIterator castedOther = (BulkRegisterInfoIterator) other;
			// The server compares the two handles; equal handle numbers are not checked locally.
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
	public IIterator<IBulkRegisterInfo> makeClone() throws HdiException 
	{
		int itClone = server.iteratorClone(hIterator);
		return new BulkRegisterInfoIterator(server, itClone);
	}

	@Override
	public void close() throws HdiException
	{
		server.iteratorClose(hIterator);	
	}

}
