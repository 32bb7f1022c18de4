package com.selnerel.trace.dq.model;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.TraceRecord;

/**
 * Provides a way to get trace records from trace processor.
 *
 */
public interface ITraceProcessor extends Iterable<ITraceRecord>{
	
	/**
	 * Get next valid trace record.
	 * @return {@link TraceRecord}
	 */
	public TraceRecord getNextTraceRecord() throws DQException;

	public void initializeTraceProcessor();
	
	public AddressRange getMemoryFetchedRange();
	
	public void setMemoryErrorResetThreshold(boolean enable);
}
