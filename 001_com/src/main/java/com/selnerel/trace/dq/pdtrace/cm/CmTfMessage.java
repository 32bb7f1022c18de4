package com.selnerel.trace.dq.pdtrace.cm;

import com.selnerel.trace.dq.model.IPrintTmFormat;

import java.math.BigInteger;

/*
 * Base class for decoded trace format CM messages.
 */
public abstract class CmTfMessage implements IPrintTmFormat {

	/**
	 * Width of the message in bits. The padding steps below need it to be at least the bit length
	 * of rawData and no more than the length of ZEROES.
	 */
	public int msgBitCount = 0;
	public long frameValue = 0;
	public long frameNumMajor = 0;
	
	public BigInteger rawData;

	private static final String ZEROES = new String("0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
	private static final String SPACES = new String("                                                                                                                                                                                                                                                                ");

	/*
	 * Print the binary string of the value.
	 */
	public void printBinary() {
		String tmp = rawData.toString(2);
		// Left-pads with zeros so the string is exactly msgBitCount characters, with the MSB
		// first.
		String pad = ZEROES.substring(0, msgBitCount-tmp.length());
		String tmp2 = pad + tmp;
		
		// Example: 14 bits gives 3 full nibbles and a 2-bit leading group, printed as two spaces
		// plus the 2 bits.
		int nibbles = msgBitCount / 4;		// Number of full nibbles.
		int start = msgBitCount % 4;			// Any partial at start?
		
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%1$06d", frameNumMajor))
			.append(" CM35_TF1: ")
			.append(String.format("%1$03d ", msgBitCount));
		int index = 0;
		if (start > 0) {
			sb.append(SPACES.substring(0, 4-start))
			.append(tmp2.substring(0, start))
			.append(" ");
			index = start;		// next bit to output.
		}
		for (int n=0; n<nibbles; n++) {
			sb.append(tmp2.substring(index, index+4));
			index += 4;
			sb.append(" ");
		}
		System.out.println(sb.toString());
	}

	/*
	 * Get a string of the different TW message fields in binary.
	 */
	public String toStringBinaryFields() {
		String tmp = rawData.toString(2);
		String pad = ZEROES.substring(0, msgBitCount-tmp.length());
		String tmp2 = pad + tmp;
		
		int[] fieldWidths = getFieldWidths();		
		int accum = 0;
		int fwIndex = -1;		// start on left (MSB) of data
		
		for (int f=0; f<fieldWidths.length; f++) {
			accum += fieldWidths[f];
			if (accum == msgBitCount) {
				fwIndex = f;
				break;
			}
		}
		accum = accum - 1;		// Because accum is now the highest numbered bit in the msg.
		
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%1$06d", frameNumMajor))
			.append(" ")
			.append(getClass().getSimpleName())
			.append(": ")
			.append(String.format("%1$28X ", rawData))
			.append(String.format("%1$03d ", msgBitCount));

		// The padded string starts at the MSB, so fields are emitted from the highest one down.
		int index = 0;		// first bit to output.
		for (; fwIndex >= 0; fwIndex--) {
			int w = fieldWidths[fwIndex];
			sb.append(tmp2.substring(index, index+w))
			.append(" ");
			index += w;
		}
		return sb.toString();
	}

	public int[] getFieldWidths() {
		int[] msgEnd = { 0 };
		return msgEnd;
	}

}
