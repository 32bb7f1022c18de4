package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceRecord;

public class ITF_SFCR extends IflowTFMessage
{
	private static final int BITCNT_BASIC = 39;
	private static final int BITCNT_DC_MODE = 49;
	
	public boolean isFc = false;
	public boolean isEx = false;
	public boolean isR = false;
	public long pc = 0;
	public boolean isNcc = false;
	
	public ITF_SFCR(long frameNumMajor, long traceworddata)
	{
		this.frameNumMajor = frameNumMajor;
		// With tmIflowCyc the frame grows from 39 to 49 bits, adding a 10-bit deltaCycle at bits
		// 39..48.
		msgBitCount = MipsDequeEngine.deviceConfiguration.
				tmIflowCyc? BITCNT_DC_MODE: BITCNT_BASIC;
		
		long frameMask = (long)Math.pow(2, msgBitCount) - 1;
		frameValue = frameMask & traceworddata;
		
		// Bits 4, 5 and 6 are the Fc, Ex and R flags, bits 7..37 are PC bits 31..1, and bit 38 is
		// NCC.
		isFc = ((frameValue >>> 4)&1) == 1 ? true : false;
		isEx = ((frameValue >>> 5)&1) == 1 ? true : false;
		isR = ((frameValue >>> 6)&1) == 1 ? true : false;
		// pc is kept without its trailing zero bit and is shifted back in handleMessage. Shifting
		// 31 bits left once stays within 32 bits.
		pc = ((frameValue >>> 7)&0x7FFFFFFFL);		
		isNcc = ((frameValue >>> 38)&1) == 1 ? true : false;
	      
		if (MipsDequeEngine.deviceConfiguration.tmIflowCyc)
		{
			// initialize with this frame's deltaCycle value
			deltaCycle = (frameValue >>> 39)&0x3FFL;
		}
	
		isaMode = 0;
		// bit isNCC
		if (!isNcc)
		{
			// instruction is compressed
			isaMode |= 0x1000L;
		}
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
		
		return major + "." + minor + ":  " + getFrameDataValue() + " ITF_SFCR ";
	}
	
	@Override
	public HANDLED handleMessage(IFlowTraceProcessor tp)
			throws DQException
	{
		TraceRecord tfMdi = null;
		// handle change mode and asid info if any and emmit to output channel 
		tp.updateAndOutputModeInfo(this);
		
		// Create an MDI frame for adding deltaCycle (dequeDeltaCycle) 
		// for next MDI frame. It is used in hybrid trace case.
		if(tp.getDeltaCycleAccum() + deltaCycle > 0)
		{
			tfMdi = tp.createMdiFrameCycles(this);
			tp.addTraceRecord(tfMdi);
		}
		
		// Cleared whether or not a cycles record was written.
		tp.deltaCycleAccum = 0;
		
		// halfword aligned so add the trailing bit back
		long currentPc = pc << 1;
		IFlowTraceProcessor.setCurrentPc(currentPc, false);
		
		// create trace record of type branch and add it to queue
		tfMdi = tp.createMdiFramePc(this);
	
		if (tp.isValidPcAddress(tfMdi))
		{
			tp.addTraceRecord(tfMdi);
		}
			
		return HANDLED.YES;
	}

}
