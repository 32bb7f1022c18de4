/*
 * Holds a snapshot of PC sampling status: whether sampling is running, the elapsed milliseconds,
 * and the counts of stored and non-stored samples. Values are fixed at construction, with no
 * setters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IPcSamplingStatus;

@SuppressWarnings("restriction")
public class PcSamplingStatus implements IPcSamplingStatus {
	boolean isRunning;
	long milliseconds;
	long numStoredSamples;
	long numNonStoredSamples;
	
	/**
	 * Stores the four values as given, with no range or consistency checks.
	 */
	public PcSamplingStatus(boolean isRunning, long milliseconds, long numStoredSamples, long numNonStoredSamples) {
		this.isRunning = isRunning;
		this.milliseconds = milliseconds;
		this.numStoredSamples = numStoredSamples;
		this.numNonStoredSamples = numNonStoredSamples;
	}
	
	@Override
	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public long milliseconds() {
		return milliseconds;
	}

	@Override
	public long numNonStoredSamples() {
		return numNonStoredSamples;
	}

	@Override
	public long numStoredSamples() {
		return numStoredSamples;
	}
}
