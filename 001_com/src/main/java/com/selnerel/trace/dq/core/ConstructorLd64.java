/*
 * Adjusts ld64 text on MSA-capable devices by MSA flag, address alignment, isUpr128 and an
 * all-ones raw value, and otherwise returns the incoming text unchanged.
 */
package com.selnerel.trace.dq.core;

class ConstructorLd64 extends ConstructorLdSt {

	public ConstructorLd64(int bits, String prefix) {
		super(bits, prefix);
	}

	/**
	 * Apply specific ld64 adjustments to earlier MSAce adjustments.
	 */
	@Override
	public String constructLegacyMsa(String current, String preFormattedAddressString, long value,
			TraceRecord traceRecord
		) {
		String result = current;
		
		if(MipsDequeEngine.deviceConfiguration.supportsMsa) {
			if (traceRecord.msa) {
				if ((traceRecord.addr & 0x7) != 0) {
					// The choice is the reverse of ld32: the 16-digit value is shown only when
					// isUpr128 is clear.
					if (!traceRecord.isUpr128) {
						result = "ld64  " + preFormattedAddressString
								+ "   " + String.format("0x%1$016X", value) + "    misaligned";
					}
					else {
						result = "ld64  " + preFormattedAddressString
								+ "   0x----------------"
								+ "    misaligned";
					}
				} else if(traceRecord.value == -1){
					result = "ld64  " + preFormattedAddressString + "   0x----------------";
				}
			} else {
				if ((traceRecord.value == -1) && !traceRecord.isUpr128) {
					result = "ld64  " + preFormattedAddressString + "   0x----------------";
				}
			}
		}
		
		return result;
	}
}
