/*
 * Decodes a mode-change frame by masking the raw trace word to a width set by the device
 * configuration and pulling out the PC, ISA mode bits and, on iFlow v3, the POM, ASID and guest
 * ID. handleMessage compares these values with the processor's current mode state, updates that
 * state, and adds one mode-info record only when at least one value changed.
 */
package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceRecord;

/**
 * Indicates that a jump was taken and resumed
 * [   36:   36 ]  'NCC'
 * [   39:   37 ]  'POM'
 */
public class ITF_SPMC extends IflowTFMessage
{
	private static final int BITCNT_BASIC = 40;
	
	public long pc = 0;
	public long pom = 0;
    public long asid = 0;
    public long guestId = 0;
	
	public boolean isNcc = false;
	

	public ITF_SPMC(long frameNumMajor, long traceworddata)
	{
		this.frameNumMajor = frameNumMajor;
		
	    DeviceConfiguration targetConfig = MipsDequeEngine.deviceConfiguration;
		super.msgBitCount  = BITCNT_BASIC;
		
		// check for mod for IFlow 3
        if (targetConfig.isIflowV3)
        {
            // The width grows with optional fields: 40 bits basic, 48 with an 8-bit ASID, 50 when
            // the ASID is 10 bits, then guestIDBitCount more bits for VZ.
            if (targetConfig.isMmuTlb)
            {
                super.msgBitCount += 8;
                if (targetConfig.extendAsidTo10bits)
                {
                    super.msgBitCount += 2;
                }
            }
            
            if (targetConfig.isVzAse)
            {
                super.msgBitCount += targetConfig.guestIDBitCount;
            }
        }
		
		// Keeps only the low msgBitCount bits; for example, a width of 40 keeps bits 39:0 and
		// clears all higher bits.
		long frame_mask = (long)Math.pow(2, (super.msgBitCount) ) - 1;
		super.frameValue = frame_mask & traceworddata;


		// bits [35:5] of the frame hold PC[31:1]
		long val = super.frameValue >> 5;
	    // This mask has 31 one-bits, so PC[31:1] comes from frame bits 35:5 and the left shift
	    // rebuilds a PC whose bit 0 is zero.
	    long pcD_mask = (long)Math.pow(2, (32 - 1) ) - 1;	
		pc =  ((pcD_mask & val) << 1); // PC bit 0 is always 0
		
		isaMode = 0;
		// A clear bit 36 sets bit 12 of isaMode, and a set bit 36 leaves it clear.
		if(  (super.frameValue >> 36 & 0x1) != 0x1 ) 
		{
			isaMode |= (1 << 12);
		}
		
		long pctm = pc & 0xFFFFFFFFl;
		// Only this exact 32-bit PC value also sets bits 9:8 of isaMode.
		if ( pctm == 0xFF200000l )
		{
			isaMode |= (0x3 << 8);
		}
		
        // The guest ID follows the ASID, so its shift starts at 40 and skips the ASID width; with
        // a 10-bit ASID it is 40 + 8 + 2 = 50.
        int guestIdShift = BITCNT_BASIC;
        if (targetConfig.isIflowV3)
        {
            pom = (super.frameValue >> 37) & 7;
            if (targetConfig.isMmuTlb)
            {
                guestIdShift +=8;
                long mask = 0xFF;
                if (targetConfig.extendAsidTo10bits)
                {
                    guestIdShift += 2;
                    mask = 0x3FF;
                }
                // The ASID always starts at bit 40, right after the basic fields, whatever its
                // width.
                asid = (super.frameValue >> BITCNT_BASIC) & mask;
            }
            
            if (targetConfig.isVzAse && (targetConfig.guestIDBitCount > 0) )
            {
                guestId = (super.frameValue >> guestIdShift) & targetConfig.guestIdBitMask;
            }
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
		
		return ( major + "." + minor +  ":  " + super.getFrameDataValue() + " ITF_SPMC " );
	}
	
	

	@Override
	public IflowTFMessage.HANDLED handleMessage(IFlowTraceProcessor tp) throws DQException
	{
		boolean outputModeFrame = false;
		
		// Each changed value is copied into the processor before the record is built, and several
		// changes still produce only one record.
		if( tp.getCurrentIsam() != isaMode )
		{
			tp.setCurrentIsam( isaMode );
			outputModeFrame = true;
		}  
		
		if (MipsDequeEngine.deviceConfiguration.isIflowV3)
		{
	        // On other configurations pom, asid and guestId stay 0 and are neither compared nor
	        // stored.
	        if (tp.currentPom != pom)
	        {
	            outputModeFrame = true;
	            tp.currentPom = pom;
	        }
	        if (tp.currentAsid != asid)
	        {
	            outputModeFrame = true;
	            tp.currentAsid = asid;
	        }
	        if (tp.currentGuestId != guestId)
	        {
	            outputModeFrame = true;
	            tp.currentGuestId = guestId;
	        }
		}
		
		
		if( outputModeFrame )
		{
			TraceRecord tfmdi = tp.createMdiFrameIflowModeInfo( this );
			tp.addTraceRecord(tfmdi);
		}
		
		return IflowTFMessage.HANDLED.YES;
	}


}
