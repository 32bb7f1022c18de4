/*
 * Getter and setter pairs for BCM trace options; only the setters declare HdiException.
 */
package com.melradex.ics.hdi.model;

public interface IBcmExtensions {
	boolean getErrorMode(); 
	void setErrorMode(boolean b) throws HdiException;

	boolean getCompactTrace(); 
	void setCompactTrace(boolean b) throws HdiException;

	boolean getFuncCallReturn(); 
	void setFuncCallReturn(boolean b) throws HdiException;
	
	/**
	 * The trigger type is a plain int, so any value can be passed.
	 */
	int getTriggerType();
	void setTriggerType(int triggerType) throws HdiException;

	/**
	 * Get/set the 8-bit trigger mask value for trigger type HDI_BREAK_TRACE_TRIGGER
	 */
	int getTriggerMask();
	void setTriggerMask(int mask) throws HdiException;
}
