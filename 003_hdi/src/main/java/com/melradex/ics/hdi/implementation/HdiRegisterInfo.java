/*
 * Pairs a register value with its width in bits; both are fixed at construction and returned
 * unchanged by the getters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IRegisterInfo;

//==========================================================================
//
//	Notes: Description of a register
//
//-------
public class HdiRegisterInfo implements IRegisterInfo {
	int numBits;
	long value;
	
	public int getNumBits() { return numBits; }
	public long getValue() { return value; }
	
	public HdiRegisterInfo(int numBits, long value) { this.numBits=numBits; this.value=value; }
}
