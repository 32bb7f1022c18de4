package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceRecord;

public class ITF_SBM extends IflowTFMessage
{
	private static final int BITCNT_BASIC = 39;
	private static final int BITCNT_DC_MODE = 49;
	
	public long breakpointId = 0;
	public boolean instBreakpoint = false;
	public long matchingPc = 0;
	public boolean isNcc = false;
	
	public ITF_SBM(long frameNumMajor, long traceWordData)
	{
		this.frameNumMajor = frameNumMajor;
		// With tmIflowCyc the frame grows from 39 to 49 bits to carry a 10-bit deltaCycle at bits
		// 39..48.
		msgBitCount = MipsDequeEngine.deviceConfiguration.
				tmIflowCyc? BITCNT_DC_MODE: BITCNT_BASIC;
		long frameMask = (long) Math.pow(2, msgBitCount) - 1;
		
		frameValue = frameMask & traceWordData;
		
		// Layout: bits 2..5 breakpoint id, bit 6 instruction breakpoint, bits 7..37 PC bits 31..1,
		// bit 38 NCC.
		breakpointId = (frameValue >>> 2)&0xFL;
		instBreakpoint = ((frameValue >>> 6)&1) == 1 ? true : false;
		matchingPc = ((frameValue >>> 7)&0x7FFFFFFFL);	
		// halfword aligned so add the trailing bit back
		matchingPc = (matchingPc << 1)&0xFFFFFFFFL;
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
		
		return major + "." + minor + ":  " + getFrameDataValue() + " ITF_SBM   ";
	}
	
	@Override
	public HANDLED handleMessage(IFlowTraceProcessor tp)
			throws DQException
	{
		TraceRecord tfmdi = null;

		// handle change mode and asid info if any and emmit to output channel 
		tp.updateAndOutputModeInfo(this);
		
		// Create an MDI frame for adding deltaCycle (dequeDeltaCycle) 
		// for next MDI frame. It is used in hybrid trace case.
		if(tp.getDeltaCycleAccum() + deltaCycle > 0)
		{
			tfmdi  = tp.createMdiFrameCycles(this);
			tp.addTraceRecord(tfmdi);
		}
		// The accumulator is cleared whether or not a cycles record was written.
		tp.deltaCycleAccum = 0;

		// Create an MDI frame for the trigger match event.
		tfmdi  = tp.createMdiFrameTrigMatchSbm(this);
		// The trigger match record is always added before the PC record.
		tp.addTraceRecord(tfmdi);

		// Clear "Valid Changes Pending" indicator
		// FALSE because changes can not affect PC, so about to output new PC
		long currentPc = matchingPc;
		IFlowTraceProcessor.setCurrentPc(currentPc, false);
		
		// create trace record of type branch and add it to queue
		tfmdi = tp.createMdiFramePc(this);
		
		if (tp.isValidPcAddress(tfmdi))
		{
			tp.addTraceRecord(tfmdi);
		}
		
		return HANDLED.YES;
	}
}
