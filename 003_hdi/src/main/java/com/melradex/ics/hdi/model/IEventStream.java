/*
 * Delivers events from the probes and devices subscribed to it; only close, the subscribe calls
 * and read are declared.
 */
package com.melradex.ics.hdi.model;

public interface IEventStream {
	void close() throws HdiException;
	void probeSubscribe(IProbe probe) throws HdiException;
	void probeUnsubscribe(IProbe probe) throws HdiException;
	void deviceSubscribe(IMipsDevice device) throws HdiException;
	void deviceUnsubscribe(IMipsDevice device) throws HdiException;
	/**
	 * Takes a blocking flag and a timeout.
	 */
	IEvent read(boolean block, int timeout) throws HdiException;
	
}
