/*
 * Gathers the parameters for a PC sampling results request: start address, byte count,
 * granularity, sample type, and an "all" flag plus a filter value for each of ASID, TC, EVA and
 * guest ID. It has only setters, and same-package code reads the package-private fields directly.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IPcSamplingResultParams;
import com.melradex.ics.hdi.model.IPcSamplingType;

@SuppressWarnings("restriction")
public class PcSamplingResultParams implements
		IPcSamplingResultParams {
	boolean allAsid;
	boolean allTc;
	int asidFilter;
	/**
	 * granularity, numBytes and startAddr start at 0 and are stored exactly as set; nothing here
	 * checks them against each other.
	 */
	long granularity;
	long numBytes;
	long startAddr;
	int tcFilter;
	/**
	 * The sample type defaults to PCSAMP_PC.
	 */
	IPcSamplingType sampleType = IPcSamplingType.PCSAMP_PC;
	boolean allEva;
	int evaFilter;
	/**
	 * As in the page params, only allGuestId starts true. The other "all" flags start false, and
	 * the filter values start at 0.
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
	public void setGranularity(long val) {
		granularity = val;
	}
	public void setNumBytes(long val) {
		numBytes = val;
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
