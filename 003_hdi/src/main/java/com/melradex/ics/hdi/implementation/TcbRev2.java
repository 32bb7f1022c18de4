/*
 * Mutable settings bean for the ITcbRev2 trace options, built by Java's default constructor. All
 * flags therefore start false and all ints start 0. Setters store values as given, with no
 * validation. The five port control ints are separate fields with no array behind them, so each
 * one is read and written on its own.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITcbRev2;

public class TcbRev2 implements ITcbRev2 {

	boolean writeBackCycles;
	/**
	 * This is a field of its own and is unrelated to TcbRevAll's inhibitOverflow; nothing keeps
	 * the two in step.
	 */
	boolean inhibitOverflow;
	/**
	 * Any int is accepted, including negative ones; interpreting the level is left to whoever
	 * reads it.
	 */
	int timingInfoLevel;
	boolean enableTraceInitially;
	boolean addrTraceEnable;
	/**
	 * Five separate port control ints, numbered 0 to 4, each defaulting to 0.
	 */
	int port0Control;
	int port1Control;
	int port2Control;
	int port3Control;
	int port4Control;
	
	@Override
	public boolean isWriteBackCycles() {
		return writeBackCycles;
	}

	@Override
	public void setWriteBackCycles(boolean writeBackCycles) {
		this.writeBackCycles = writeBackCycles;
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
	public int getTimingInfoLevel() {
		return timingInfoLevel;
	}

	@Override
	public void setTimingInfoLevel(int timingInfoLevel) {
		this.timingInfoLevel = timingInfoLevel;
	}

	@Override
	public boolean isEnableTraceInitially() {
		return enableTraceInitially;
	}

	@Override
	public void setEnableTraceInitially(boolean enableTraceInitially) {
		this.enableTraceInitially = enableTraceInitially;
	}

	@Override
	public boolean isAddrTraceEnable() {
		return addrTraceEnable;
	}

	@Override
	public void setAddrTraceEnable(boolean addrTraceEnable) {
		this.addrTraceEnable = addrTraceEnable;
	}

	@Override
	public int getPort0Control() {
		return port0Control;
	}

	@Override
	public void setPort0Control(int port0Control) {
		this.port0Control = port0Control;
	}

	@Override
	public int getPort1Control() {
		return port1Control;
	}

	@Override
	public void setPort1Control(int port1Control) {
		this.port1Control = port1Control;
	}

	@Override
	public int getPort2Control() {
		return port2Control;
	}

	@Override
	public void setPort2Control(int port2Control) {
		this.port2Control = port2Control;
	}

	@Override
	public int getPort3Control() {
		return port3Control;
	}

	@Override
	public void setPort3Control(int port3Control) {
		this.port3Control = port3Control;
	}

	@Override
	public int getPort4Control() {
		return port4Control;
	}

	@Override
	public void setPort4Control(int port4Control) {
		this.port4Control = port4Control;
	}

}
