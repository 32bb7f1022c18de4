/*
 * On an MSA-capable device, replaces the text built for an MSA ld16 record with dashed data; other
 * records keep the text passed in.
 */
package com.selnerel.trace.dq.core;

class ConstructorLd16 extends ConstructorLdSt {

	public ConstructorLd16(int bits, String prefix) {
		super(bits, prefix);
	}

	/**
	 * Apply specific ld16 adjustments to earlier MSAce adjustments. 
	 */
	@Override
	public String constructLegacyMsa(String current, String preFormattedAddressString, long value,
			TraceRecord traceRecord
		) {
		String result = current;
		long b;
	
		if(MipsDequeEngine.deviceConfiguration.supportsMsa && traceRecord.msa) {
			// The low three address bits decide alignment: 0x1002 gives 2, so the dashes are
			// followed by a misaligned marker.
			b = traceRecord.addr & 7;
			if (b != 0) {
				result = "ld16  " + preFormattedAddressString + "   0x----------------" + "    misaligned";
			} else if(traceRecord.msa) {
				result = "ld16  " + preFormattedAddressString + "   0x----------------";
			}
		}
		
		return result;
	}

}
