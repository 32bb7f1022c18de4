/*
 * Wraps a raw trace word as a timestamp message. The constructor takes the word's address as the
 * frame number and its data as the frame value, getMDIFrame turns that value into a timestamp
 * trace record, and the terse output shows the raw words and the value.
 */
package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.RawTraceWord;
import com.selnerel.trace.dq.core.TraceRecord;
import com.selnerel.trace.dq.core.TraceRecordFlags;

import java.math.BigInteger;

public class TFTimeStamp extends TFMessage
{

	private final DeviceConfiguration deviceConfig;

	public TFTimeStamp(DeviceConfiguration deviceConfig, RawTraceWord rtf)
	{
		this.deviceConfig = deviceConfig;
		// A null word leaves the frame number at 0 and the value at zero, so getMDIFrame then
		// builds a record with value 0.
		if (rtf != null)
		{
			frameNumMajor = rtf.addr;
			frameValue = rtf.data;
		}
	}
	
	private final static BigInteger BI_5 = BigInteger.valueOf(5);

	public TraceRecord getMDIFrame()
	{
		// The value is scaled by five and only the product's low 64 bits are kept, so a frame
		// value of 4 gives 20.
		long v = frameValue.multiply(BI_5).longValue();
		return new TraceRecord(deviceConfig, null, TraceRecord.TRACETYPE_TS, frameNumMajor, new TraceRecordFlags(), v, BigInteger.valueOf(v));
	}

	/**
	 * less detailed than toString
	 */
	@Override
	public String getTmOutput()
	{
		return "";
	}
	
	/**
	 * less detailed than toString
	 */
	@Override
	public String getTerseTmOutput()
	{
		return this.getFrameDataString() + " " + String.format("%1$,d", this.frameValue);
	}
	
}
