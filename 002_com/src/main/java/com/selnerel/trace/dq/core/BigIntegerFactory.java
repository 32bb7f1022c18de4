/*
 * Builds non-negative BigIntegers from hex strings or longs, reading a negative result as a 64-bit
 * two's-complement value.
 */
package com.selnerel.trace.dq.core;

import java.math.BigInteger;

public class BigIntegerFactory {
	private static int BIT_LEN = 64;

	/**
	 * 
	 * @param num unsigned hex string
	 */
	public static BigInteger makeBigInteger(String num){
		BigInteger b = new BigInteger(num, 16);
		if(b.compareTo(BigInteger.ZERO) < 0){
			// Adding 2^64 turns -1 into 0xFFFFFFFFFFFFFFFF.
			b = b.add(BigInteger.ONE.shiftLeft(BIT_LEN));
		}
		return b;
	}
	
	public static BigInteger makeBigInteger(long num){
		BigInteger b = BigInteger.valueOf(num);
		if(b.compareTo(BigInteger.ZERO) < 0){
			b = b.add(BigInteger.ONE.shiftLeft(BIT_LEN));
		}
		return b;
	}
	
}
