package com.selnerel.trace.dq.model;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;

import java.util.Iterator;

/**
 * Provides interface to get Processed records form the dequeEngine.
 *
 */
public interface IMipsDequeEngine {
	
	/**
	 * Method for the deque engine thread.
	 */
	public void deque() throws Exception;
	
	/**
	 * Method for the deque engine thread.
	 */
	public void post() throws Exception;
	
	/**
	 * MipsDequeEngineError returns null from this getter and from all three iterator getters, so
	 * callers must null-check each result.
	 */
	public IDqProfilier getProfiler();
	
	public Iterator<ITraceRecord> getTraceRecordIterator() throws Exception;

	public Iterator<IRawTraceWord> getRawTraceWordIterator() throws Exception;

	public Iterator<ITFMessage> getTFMessageIterator() throws Exception;
		
	public void printAutoMemRange() throws DQException, Exception;
	
	public void printInfo() throws DQException, Exception;

	public String[] getElfFileList();

	public long getLastRawWord();

	public DeviceConfiguration getPrimaryDeviceConfiguration();
	
}
