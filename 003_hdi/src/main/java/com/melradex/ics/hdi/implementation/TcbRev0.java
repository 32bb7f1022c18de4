/*
 * Holds one trace mode setting that starts as HDI_PC_AND_LOAD_ADDR until setMode replaces it.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITcbRev0;

public class TcbRev0 implements ITcbRev0 {

	Mode mode = Mode.HDI_PC_AND_LOAD_ADDR;
	
	@Override
	public Mode getMode() {
		return mode;
	}

	@Override
	public void setMode(Mode mode) {
		this.mode = mode;
	}

}
