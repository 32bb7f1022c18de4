/*
 * Immutable pair of a register value and its width in bits, filled from wire data by
 * BulkRegisterInfoIterator.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IBulkRegisterInfo;

public class BulkRegisterInfo implements IBulkRegisterInfo
{
	long value;
	int numberOfBits;
	
	public BulkRegisterInfo(long v, int n)
	{
		value = v;
		numberOfBits = n;
	}

	@Override
	public long getValue() 
	{
		return value;
	}

	
	@Override
	public int getNumberOfBits()
	{
		return numberOfBits;
	}

}
