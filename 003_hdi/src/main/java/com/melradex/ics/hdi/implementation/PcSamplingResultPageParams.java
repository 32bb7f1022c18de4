/*
 * Gathers the filter settings for requesting PC sampling result pages: a start address, a sample
 * type, and an "all" flag plus a specific filter value for each of ASID, TC, EVA and guest ID. It
 * has only setters; the package-private fields are read directly by code in the same package.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IPcSamplingResultPageParams;
import com.melradex.ics.hdi.model.IPcSamplingType;

@SuppressWarnings("restriction")
public class PcSamplingResultPageParams implements
		IPcSamplingResultPageParams {
	boolean allAsid;
	boolean allTc;
	int asidFilter;
	long startAddr;
	int tcFilter;
	/**
	 * The sample type defaults to PCSAMP_PC until setSampleType changes it.
	 */
	IPcSamplingType sampleType = IPcSamplingType.PCSAMP_PC;
	boolean allEva;
	int evaFilter;
	/**
	 * Only allGuestId starts true. allAsid, allTc and allEva start false, and every filter value
	 * starts at 0.
	 */
	boolean allGuestId = true;
	int guestIdFilter;
	
	public void setAllAsid(boolean val) {
		allAsid = val;
	}
	public void setAllTc(boolean val) {
		allTc = val;
	}
	public void setAsidFilter(int val) {
		asidFilter = val;
	}
	public void setStartAddr(long val) {
		startAddr = val;
	}
	public void setTcFilter(int val) {
		tcFilter = val;
	}
	public void setSampleType(IPcSamplingType type) {
		sampleType = type;
	}
	@Override
	public void setAllEva(boolean val) {
		allEva = val;
	}
	@Override
	public void setEvaFilter(int val) {
		evaFilter = val;
	}
	@Override
	public void setAllGuestId(boolean val) {
		allGuestId = val;
	}
	@Override
	public void setGuestIdFilter(int val) {
		guestIdFilter = val;
	}
}
