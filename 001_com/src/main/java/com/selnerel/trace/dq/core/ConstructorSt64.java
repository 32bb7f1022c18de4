/*
 * On MSA-capable devices, rewrites st64 text: misaligned MSA records get a marker, an all-ones
 * value becomes dashes, and an aligned MSA store with a byte count shows only those low bytes,
 * padded with dashes to 16 hex digits.
 */
package com.selnerel.trace.dq.core;

class ConstructorSt64 extends ConstructorLdSt {

	public ConstructorSt64(int bits, String prefix) {
		super(bits, prefix);
	}

	/**
	 * Apply stXX adjustments related to MSA. 
	 */
	@Override
	public String constructLegacyMsa(String current, String preFormattedAddressString, long value,
			TraceRecord traceRecord
		) {
		long b;
		String result = current;
		String sub;
		String mis;
		String format;
		int n;
		int m;
		long mask;

		if(MipsDequeEngine.deviceConfiguration.supportsMsa) {
			b = traceRecord.addr & 7;

			if (b != 0) {
				if (value == 0xFFFFFFFFFFFFFFFFL) {
					result = "st64  " + preFormattedAddressString + "   0x----------------";

					if(traceRecord.msa) {
						result += "      misaligned";
					}
				}
				else if(traceRecord.msa) {
					result += "      misaligned";
				}

			} else if (value == 0xFFFFFFFFFFFFFFFFL) {
				result = "st64  " + preFormattedAddressString + "   0x----------------";

			} else if(traceRecord.msa && traceRecord.nbytes > 0) {
				n = (int) traceRecord.nbytes;
				m = 16 - n;
				// The unsigned shift works on all 64 bits, so nbytes 8 keeps the whole value and
				// nbytes 2 keeps 0xFFFF.
				mask = 0xFFFFFFFFFFFFFFFFL >>> (64 - n * 8);
				format = "%0" + n*2 + "X";
				mis = String.format(format, value & mask);
				result = String.format("%1$016X", value & mask);
				// The dash count follows the length of the digit string: nbytes 2 gives twelve
				// dashes before four digits, and nbytes 8 gives sixteen digits with no dashes.
				m = 16 - mis.length();
				sub = result.substring(0, m).replaceAll("[\\w]", "-");

				result = "st64  " + preFormattedAddressString + "   "
						+ "0x" + sub + mis;
			}
			else if ((traceRecord.addr & 7) != 0) {
				result = "st64  " + preFormattedAddressString + String.format("   0x%1$016X", value);
				result += "      misaligned";
			}
		}
		
		return result;
	}
}
