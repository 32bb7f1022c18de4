/*
 * Describes one sampled address range as a start address and a byte count. It has no setters and
 * prints the range in hex.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IPcSamplingRegion;

@SuppressWarnings("restriction")
public class PcSamplingRegion implements IPcSamplingRegion {
	long startAddr;
	long numBytes;
	
	public PcSamplingRegion(long startAddr, long numBytes) {
		this.startAddr = startAddr;
		this.numBytes = numBytes;
	}

	@Override
	public long getNumBytes() {
		return numBytes;
	}

	@Override
	public long getStartAddr() {
		return startAddr;
	}
	
	@Override
	public String toString()
	{
		// The end shown is start plus length, exclusive. For example, start 0x1000 with 0x100
		// bytes prints "[1000..1100]". The long addition wraps on overflow.
		return String.format("[%x..%x]", startAddr, startAddr+numBytes);
	}
}
