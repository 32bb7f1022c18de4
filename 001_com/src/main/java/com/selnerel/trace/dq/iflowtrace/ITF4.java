/*
 * Represents a 4-bit gap frame with no payload. Handling emits one gap trace record, or drops this
 * frame from the FIFO when the previous frame was already a gap, so a run of gaps gives one
 * record.
 */
package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.TraceRecord;

public class ITF4 extends IflowTFMessage
{
	private static final int BITCNT_BASIC = 4;

	public ITF4(long frameNumMajor, long traceWordData)
	{
		super();
		this.frameNumMajor = frameNumMajor;
		msgBitCount = BITCNT_BASIC;
		// The payload is fixed at zero; the trace word is never read.
		frameValue = 0;
	}

	@Override
	public String getTmOutput()
	{
		String s = frameNumtoString();
		
		int l = s.length();
		String minor = s.substring(l - 2);
		String major = s.substring(0, l - 2);
		
		// strip leading 0's from major
		major = major.replaceAll("^0*", "");
		
		return major + "." + minor + ":  " + getFrameDataValue() + " ITF4    ";
	}

	@Override
	public HANDLED handleMessage(IFlowTraceProcessor tp) throws DQException
	{
		// Only the first frame of a run of gaps produces a record.
		if (!tp.lastFrameWasGap)
		{
			TraceRecord tfmdi = tp.createMdiFrameGap(this);
			tp.addTraceRecord(tfmdi);
			return HANDLED.YES;
		}

		// else simply drop frame from queue
		tp.frameFifo.remove(this);
		return HANDLED.CONTINUE;
	}

}
