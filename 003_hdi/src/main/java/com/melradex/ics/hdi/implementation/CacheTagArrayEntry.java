/*
 * Immutable pair of a cache tag's address offset and its parity; the constructor takes the offset
 * first and the parity second.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ICacheTagArrayEntry;

public class CacheTagArrayEntry implements ICacheTagArrayEntry
{
	
	int parity;
	long addrOffset;
	
	public CacheTagArrayEntry(long addrOffset, int parity)
	{
		this.addrOffset = addrOffset;
		this.parity = parity;
	}

	public int getParity() 
	{
		return parity;
	}
	
	
	public long getTagAddressOffset()
	{
		return addrOffset;
	}
	
}
