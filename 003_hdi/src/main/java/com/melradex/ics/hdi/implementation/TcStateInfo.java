/*
 * Holds a TC state and whether that TC is on this VPE, set once by the constructor.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITcStateInfo;

public class TcStateInfo implements ITcStateInfo {

	State state;
	boolean onThisVpe;
	
	public TcStateInfo(State state, boolean onThisVpe) {
		this.state = state;
		this.onThisVpe = onThisVpe;
	}
	
	@Override
	public State getState() {
		return state;
	}

	@Override
	public boolean isOnThisVpe() {
		return onThisVpe;
	}

}
