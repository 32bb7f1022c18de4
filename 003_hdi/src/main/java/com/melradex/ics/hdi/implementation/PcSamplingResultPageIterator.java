/*
 * Steps through pages of PC sampling results held behind a server-side iterator handle. Next and
 * Prev both move the handle on the server and then decode the reply with unpackPage, which builds
 * a PcSamplingResultPage.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.IPcSamplingResultPage;

@SuppressWarnings("restriction")
public class PcSamplingResultPageIterator extends
		IteratorBase<IPcSamplingResultPage> {

	public PcSamplingResultPageIterator(HdiServer server, int hIterator) {
		super(server, hIterator);
	}

	/**
	 * Reads the fields in a fixed order: address (long), then ASID, TC, EVA and guest ID (ints),
	 * then exactly HDI_PCSAMP_COUNTS_PER_PAGE longs of counts. The reply must follow this layout,
	 * or every later field will be misread.
	 */
	IPcSamplingResultPage unpackPage(WireResponse wire) {
		long addr = wire.unpackLong();
		int asid = wire.unpackInt();
		int tc = wire.unpackInt();
		int eva = wire.unpackInt();
		int guestId = wire.unpackInt();
		long[] data = new long[HdiServer.HDI_PCSAMP_COUNTS_PER_PAGE];
		for (int i = 0; i < data.length; i++) {
			data[i] = wire.unpackLong();
		}
		return new PcSamplingResultPage(addr, asid, tc, eva, guestId, data);
	}
	
	@Override
	public IPcSamplingResultPage Next() throws HdiException {
		WireResponse wire = server.iteratorNext(hIterator, false);
		return unpackPage(wire);
	}

	@Override
	public IPcSamplingResultPage Prev() throws HdiException {
		WireResponse wire = server.iteratorPrev(hIterator, false);
		return unpackPage(wire);
	}

	@Override
	public IIterator<IPcSamplingResultPage> makeClone() throws HdiException {
		HdiServer.notImplemented();
		return null;
	}

}
