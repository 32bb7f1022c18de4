/*
 * Mutable settings bean for the trace options that apply across every ITcbRev* revision, plus the
 * revision number itself in tcbRev. The constructor gives the two enum settings non-null defaults,
 * while the remaining flags start false and the ints start 0. Every setter stores its argument
 * unchanged, with no validation and no coupling between fields. Callers fill in only the options
 * they need and read them back through the same interface.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITcbRevAll;

public class TcbRevAll implements ITcbRevAll {
	/**
	 * A revision number stored as given; nothing here checks it against the ITcbRev* classes that
	 * are in use.
	 */
	int tcbRev;

	/**
	 * Five independent flags, from debug to user, each defaulting to false.
	 */
	boolean debug;
	boolean exception;
	boolean supervisor;
	boolean kernel;
	boolean user;
	/**
	 * Paired with traceAllProcesses; both may be set at once because nothing here clears the
	 * other.
	 */
	int traceSpecificAsid;
	boolean traceAllProcesses;
	/**
	 * Any int is accepted, including 0 and negative values.
	 */
	int syncPeriod;
	boolean offChip;
	boolean cycleAccurate;
	boolean inhibitOverflow;
	boolean allBranches;
	boolean calibrationMode;
	boolean enableInitially;
	boolean hwDebugMode;
	/**
	 * This is a flag of its own, separate from enableInitially; setting one leaves the other
	 * untouched.
	 */
	boolean enableTrace;

	ClockRatios clockRatio;
	OnChipTrace onChipToFrom;
	
	/**
	 * Only the two enum fields get explicit starting values, HDI_1_TO_1 and HDI_TRACE_FROM;
	 * everything else keeps the Java defaults.
	 */
	public TcbRevAll()
	{
		this.clockRatio = ClockRatios.HDI_1_TO_1;
		this.onChipToFrom = OnChipTrace.HDI_TRACE_FROM; 
	}

	@Override
	public int getTcbRev() {
		return tcbRev;
	}

	@Override
	public void setTcbRev(int tcbRev) {
		this.tcbRev = tcbRev;
	}
	
	@Override
	public boolean isDebug() {
		return debug;
	}

	@Override
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	@Override
	public boolean isException() {
		return exception;
	}

	@Override
	public void setException(boolean exception) {
		this.exception = exception;
	}

	@Override
	public boolean isSupervisor() {
		return supervisor;
	}

	@Override
	public void setSupervisor(boolean supervisor) {
		this.supervisor = supervisor;
	}

	@Override
	public boolean isKernel() {
		return kernel;
	}

	@Override
	public void setKernel(boolean kernel) {
		this.kernel = kernel;
	}

	@Override
	public boolean isUser() {
		return user;
	}

	@Override
	public void setUser(boolean user) {
		this.user = user;
	}

	@Override
	public int getTraceSpecificAsid() {
		return traceSpecificAsid;
	}

	@Override
	public void setTraceSpecificAsid(int traceSpecificAsid) {
		this.traceSpecificAsid = traceSpecificAsid;
	}

	@Override
	public boolean isTraceAllProcesses() {
		return traceAllProcesses;
	}

	@Override
	public void setTraceAllProcesses(boolean traceAllProcesses) {
		this.traceAllProcesses = traceAllProcesses;
	}

	@Override
	public int getSyncPeriod() {
		return syncPeriod;
	}

	@Override
	public void setSyncPeriod(int syncPeriod) {
		this.syncPeriod = syncPeriod;
	}

	@Override
	public boolean isOffChip() {
		return offChip;
	}

	@Override
	public void setOffChip(boolean offChip) {
		this.offChip = offChip;
	}

	@Override
	public boolean isCycleAccurate() {
		return cycleAccurate;
	}

	@Override
	public void setCycleAccurate(boolean cycleAccurate) {
		this.cycleAccurate = cycleAccurate;
	}

	@Override
	public boolean isInhibitOverflow() {
		return inhibitOverflow;
	}

	@Override
	public void setInhibitOverflow(boolean inhibitOverflow) {
		this.inhibitOverflow = inhibitOverflow;
	}

	@Override
	public boolean isAllBranches() {
		return allBranches;
	}

	@Override
	public void setAllBranches(boolean allBranches) {
		this.allBranches = allBranches;
	}

	@Override
	public boolean isCalibrationMode() {
		return calibrationMode;
	}

	@Override
	public void setCalibrationMode(boolean calibrationMode) {
		this.calibrationMode = calibrationMode;
	}
	
	
	@Override
	public void setEnableTrace(boolean val) {
		this.enableTrace = val;
	}

	@Override
	public boolean isEnableTrace() {
		return enableTrace;
	}


	@Override
	public boolean isEnableInitially() {
		return enableInitially;
	}

	@Override
	public void setEnableInitially(boolean enableInitially) {
		this.enableInitially = enableInitially;
	}

	@Override
	public boolean isHwDebugMode() {
		return hwDebugMode;
	}

	@Override
	public void setHwDebugMode(boolean hwDebugMode) {		
		this.hwDebugMode = hwDebugMode;
	}

	@Override
	public ClockRatios getClockRatio() {
		return clockRatio;
	}

	/**
	 * Null is not rejected, so after setClockRatio(null) the getter returns null rather than the
	 * constructor default.
	 */
	@Override
	public void setClockRatio(ClockRatios clockRatio) {
		this.clockRatio = clockRatio;
	}

	@Override
	public OnChipTrace getOnChipToFrom() {
		return onChipToFrom;
	}

	/**
	 * Null is accepted here just as it is in setClockRatio.
	 */
	@Override
	public void setOnChipToFrom(OnChipTrace onChipToFrom) {
		this.onChipToFrom = onChipToFrom;
	}

}
