/*
 * Steps through PC sampling regions held behind a server-side iterator handle. Next and Prev each
 * ask the server to move the handle, then read two longs from the reply into a new
 * PcSamplingRegion.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.IPcSamplingRegion;

@SuppressWarnings("restriction")
public class PcSamplingRegionIterator extends IteratorBase<IPcSamplingRegion> {

	public PcSamplingRegionIterator(HdiServer server, int hIterator) {
		super(server, hIterator);
	}

	@Override
	public IPcSamplingRegion Next() throws HdiException {
		WireResponse wire = server.iteratorNext(hIterator, false);
		// The reply carries the start address first and then the byte count; swapping these reads
		// would swap the region's fields.
		long startAddr = wire.unpackLong();
		long numBytes = wire.unpackLong();
		return new PcSamplingRegion(startAddr, numBytes);
	}

	@Override
	public IPcSamplingRegion Prev() throws HdiException {
		WireResponse wire = server.iteratorPrev(hIterator, false);
		long startAddr = wire.unpackLong();
		long numBytes = wire.unpackLong();
		return new PcSamplingRegion(startAddr, numBytes);
	}

	@Override
	public IIterator<IPcSamplingRegion> makeClone() throws HdiException {
		// Gives the clone its own copied server handle, so stepping it does not move this
		// iterator.
		return new PcSamplingRegionIterator(server, iteratorHandleClone());
	}

}
