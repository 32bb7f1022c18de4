/*
 * Holds a TC run mode and whether that TC is on this VPE, fixed by the constructor, with no
 * setters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IMipsDevice;
import com.melradex.ics.hdi.model.ITcRunModeInfo;

public class TcRunModeInfo implements ITcRunModeInfo {

	IMipsDevice.TcRunMode mode;
	boolean onThisVpe;
	
	public TcRunModeInfo(IMipsDevice.TcRunMode mode, boolean onThisVpe) {
		this.mode = mode;
		this.onThisVpe = onThisVpe;
	}
	
	@Override
	public IMipsDevice.TcRunMode getMode() {
		return mode;
	}

	@Override
	public boolean isOnThisVpe() {
		return onThisVpe;
	}

}
