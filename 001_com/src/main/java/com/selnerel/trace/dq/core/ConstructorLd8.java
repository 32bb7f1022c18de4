/*
 * On an MSA-capable device, any MSA ld8 record is reported with dashed data and no alignment
 * check; other records keep the text built by the base class.
 */
package com.selnerel.trace.dq.core;

class ConstructorLd8 extends ConstructorLdSt {

	public ConstructorLd8(int bits, String prefix) {
		super(bits, prefix);
	}

	/**
	 * Apply specific ld8 adjustments to earlier MSAce adjustments. 
	 */
	@Override
	public String constructLegacyMsa(String current, String preFormattedAddressString, long value,
			TraceRecord traceRecord
		) {
		String result = current;
		
		if(MipsDequeEngine.deviceConfiguration.supportsMsa && traceRecord.msa) {
			result = "ld8   " + preFormattedAddressString + "   0x----------------";
		}
		
		return result;
	}
}
