package com.selnerel.trace.dq.core;

import java.math.BigInteger;

class ConstructorSt128 extends ConstructorLdSt {

	public ConstructorSt128(int bits, String prefix) {
		super(bits, prefix);
	}

	/** Get st128/stXX data value and decode it.
	 * Returns text to be aligned in dload and should
	 * be left aligned in other dqing messages
	 */
	@Override	
	public String toString(TraceRecord traceRecord, String addr) {
		String result;
		
		BigInteger maskedValue = traceRecord.biValue;
		
		if(maskedValue == null) {
			maskedValue = BigInteger.valueOf(traceRecord.value & valueMask);
		}
		else {
			maskedValue = traceRecord.biValue.and(BigInteger.valueOf(valueMask));
		}
		
		// A 128-bit store has no case in the base mask switch, so the mask stays ~0 and keeps all
		// of biValue. There is no overflow, MSA or filtered handling here.
		if(bits > 32) {
			if(maskedValue.longValue() == -1) {
				if(MipsDequeEngine.deviceConfiguration.noUpperData) {
					// One space after the five-character mnemonic keeps addresses in the same
					// column as the two-space st8 to st64 lines.
					result = inst + " " + addr + "   0x----------------";
				}
				else {
					result = inst + " " + addr;
				}
			}
			else {
				result = " " + inst + " " + addr + String.format("   0x%1$016X", maskedValue);
			}
		}
		else {
			result = " " + inst + " " + addr + String.format("   0x%1$08X", maskedValue);
		}
		
		return result;
	}
}
