package com.selnerel.trace.dq.core;

import java.math.BigInteger;

class ConstructorLd128 extends ConstructorLdSt {

	public ConstructorLd128(int bits, String prefix) {
		super(bits, prefix);
	}

	/** Get ld128/ldXX data value and decode it.
	 * Returns text to be aligned in dload and should
	 * be left aligned in other dqing messages
	 */
	@Override	
	public String toString(TraceRecord traceRecord, String addr) {
		String result;
		
		BigInteger maskedValue = traceRecord.biValue;
		
		// With bits above 32 the mask is ~0, and BigInteger -1 keeps every bit of biValue; 32 bits
		// or fewer keep only the low word.
		if(maskedValue == null) {
			maskedValue = BigInteger.valueOf(traceRecord.value & valueMask);
		}
		else {
			maskedValue = traceRecord.biValue.and(BigInteger.valueOf(valueMask));
		}
		
		if(bits > 32) {
			// Low 64 bits all ones count as no data: dashes when noUpperData is set, otherwise
			// only the mnemonic and address.
			if(maskedValue.longValue() == -1) {
				if(MipsDequeEngine.deviceConfiguration.noUpperData) {
					result = inst + "  " + addr + "   0x----------------";
				}
				else {
					result = inst + "  " + addr;
				}
			}
			else {
				result = " " + inst + "  " + addr + String.format("   0x%1$016X", maskedValue);
			}
		}
		else {
			result = " " + inst + "  " + addr + String.format("   0x%1$08X", maskedValue);
		}
		
		return result;
	}
}
