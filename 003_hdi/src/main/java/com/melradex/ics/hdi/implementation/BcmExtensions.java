/*
 * In-memory settings record holding three boolean modes and two integer trigger fields, each
 * setter storing its argument unchanged. The setters declare HdiException, but none of them
 * throws, and nothing here sends the values anywhere; they stay until read back through the
 * getters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IBcmExtensions;

public class BcmExtensions implements IBcmExtensions
{
	
	boolean compactTrace;
	boolean errorMode;
	boolean funcCallReturn;
	/**
	 * Mask and type are kept as raw ints with no range check.
	 */
	int triggerMask;
	int triggerType;


	public boolean getCompactTrace() {
		return compactTrace;
	}

	public boolean getErrorMode() {
		return errorMode;
	}

	public boolean getFuncCallReturn() {
		return funcCallReturn;
	}

	public int getTriggerMask() {
		return triggerMask;
	}

	public int getTriggerType() {
		return triggerType;
	}

	public void setCompactTrace(boolean val) throws HdiException 
	{
		compactTrace = val;
	}

	public void setErrorMode(boolean val) throws HdiException 
	{
		errorMode = val;
	}

	public void setFuncCallReturn(boolean val) throws HdiException 
	{
		funcCallReturn = val;
	}

	public void setTriggerMask(int val) throws HdiException 
	{
		triggerMask = val;
	}

	public void setTriggerType(int val) throws HdiException 
	{
		triggerType = val;
	}

}
