/*
 * Holds seven independent trace-option flags as plain booleans, each with a getter and setter that
 * only store or return its value. Nothing here checks combinations of flags or sends anything to
 * the server, so a change takes effect only when other code reads these values.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IIflowRev2;

public class IflowRev2 implements IIflowRev2 {
    /**
     * Every flag starts false, Java's default for boolean fields, until its setter is called.
     */
    boolean breakpointMatch;
    boolean deltaCycleMode;
    boolean enableSpecialTrace;
    boolean excCallReturn;
    boolean filteredDataTrace;
    boolean funcCallReturn;
    boolean extendedFilteredDataTrace;
    
	@Override
	public boolean getBreakpointMatch() {
		return breakpointMatch;
	}

	@Override
	public boolean getDeltaCycleMode() {
		return deltaCycleMode;
	}

	@Override
	public boolean getEnableSpecialTrace() {
		return enableSpecialTrace;
	}

	@Override
	public boolean getExcCallReturn() {
		return excCallReturn;
	}

	@Override
	public boolean getFilteredDataTrace() {
		return filteredDataTrace;
	}

	@Override
	public boolean getFuncCallReturn() {
		return funcCallReturn;
	}

	/**
	 * Setters only assign their own field; setting one flag never changes another.
	 */
	@Override
	public void setBreakpointMatch(boolean val) {
		breakpointMatch = val;
	}

	@Override
	public void setDeltaCycleMode(boolean val) {
		deltaCycleMode = val;
	}

	@Override
	public void setEnableSpecialTrace(boolean val) {
		enableSpecialTrace = val;
	}

	@Override
	public void setExcCallReturn(boolean val) {
		excCallReturn = val;
	}

	@Override
	public void setFilteredDataTrace(boolean val) {
		filteredDataTrace = val;
	}

	@Override
	public void setFuncCallReturn(boolean val) {
		funcCallReturn = val;
	}

	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean getExtendedFilteredDataTrace() {
		return extendedFilteredDataTrace;
	}

	// -----------------------------------------------------------------------------------------------------------------
	public void setExtendedFilteredDataTrace(boolean val) { extendedFilteredDataTrace = val; }
}
