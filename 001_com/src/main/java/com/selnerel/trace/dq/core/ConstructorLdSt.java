package com.selnerel.trace.dq.core;

import java.math.BigInteger;

/**
 * Base class for building dqOut text for MIPS ldXX/stXX trace records
 */
public abstract class ConstructorLdSt {
	int bits;
	String prefix;
	String inst;
	boolean isStore;
	/**
	 * ~0 keeps all 64 bits, and as BigInteger -1 it keeps every bit of biValue. Only the narrower
	 * masks set below truncate.
	 */
	long valueMask = ~0;

	/**
	 * Used as a place holder so that each ConstructLdSt implementation is able to
	 * supply legacy MSAce adjustments. Only called when supportsMsa is set on the
	 * device configuration.
	 */
	protected String constructLegacyMsa(String current, String preFormattedAddressString, long value,
			TraceRecord traceRecord
		) {
		String result = "";
		
		return result;
	}
	
	/**
	 * The mnemonic is built from prefix and width, and 8-bit ones get a trailing space to match
	 * "ld16". Loads up to 32 bits mask to 32 bits, and stores mask to their width; for example
	 * "st" with 16 gives "st16" and 0xFFFF.
	 */
	public ConstructorLdSt(int bits, String prefix) {
		this.bits = bits;
		this.prefix = prefix;
		this.inst = prefix + Integer.toString(bits) + (bits == 8 ? " " : "");
		this.isStore = prefix.equals("st");
		if (! this.isStore) {
			if(bits <= 32) {
				valueMask = 0xFFFFFFFFl;
			}
		}
		else {
			switch (bits) {
			case 8:
				valueMask = 0xFFl; 
				break;
			case 16:
				valueMask = 0xFFFFl; 
				break;
			case 32:
				valueMask = 0xFFFFFFFFl;
				break;
			}
		}
	}
	

	public String toString(TraceRecord traceRecord, 
						   String address
						   ) {
		String result;
		BigInteger maskedValue = traceRecord.biValue;
		String addr = address;
		
		if(maskedValue == null) {
			maskedValue = BigInteger.valueOf(traceRecord.value & valueMask);
		}
		else {
			maskedValue = traceRecord.biValue.and(BigInteger.valueOf(valueMask));
		}
		
		// Overflow wins over MSA and filtered addressing. Address and data become asterisks sized
		// by the width.
		if (traceRecord.overflow) {
			if (bits > 32) {
				result = inst + "  " + "0x****************   0x****************    overflow";
			} else {
				result = inst + "  " + "0x********   0x********    overflow";
			}

		} else if (MipsDequeEngine.deviceConfiguration.msaDataTraceCapable && traceRecord.msa) {
			result = outputTcb6MsaData(prefix, traceRecord, addr);
		} else {

			if (MipsDequeEngine.deviceConfiguration.isFilteredDataTrace) {
				// The address prints as dashes plus hex of addr; for example, addr 0x3C gives
				// "0x------3C".
				addr = "0x------" + String.format("%1$02X", traceRecord.addr);
			}
			
			if(bits > 32) {
				// All ones in the low 64 bits count as no data. Lines with data start with a
				// space, and placeholder lines do not.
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
			// Runs last and receives the possibly filtered address and the low 64 bits of the
			// masked value.
			if(MipsDequeEngine.deviceConfiguration.supportsMsa) {
				result = constructLegacyMsa(result, addr, maskedValue.longValue(), traceRecord);
			}
		}
		
		return result;
	}
	
	
	/** Construct a dq text blob for an MSA trace record using its 128 bit value,
	 * or a placeholder when no MSA data was captured.
	 */
	private String outputTcb6MsaData(String prefix, TraceRecord traceRecord, String addr) {
		String result;

		if (traceRecord.biValue != null) {
			// Prints the value as 32 hex digits, or a placeholder when no 128-bit data was
			// captured.
			result = prefix + "128 " + addr + "   " + "0x" + String.format("%1$032X", traceRecord.biValue);
		} else {
			result = prefix + "128 " + addr + "   " + "<msa data capture disabled>";
		}

		return result;
	}
	
}
