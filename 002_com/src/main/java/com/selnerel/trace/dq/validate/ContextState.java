package com.selnerel.trace.dq.validate;

import java.util.ArrayList;

/**
 * Cursor of one context (VP) while the decoded trace is matched against the RTL trace.
 */
public class ContextState {
	/** The RTL records of this context, in file order. */
	public ArrayList<CpuTraceRecord> trace = new ArrayList<CpuTraceRecord>();
	/** Index in trace of the next record to look at. */
	public int recordIndex = 0;
	public CpuTraceRecord lastInstMatch = null;
	public CpuTraceRecord lastDataMatch = null;
	/** The matched instruction record of the load or store whose data is still to come. */
	public CpuTraceRecord dataInst = null;
	public CpuTraceRecord firstPotentialMatch = null;
	/** PC of the last verified instruction; -1 means none, so the next IPC delta is not checked. */
	public long pc = -1;
	/** Set once a data record of this context has matched; later mismatches search ahead. */
	public boolean findFirst = false;
}
