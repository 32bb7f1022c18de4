/*
 * Holds one page of PC sampling counts together with the address, ASID, TC, EVA and guest ID it
 * belongs to. All values come from the constructor and have no setters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IPcSamplingResultPage;

@SuppressWarnings("restriction")
public class PcSamplingResultPage implements IPcSamplingResultPage {
	long addr;
	int asid;
	int tc;
	int eva;
	int guestId;
	long[] data;
	
	public PcSamplingResultPage(long addr, int asid, int tc, int eva, int guestId, long[] data) {
		this.addr = addr;
		this.asid = asid;
		this.tc = tc;
		this.eva = eva;
		this.guestId = guestId;
		// Keeps the caller's array rather than a copy, so getData returns that same array and any
		// changes to it change this page.
		this.data = data;
	}
	
	@Override
	public long getAddr() {
		return addr;
	}

	@Override
	public int getAsid() {
		return asid;
	}

	@Override
	public long[] getData() {
		return data;
	}
	
	/**
	 * The int tc field is widened to long on return.
	 */
	@Override
	public long getTc() {
		return tc;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(Long.toHexString(data[i]));
		}
		return String.format("pcsamp result page: addr=%x, asid=%d, tc=%d, data=[%s]", addr, asid, tc, sb.toString());
	}

	@Override
	public int getEva() {
		return eva;
	}

	@Override
	public int getGuestId() {
		return guestId;
	}
}
