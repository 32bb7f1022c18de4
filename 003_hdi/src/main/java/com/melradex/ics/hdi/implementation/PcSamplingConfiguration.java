/*
 * Bundles an address mask, a granularity and a collection-params object into one PC sampling
 * configuration. The no-arg constructor fills in defaults, and the three-argument constructor
 * stores what it is given.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IPcSamplingCollectionParams;
import com.melradex.ics.hdi.model.IPcSamplingConfigurationCopy;

@SuppressWarnings("restriction")
public class PcSamplingConfiguration implements
		IPcSamplingConfigurationCopy {
	long addrMask;
	long granularity;
	IPcSamplingCollectionParams collectionParams;
	
	public PcSamplingConfiguration() {
		// Mask -1 sets all 64 bits of the long. Granularity is 4, and the collection params are a
		// fresh PcSamplingCollectionParams with its own defaults.
		this((long)-1, (long)4, new PcSamplingCollectionParams());
	}
	
	public PcSamplingConfiguration(long addrMask, long granularity, IPcSamplingCollectionParams collectionParams) {
		this.addrMask = addrMask;
		this.granularity = granularity;
		// Keeps the given reference with no null check, so later changes to that object show
		// through collectionParams().
		this.collectionParams = collectionParams;
	}
	
	@Override
	public long getAddrMask() {
		return addrMask;
	}

	@Override
	public long getGranularity() {
		return granularity;
	}

	public void setAddrMask(long val) {
		addrMask = val;
	}
	public void setGranularity(long val) {
		granularity = val;
	}
	@Override
	public IPcSamplingCollectionParams collectionParams() {
		return collectionParams;
	}
}
