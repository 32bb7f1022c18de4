/*
 * Decodes a user trace frame 36 bits wide, or 46 bits when cycle-delta mode is on. It takes 32
 * data bits from bits 34:3, uses bit 35 to pick UTM1 or UTM2, and reads the delta cycle count from
 * bits 45:36. handleMessage first adds a cycles record when the processor's accumulated delta plus
 * this frame's delta is above zero, clears the accumulator, and then adds the UTM record.
 */
package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceRecord;

public class ITF_SUTM extends IflowTFMessage
{
	private static final int BITCNT_BASIC = 36;
	private static final int BITCNT_DC_MODE = 46;
	
	public long data = 0;
	
	public boolean isUtm1 = false;
	public boolean isUtm2 = false;
	
	

	public ITF_SUTM(long frameNumMajor, long tracewordData)
	{
		super();
		
		long temp = 0l;
		
		this.frameNumMajor = frameNumMajor;
		super.msgBitCount = MipsDequeEngine.deviceConfiguration.tmIflowCyc ? BITCNT_DC_MODE : BITCNT_BASIC;
		
		
		long frameMask = (long)Math.pow(2, (super.msgBitCount )) - 1;
		
		super.frameValue = frameMask & tracewordData;
		
		
		// [   34:    3 ]  'Data[31:0]'
		
		long dataMask = (long)Math.pow(2, (32 )) - 1;
		temp = super.frameValue >> 3;
		data = dataMask & temp;
		
		// The two flags read the same bit, so exactly one of them is true.
		isUtm1 = ((super.frameValue >>> 35) & 0x1) == 0;
		isUtm2 = ((super.frameValue >>> 35) & 0x1) == 1;
		
		if (MipsDequeEngine.deviceConfiguration.tmIflowCyc)
		{
			// [   45:   36]  'DELTA CYCLE'

			temp = super.frameValue >>> 36;

		    // The mask is 32 bits wide, but after the 46-bit frame mask only the 10 bits 45:36 can
		    // be left.
		    long dcMask = (long)Math.pow(2, (32 )) - 1;
		    
			deltaCycle = dcMask & temp;
		}
		
	}


	@Override
	public String getTmOutput()
	{
		String s = super.frameNumtoString();
		
		int l = s.length();
		
		String minor = s.substring(l-2);
		
		String major = s.substring(0, l-2); 
		major = major.replaceAll("^0*", "");  // remove leading zeros
		
		return ( major + "." + minor +  ":  " + super.getFrameDataValue() + " ITF_SUTM " );
	}
	
	

	@Override
	public IflowTFMessage.HANDLED handleMessage(IFlowTraceProcessor tp) throws DQException
	{
		TraceRecord tfMdi = null;
		
		// The cycles record must come before the UTM record, and the accumulator is cleared even
		// when no cycles record is added.
		if( tp.getDeltaCycleAccum() + this.deltaCycle > 0 )
		{
			tfMdi = tp.createMdiFrameCycles( this );
			tp.addTraceRecord(tfMdi);
		}
		tp.deltaCycleAccum = 0;
		
		
		tfMdi = tp.createMdiFrameUtm( this );
		tp.addTraceRecord(tfMdi);
		
		

		return IflowTFMessage.HANDLED.YES;
		
	}


}
