package com.selnerel.trace.dq.pdtrace.cm2;

import com.selnerel.trace.dq.core.DeviceConfiguration;

/**
 * Only the masked raw frame value is kept. No fields are decoded.
 */
public class CM_TF4 extends Cm2TfMessage {
	
	/*
	 * Constructor for CM TF4 message.
	 */
	public CM_TF4(DeviceConfiguration deviceConfig, long frameNumMajor, long traceWordData) {
		this.frameNumMajor = frameNumMajor;
		msgBitCount = deviceConfig.TF4_CM_BITCNT;		// Number of bits in this message.
		long val = traceWordData;
		long mask = (long) Math.pow((double) 2, (double) msgBitCount);
		mask = mask - 1;
		val = val & mask;
		frameValue = val;
	}

}
