/*
 * Int getters and setters for a specific ASID and guest sit beside boolean all-processes and
 * all-guests switches; only setters throw HdiException.
 */
package com.melradex.ics.hdi.model;

public interface IIflowRev3 {
	int getTraceSpecificAsid();
	void setTraceSpecificAsid(int asid) throws HdiException;

	boolean getTraceAllProcesses();
	void setTraceAllProcesses(boolean b) throws HdiException;
	
	int getTraceSpecificGuest();
	void setTraceSpecificGuest(int guest) throws HdiException;

	boolean getTraceAllGuests();
	void setTraceAllGuests(boolean b) throws HdiException;
	
}
