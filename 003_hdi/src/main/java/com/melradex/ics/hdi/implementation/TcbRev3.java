/*
 * Mutable settings bean for the ITcbRev3 trace options. It starts with all flags false and all
 * numbers 0, and every setter stores its value unchanged. tcbsys is the only long here. Values are
 * copied in and out without masking, so bounding them is up to the caller.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITcbRev3;

public class TcbRev3 implements ITcbRev3 {

	/**
	 * A count setting stored as any int, negative values included.
	 */
	int pmTraceCounters;
	boolean pmSyncPoints;
	boolean pmBkptTrigger;
	boolean pmFuncCallReturn;
	boolean pmOverflow;
	boolean filteredDataTrace;
	boolean enhancedInstComplete;
	boolean systemTraceEnable;
	boolean systemTraceCapture;
	/**
	 * Held in a long, so a value up to 4294967295 stays non-negative.
	 */
	long tcbsys;
	
	@Override
	public int getPmTraceCounters() {
		return pmTraceCounters;
	}

	@Override
	public void setPmTraceCounters(int pmTraceCounters) {
		this.pmTraceCounters = pmTraceCounters;
	}

	@Override
	public boolean isPmSyncPoints() {
		return pmSyncPoints;
	}

	@Override
	public void setPmSyncPoints(boolean pmSyncPoints) {
		this.pmSyncPoints = pmSyncPoints;
	}

	@Override
	public boolean isPmBkptTrigger() {
		return pmBkptTrigger;
	}

	@Override
	public void setPmBkptTrigger(boolean pmBkptTrigger) {
		this.pmBkptTrigger = pmBkptTrigger;
	}

	@Override
	public boolean isPmFuncCallReturn() {
		return pmFuncCallReturn;
	}

	@Override
	public void setPmFuncCallReturn(boolean pmFuncCallReturn) {
		this.pmFuncCallReturn = pmFuncCallReturn;
	}

	@Override
	public boolean isPmOverflow() {
		return pmOverflow;
	}

	@Override
	public void setPmOverflow(boolean pmOverflow) {
		this.pmOverflow = pmOverflow;
	}

	@Override
	public boolean isFilteredDataTrace() {
		return filteredDataTrace;
	}

	@Override
	public void setFilteredDataTrace(boolean filteredDataTrace) {
		this.filteredDataTrace = filteredDataTrace;
	}

	@Override
	public boolean isEnhancedInstComplete() {
		return enhancedInstComplete;
	}

	@Override
	public void setEnhancedInstComplete(boolean enhancedInstComplete) {
		this.enhancedInstComplete = enhancedInstComplete;
	}

	@Override
	public boolean isSystemTraceEnable() {
		return systemTraceEnable;
	}

	@Override
	public void setSystemTraceEnable(boolean val) {
		systemTraceEnable = val;		
	}

	@Override
	public boolean isSystemTraceCapture() {
		return systemTraceCapture;
	}

	@Override
	public void setSystemTraceCapture(boolean val) {
		systemTraceCapture = val;		
	}

	@Override
	public long getTcbsys() {
		return tcbsys;
	}

	/**
	 * The long is stored unchanged; no masking to 32 bits happens here despite the parameter name.
	 */
	@Override
	public void setTcbsys(long val_u32) {
		this.tcbsys = val_u32;		
	}
}
