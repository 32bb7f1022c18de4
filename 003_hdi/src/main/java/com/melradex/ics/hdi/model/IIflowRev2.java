/*
 * Boolean trace switches, each read by a getter and changed by a paired setter; only the setters
 * declare HdiException, so a change can fail while reading the current value cannot.
 */
package com.melradex.ics.hdi.model;

public interface IIflowRev2 {
	boolean getEnableSpecialTrace();
	void setEnableSpecialTrace(boolean b) throws HdiException;

	boolean getDeltaCycleMode();
	void setDeltaCycleMode(boolean b) throws HdiException;

	boolean getBreakpointMatch();
	void setBreakpointMatch(boolean b) throws HdiException;

	boolean getFilteredDataTrace();
	void setFilteredDataTrace(boolean b) throws HdiException;
	
	boolean getExcCallReturn();
	void setExcCallReturn(boolean b) throws HdiException;

	boolean getFuncCallReturn();
	void setFuncCallReturn(boolean b) throws HdiException;
	
	boolean getExtendedFilteredDataTrace();
	void setExtendedFilteredDataTrace(boolean b) throws HdiException;
	
}
