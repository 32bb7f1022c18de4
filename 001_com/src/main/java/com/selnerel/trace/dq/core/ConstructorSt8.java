/*
 * On MSA-capable devices, rewrites st8 text: misaligned MSA records get a marker, an all-ones
 * value becomes dashes, and an aligned MSA store with a byte count shows only that many low bytes,
 * with dashes in front.
 */
package com.selnerel.trace.dq.core;

class ConstructorSt8 extends ConstructorLdSt {

	public ConstructorSt8(int bits, String prefix) {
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

			// Alignment is judged on the low three address bits, so 0x1001 is misaligned; a
			// non-MSA record there keeps its text unless the value is all ones.
			if (b != 0) {
				if (value == 0xFFFFFFFFFFFFFFFFL) {
					result = "st8   " + preFormattedAddressString + "   0x----------------";

					if(traceRecord.msa) {
						result += "      misaligned";
					}
				}
				else if(traceRecord.msa) {
					result += "      misaligned";
				}

			} else if (value == 0xFFFFFFFFFFFFFFFFL) {
				result = "st8   " + preFormattedAddressString + "   0x----------------";

			} else if(traceRecord.msa && traceRecord.nbytes > 0) {
				// For nbytes 1, m is 14, mask is 0xFF and the format is "%02X", so value 0x1234
				// prints as "0x--------------34".
				n = (int) traceRecord.nbytes;
				m = 16 - n * 2;
				mask = 0xFFFFFFFFL >> (32 - n * 8);
				format = "%0" + n*2 + "X";
				result = String.format("%1$016X", value & mask);
				// Replacing the leading m digits with dashes keeps the field 16 characters wide.
				sub = result.substring(0, m).replaceAll("[\\w]", "-");
				mis = String.format(format, value & mask);

				result = "st8   " + preFormattedAddressString + "   "
						+ "0x" + sub + mis;
			}
			else if ((traceRecord.addr & 7) != 0) {
				result = "st8   " + preFormattedAddressString + String.format("   0x%1$016X", value);
				if(traceRecord.msa) {
					result += "       misaligned";
				}
			}
		}
		
		return result;
	}
	
}
