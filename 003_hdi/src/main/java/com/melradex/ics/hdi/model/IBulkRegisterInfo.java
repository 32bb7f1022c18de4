package com.melradex.ics.hdi.model;

/**
 * getNumberOfBits has meaning only for MSA vector bulk reads. Take only getValue from other reads.
 */
public interface IBulkRegisterInfo {
	 /** 
	    *Use this value member to retrieve the value
	    * @return {@code long} 
	    */
	public long getValue();
	 /** 
	    *Provides the information about the number of bits set to 1 in this vector register.
	    *
	    * At this time, this value is valid only for HDI_BULK_MSA_REG_READ calls.  It can be expanded to include 
	     * other uses if/when needed.
	    *
	    * @return {@code int} 
	    */
	public int getNumberOfBits();
}
