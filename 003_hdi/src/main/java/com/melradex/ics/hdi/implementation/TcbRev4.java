/*
 * Holds a single int setting, msaDataTrace, which starts at 0 and is stored unchanged by its
 * setter.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITcbRev4;

public class TcbRev4 implements ITcbRev4 {

	int msaDataTrace;
	
	@Override
	public int getMsaDataTrace() {
		return msaDataTrace;
	}

	@Override
	public void setMsaDataTrace(int val) {
		msaDataTrace = val;
	}

}
