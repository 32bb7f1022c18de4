/*
 * Lets a task post progress text and poll whether an abort was requested.
 */
package com.selnerel.trace.dq.model;

public interface ISaveOfflineProgress {
	void setProgressMsg(String msg);
	boolean abortRequested();
}
