/*
 * Implements the engine interface around a single error text, so a caller can make the usual deque
 * call and have it end in a reported failure. Callers of the profiler, iterator, file-list and
 * configuration getters must handle null results.
 */
package com.selnerel.trace.dq.model;

import com.melradex.ics.traceDQ.MipsDQer;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.util.Iterator;

/**
 * This engine only reports an error. deque prints the stored message and marks the run failed
 * (MipsDQer.failed, failMessage), and every other method does
 * nothing or returns null.
 */
public class MipsDequeEngineError implements IMipsDequeEngine {
	
	/**
	 * The first constructor keeps the caller's builder itself, so text appended to it before deque
	 * runs is included.
	 */
	private StringBuilder msg;
	
	public MipsDequeEngineError(StringBuilder errorMessage){
		this.msg = errorMessage;
	}
	
	public MipsDequeEngineError(String message){
		this.msg = new StringBuilder();
		this.msg.append(message);
	}
	
	@Override
	public void deque() throws Exception {
		// The text is read once, so the printed message and the stored failMessage match.
		String errMsg = msg.toString(); 
		MipsDequeEngine.printErrorMessage(errMsg);		
		// These are static fields, so the failure is recorded for the whole run rather than for
		// this instance.
		MipsDQer.failed = true;
		MipsDQer.failMessage = errMsg;
	}

	@Override
	public void post() throws Exception {		
	}

	@Override
	public IDqProfilier getProfiler() {
		return null;
	}

	@Override
	public Iterator<ITraceRecord> getTraceRecordIterator() throws Exception {
		return null;
	}
	@Override
	public Iterator<IRawTraceWord> getRawTraceWordIterator() throws Exception {
		return null;
	}
	@Override
	public Iterator<ITFMessage> getTFMessageIterator() throws Exception {
		return null;
	}

	@Override
	public void printAutoMemRange() throws DQException, Exception {
		
	}

	@Override
	public void printInfo() throws DQException, Exception {
		
	}

	@Override
	public String[] getElfFileList() {
		return null;
	}

	@Override
	public long getLastRawWord() {
		// Returns 0 because this engine never reads a raw word.
		return 0;
	}

	@Override
	public DeviceConfiguration getPrimaryDeviceConfiguration() {
		return null;
	}

}
