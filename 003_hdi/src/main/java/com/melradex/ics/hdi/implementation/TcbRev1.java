/*
 * A mutable bag of trace control settings read and written through ITcbRev1 accessors. The empty
 * constructor leaves every flag false and every number 0, so callers must set each option they
 * want. Every setter stores its argument unchanged, with no range check and no link between
 * fields. Values therefore stay exactly as the last setter left them.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITcbRev1;

public class TcbRev1 implements ITcbRev1 {

	/**
	 * Capture flags choose which kinds of access are recorded; each one is independent of the
	 * others.
	 */
	boolean capturePc; 
	boolean captureLoadAddresses;
	boolean captureStoreAddresses;
	boolean captureLoadDataCycles;
	boolean captureStoreDataCyles;
	/**
	 * Miss and call/return flags, together with recordImLsmFcr, are plain booleans with no
	 * coupling enforced here.
	 */
	boolean instMiss;
	boolean loadStoreMiss;
	boolean funcCallReturn;
	boolean recordImLsmFcr;
	/**
	 * An arbitrary int with no range check, so negative values are kept as given.
	 */
	int processorId; 
	/**
	 * Paired with traceSpecificCpu below; nothing here stops both from being set at once.
	 */
	boolean traceAllCpus;
	int traceSpecificCpu; 
	/**
	 * Paired with traceSpecificTc in the same way as the CPU pair above.
	 */
	boolean traceAllTcs;
	int traceSpecificTc;
	boolean traceTcInfo;
	boolean stopWhenFull;
	
	public TcbRev1() {
	}
	
	@Override
	public boolean isCapturePc() {
		return capturePc;
	}
	@Override
	public void setCapturePc(boolean capturePc) {
		this.capturePc = capturePc;
	}
	@Override
	public boolean isCaptureLoadAddresses() {
		return captureLoadAddresses;
	}
	@Override
	public void setCaptureLoadAddresses(boolean captureLoadAddresses) {
		this.captureLoadAddresses = captureLoadAddresses;
	}
	@Override
	public boolean isCaptureStoreAddresses() {
		return captureStoreAddresses;
	}
	@Override
	public void setCaptureStoreAddresses(boolean captureStoreAddresses) {
		this.captureStoreAddresses = captureStoreAddresses;
	}
	@Override
	public boolean isCaptureLoadDataCycles() {
		return captureLoadDataCycles;
	}
	@Override
	public void setCaptureLoadDataCycles(boolean captureLoadDataCycles) {
		this.captureLoadDataCycles = captureLoadDataCycles;
	}
	@Override
	public boolean isCaptureStoreDataCyles() {
		return captureStoreDataCyles;
	}
	@Override
	public void setCaptureStoreDataCyles(boolean captureStoreDataCyles) {
		this.captureStoreDataCyles = captureStoreDataCyles;
	}
	@Override
	public boolean isInstMiss() {
		return instMiss;
	}
	@Override
	public void setInstMiss(boolean instMiss) {
		this.instMiss = instMiss;
	}
	@Override
	public boolean isLoadStoreMiss() {
		return loadStoreMiss;
	}
	@Override
	public void setLoadStoreMiss(boolean loadStoreMiss) {
		this.loadStoreMiss = loadStoreMiss;
	}
	@Override
	public boolean isFuncCallReturn() {
		return funcCallReturn;
	}
	@Override
	public void setFuncCallReturn(boolean funcCallReturn) {
		this.funcCallReturn = funcCallReturn;
	}
	@Override
	public boolean isRecordImLsmFcr() {
		return recordImLsmFcr;
	}
	@Override
	public void setRecordImLsmFcr(boolean recordImLsmFcr) {
		this.recordImLsmFcr = recordImLsmFcr;
	}
	@Override
	public int getProcessorId() {
		return processorId;
	}
	@Override
	public void setProcessorId(int processorId) {
		this.processorId = processorId;
	}
	@Override
	public boolean isTraceAllCpus() {
		return traceAllCpus;
	}
	@Override
	public void setTraceAllCpus(boolean traceAllCpus) {
		this.traceAllCpus = traceAllCpus;
	}
	@Override
	public int getTraceSpecificCpu() {
		return traceSpecificCpu;
	}
	@Override
	public void setTraceSpecificCpu(int traceSpecificCpu) {
		this.traceSpecificCpu = traceSpecificCpu;
	}
	@Override
	public boolean isTraceAllTcs() {
		return traceAllTcs;
	}
	@Override
	public void setTraceAllTcs(boolean traceAllTcs) {
		this.traceAllTcs = traceAllTcs;
	}
	@Override
	public int getTraceSpecificTc() {
		return traceSpecificTc;
	}
	@Override
	public void setTraceSpecificTc(int traceSpecificTc) {
		this.traceSpecificTc = traceSpecificTc;
	}
	@Override
	public boolean isTraceTcInfo() {
		return traceTcInfo;
	}
	@Override
	public void setTraceTcInfo(boolean traceTcInfo) {
		this.traceTcInfo = traceTcInfo;
	}
	@Override
	public boolean isStopWhenFull() {
		return stopWhenFull;
	}
	@Override
	public void setStopWhenFull(boolean stopWhenFull) {
		this.stopWhenFull = stopWhenFull;
	}
}
