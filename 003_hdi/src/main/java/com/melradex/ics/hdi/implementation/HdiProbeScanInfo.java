/*
 * Holds the type, communication interface and serial number of one probe found by a scan; all
 * three are set once in the constructor and read back through the getters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IProbe;
import com.melradex.ics.hdi.model.IProbeScanInfo;

//=============================================================================
//
//	Notes: Information about an available probe.
//
//-------
public class HdiProbeScanInfo implements IProbeScanInfo {
	/**
	 * Package-visible fields with no setters, so only same-package code can change them after
	 * construction.
	 */
	IProbe.Type type;
	IProbe.CommInterface comm;
	int serialnumber;
	
    // -------------------------------------------------------------------------
	public HdiProbeScanInfo(IProbe.Type type, IProbe.CommInterface comm, int serialnumber) {
		this.type=type;
		this.comm=comm;
		this.serialnumber=serialnumber;
	}
	
	// -------------------------------------------------------------------------
	public IProbe.CommInterface getCommInterface() { return comm; }
	public int getSerialNumber() { return serialnumber; }
	public IProbe.Type getType() { return type; }
}
