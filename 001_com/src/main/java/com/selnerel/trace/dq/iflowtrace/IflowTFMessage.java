/*
 * Base for decoded trace frames, holding the masked frame value, its bit width, major frame
 * number, delta cycle count and an isaMode that is -1 until a subclass sets it. It supplies the
 * frame-number and hex-value text used by subclass output, and its handleMessage throws unless a
 * subclass overrides it.
 */
package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.model.IPrintTmFormat;

public abstract class IflowTFMessage implements IPrintTmFormat
{
	
	// value returned by handleMessage() indicating if the message represented an impacting message and thus should be saved
	public enum HANDLED
	{
		YES,
		NO,
		CONTINUE
	}
	
	
	public int msgBitCount = 0;
	
	
	public long frameValue = 0;
	
	public long frameNumMajor = 0;
	
	public long deltaCycle = 0;
	
	public long isaMode = -1;
	
	
	
	public String frameNumtoString()
	{
		// The result has at least ten digits; subclasses split off the last two, so 12345 gives
		// "0000012345" and displays as 123.45.
		String formatted = String.format("%010d", this.frameNumMajor );
		
		return formatted;
	}
	
	
	public String getFrameDataValue()
	{
		// Splits the frame into two 32-bit halves, for example "0x00000012_0x3456789A".
		long msWord = (this.frameValue >> 32) & 0x0FFFFFFFFl;
		long lsWord = this.frameValue & 0x0FFFFFFFFl;
		
		String msWordAsHex = String.format("0x%1$08X",msWord);
		String lsWordAsHex = String.format("0x%1$08X",lsWord);
		
		return msWordAsHex + "_" + lsWordAsHex;
		
	}
	
	public HANDLED handleMessage(IFlowTraceProcessor tp) throws DQException
	{
		throw new DQException(-1, null );
	}
}
