/*
 * Adjusts ld32 text built by the base class on MSA-capable devices, choosing between dashed data,
 * the 8-digit value and a misaligned marker from the MSA flag, the address alignment, isUpr128 and
 * an all-ones raw value; every other case returns the incoming text.
 */
package com.selnerel.trace.dq.core;

class ConstructorLd32 extends ConstructorLdSt {

	public ConstructorLd32(int bits, String prefix) {
		super(bits, prefix);
	}


	/**
	 * Apply specific ld32 adjustments to earlier MSAce adjustments.
	 */
	@Override
	public String constructLegacyMsa(String current, String preFormattedAddressString, long value,
			TraceRecord traceRecord
		) {
		String result = current;
	
		if(MipsDequeEngine.deviceConfiguration.supportsMsa) {
			if (traceRecord.msa) {
				// An address such as 0x1004 has low bits 4, so the record is misaligned, and
				// isUpr128 then decides whether the value is shown.
				if ((traceRecord.addr & 0x0000000000000007) != 0) {
	
					if(traceRecord.isUpr128) {
						result = "ld32  " + preFormattedAddressString + "   " +
								String.format("0x%1$08X", value) + "    misaligned";
					}
					else {
						result = "ld32  " + preFormattedAddressString
								+ "   0x----------------"
								+ "    misaligned";
					}
				} else if (traceRecord.value == 0xFFFFFFFFFFFFFFFFL){
					result = "ld32  " + preFormattedAddressString + "   0x----------------";
				}
				
			} else {
				// For non-MSA records, an all-ones raw value prints as dashes unless isUpr128 is
				// set.
				if ((traceRecord.value == 0xFFFFFFFFFFFFFFFFL) && !traceRecord.isUpr128) {
					result = "ld32  " + preFormattedAddressString + "   0x----------------";
				} 
			}
		}
		
		return result;
	}

}
