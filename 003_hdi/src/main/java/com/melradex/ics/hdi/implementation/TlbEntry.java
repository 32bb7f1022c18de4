/*
 * Holds the five values of one TLB entry as longs, fixed at construction and exposed through
 * getters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITlbEntry;

public class TlbEntry implements ITlbEntry {

	long entryLo0;
	long entryLo1;
	long entryHi0;
	long pageMask;
	long guestId;

	/**
	 * The argument order is entryLo0, entryLo1, entryHi0, pageMask, guestId; it differs from the
	 * getter order below, so match it carefully.
	 */
	public TlbEntry(long entryLo0, long entryLo1, long entryHi0,
			long pageMask, long guestId) {
		this.entryLo0 = entryLo0;
		this.entryLo1 = entryLo1;
		this.entryHi0 = entryHi0;
		this.pageMask = pageMask;
		this.guestId = guestId;
	}

	@Override
	public long getEntryHi0() {
		return entryHi0;
	}

	@Override
	public long getEntryLo0() {
		return entryLo0;
	}

	@Override
	public long getEntryLo1() {
		return entryLo1;
	}

	@Override
	public long getPageMask() {
		return pageMask;
	}

	@Override
	public long getGuestId() {
		return guestId;
	}

}
