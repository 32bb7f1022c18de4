/*
 * Holds the flags that choose what PC sampling collects and which qualifiers apply. A new instance
 * samples instruction addresses and captures ASID, TC and guest ID, with data-address sampling and
 * both qualifiers off. Each flag has a plain setter and getter with no checks between them.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IPcSamplingCollectionParams;

@SuppressWarnings("restriction")
public class PcSamplingCollectionParams implements
		IPcSamplingCollectionParams {
	/**
	 * Defaults: captureAsid, captureTc, sampleInstAddresses and captureGuestId start true, while
	 * DAsampQualifyOnTrigger, sampleDataAddresses and PCsampQualifyOnIcacheMiss start false.
	 */
	boolean captureAsid = true;
	boolean captureTc = true;
	boolean DAsampQualifyOnTrigger = false;
	boolean sampleDataAddresses = false;
	boolean sampleInstAddresses = true;
	boolean PCsampQualifyOnIcacheMiss = false;
	boolean captureGuestId = true;
	public boolean isCaptureAsid() {
		return captureAsid;
	}
	public boolean isCaptureTc() {
		return captureTc;
	}
	@Override
	public boolean isDAsampQualifyOnTrigger() {
		return DAsampQualifyOnTrigger;
	}
	@Override
	public boolean isPCsampQualifyOnIcacheMiss() {
		return PCsampQualifyOnIcacheMiss;
	}
	@Override
	public boolean isSampleDataAddresses() {
		return sampleDataAddresses;
	}
	@Override
	public boolean isSampleInstAddresses() {
		return sampleInstAddresses;
	}
	public void setCaptureAsid(boolean val) {
		captureAsid = val;
	}
	public void setCaptureTc(boolean val) {
		captureTc = val;
	}
	public void setDAsampQualifyOnTrigger(boolean val) {
		DAsampQualifyOnTrigger = val;
	}
	public void setPCsampQualifyOnIcacheMiss(boolean val) {
		PCsampQualifyOnIcacheMiss = val;
	}
	/**
	 * Sets data-address sampling independently of sampleInstAddresses, so both can be true or both
	 * false.
	 */
	public void setSampleDataAddresses(boolean val) {
		sampleDataAddresses = val;
	}
	public void setSampleInstAddresses(boolean val) {
		sampleInstAddresses = val;
	}
	@Override
	public void setCaptureGuestId(boolean val) {
		captureGuestId = val;
	}
	@Override
	public boolean isCaptureGuestId() {
		return captureGuestId;
	}
}
