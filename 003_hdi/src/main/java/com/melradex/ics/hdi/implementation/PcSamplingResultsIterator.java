/*
 * Steps through individual PC sampling counter values held behind a server-side iterator handle.
 * Each Next or Prev moves the handle on the server and reads one long from the reply, returned as
 * a Long.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;

@SuppressWarnings("restriction")
public class PcSamplingResultsIterator extends IteratorBase<Long> {

	public PcSamplingResultsIterator(HdiServer server, int hIterator) {
		super(server, hIterator);
	}

	@Override
	public Long Next() throws HdiException {
		WireResponse wire = server.iteratorNext(hIterator, false);
		long counterValue = wire.unpackLong();
		// Boxes the value into a new Long object on every step.
		return new Long(counterValue);
	}

	@Override
	public Long Prev() throws HdiException {
		WireResponse wire = server.iteratorPrev(hIterator, false);
		long counterValue = wire.unpackLong();
		return new Long(counterValue);
	}

	@Override
	public IIterator<Long> makeClone() throws HdiException {
		// Clones the server handle so that the new iterator moves independently.
		return new PcSamplingResultsIterator(server, iteratorHandleClone());
	}

}
