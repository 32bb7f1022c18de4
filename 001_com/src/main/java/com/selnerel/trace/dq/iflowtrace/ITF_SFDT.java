package com.selnerel.trace.dq.iflowtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.TraceRecord;

/**
 * Indicates a single E/S on the ext data bus within the
 * frame's minor cycle has matches the Frame Data Trigger
 */
public class ITF_SFDT extends IflowTFMessage
{
	/**
	 * Frame widths in bits. DC mode adds a 10-bit delta-cycle field at bits [56:47].
	 */
	private static final int BITCNT_BASIC = 47;
	private static final int BITCNT_DC_MODE = 57;
	
	public long beakpointId = 0l;
	public boolean isLoad = false;
	public boolean isFullWord = false;
	
	public long addr = 0;
	public long dataValue = 0l;
	public long dataSizeBytes = 0l;
	

	/**
	 * Decodes one frame data trigger frame. Fields are read from frameValue, not from
	 * traceWordData, so bits above msgBitCount cannot leak into them.
	 */
	public ITF_SFDT( long frameNumMajor, long traceWordData )
	{
		this.frameNumMajor = frameNumMajor;
		super.msgBitCount  = MipsDequeEngine.deviceConfiguration.tmIflowCyc ? BITCNT_DC_MODE : BITCNT_BASIC;
		// For 47 bits this mask is 0x7FFF_FFFF_FFFF. Math.pow gives an exact power of two, so the
		// cast loses nothing for widths up to 62.
		long frameMask = (long)Math.pow(2, (super.msgBitCount )) - 1;
		super.frameValue = frameMask & traceWordData;
		
		// populate some members
		beakpointId =  ((super.frameValue >>> 3) & 0xF);
		isLoad = ((super.frameValue >>> 7) & 0x1) == 0x1;
		isFullWord = ((super.frameValue >>> 8) & 0x1) == 0x1;
		
		addr =  ((super.frameValue >>> 7) & 0xFC);   // sets bits [1:0] to 0
		long numDataBytes  = 0 ;

		if (isFullWord)
		{
			// data is word aligned
			dataValue = (( super.frameValue >>> 15 ) & 0x0FFFFFFFFL);
			numDataBytes = 4;
		}
		else
		{
			// partial word access

			// sets bits [1:0] in the address as appropriate
			if (MipsDequeEngine.deviceConfiguration.isBigEndian)
			{
				// for big-endian systems, the most significant byte enables bit is bit 3
				if(  ((super.frameValue >>> 46) & 0x1) == 0x1  ) // bit 3
				{
					// oct  0
					addr += 0;
				}
				else if(  ((super.frameValue >>> 45) & 0x1) == 0x1    ) // bit 2
				{
					// oct  1
					addr += 1;
				}
				else if(  ((super.frameValue >>> 44) & 0x1) == 0x1    ) // bit 1
				{
					// oct  2
					addr += 2;
				}
				else if(  ((super.frameValue >>> 43) & 0x1) == 0x1    )  // bit 0
				{
					// oct  3
					addr += 3;
				}
				
			}
			else
			{
				// for little-endian systems, the most significant byte enables bit is bit 0
				if(  (((super.frameValue >>> 43) & 0x1) == 0x1 )   )
				{
					// oct  0
					addr += 0;
				}
				else if( ((super.frameValue >>> 44) & 0x1) == 0x1      )     
				{
					// oct 1
					addr += 1;
				}
				else if(    ((super.frameValue >>> 45) & 0x1) ==  0x1      )
				{
					// oct 2
					addr += 2;
				}
				else if(    ((super.frameValue >>> 46) & 0x1) ==  0x1      )
				{
					// oct 3
					addr += 3;
				}
				
			}


			// data is a partial word
			dataValue = (( super.frameValue >>> 15 ) & 0x0FFFFFFF);

			// compute data size

			if( ((super.frameValue >>> 46) & 0x1) ==  0x1      )
			{
				numDataBytes += 1;

			}
			if( ((super.frameValue >>> 45) & 0x1) ==  0x1      )
			{
				numDataBytes += 1;

			}
			if( ((super.frameValue >>> 44) & 0x1) ==  0x1      )
			{
				numDataBytes += 1;

			}
			if( ((super.frameValue >>> 43) & 0x1) ==  0x1      )
			{
				numDataBytes += 1;

			}


		}
		
		
		// This is 4 for a full word. Otherwise it is the number of byte enables set in bits
		// [46:43], from 0 to 4; enables 0b0110 give 2 bytes.
		dataSizeBytes = numDataBytes;
		
		// This must run after dataSizeBytes is set, because the swap is chosen by size.
		if (MipsDequeEngine.deviceConfiguration.isBigEndian)
		{
			correctEndian();
		}
		
		
		// populate the deltaCycle member
		if (MipsDequeEngine.deviceConfiguration.tmIflowCyc)
		{
			// The field is ten bits, 0 to 1023. Without DC mode, deltaCycle keeps the base class
			// value 0.
			deltaCycle = ( (super.frameValue >>> 47) & 0x3FF );
		}
	}
	

	/**
	 * Byte-swaps dataValue for sizes 2 and 4 only; sizes 0, 1 and 3 keep it unchanged. With size
	 * 4, 0x11223344 becomes 0x44332211. With size 2, 0x1122 becomes 0x2211, and any bits above the
	 * low two bytes are dropped.
	 */
	private void correctEndian()
	{
		// kludge for dealing with endianess - avoid situation where dataSizeBytes > 4 since we don't want to mess with signed bit
		long val = dataValue;
		
		switch( (int)dataSizeBytes )
		{
		case 2:
			dataValue = (((val >> 0) & 0xff) << 8) + (((val>> 8) & 0xff) <<0);
			break;
		case 4:
			dataValue = (((val >> 0) & 0xff) << 24) + (((val>> 8) & 0xff) <<16) + (((val>> 16) & 0xff) <<8) + (((val>> 24) & 0xff) <<0);
			break;
		}
	}

	
	@Override
	public String getTmOutput()
	{
		// The padded frame number splits into a major part and a two-digit minor part. Frame 1234
		// prints as "12.34", and frame 5 prints as ".05" because its major part is all zeros.
		String s = super.frameNumtoString();
		
		int l = s.length();
		
		String minor = s.substring(l-2);
		
		String major = s.substring(0, l-2); 
		major = major.replaceAll("^0*", "");  // remove leading zeros
		
		return ( major + "." + minor +  ":  " + super.getFrameDataValue() + " ITF_SFDT " );
	}
	
	

	@Override
	public IflowTFMessage.HANDLED handleMessage(IFlowTraceProcessor tp) throws DQException
	{
		
		TraceRecord tfMdi = null;
		
		// A cycles record goes first, only when cycles are pending. The accumulator is cleared
		// either way, so the next frame does not count these cycles again.
		if( tp.getDeltaCycleAccum() + this.deltaCycle > 0 )
		{
			tfMdi = tp.createMdiFrameCycles( this );
			tp.addTraceRecord(tfMdi);
		}
		tp.deltaCycleAccum = 0;


		tfMdi = tp.createMdiFrameTrigMatchFdt( this );
		tp.addTraceRecord(tfMdi);

		tfMdi = tp.createMdiFrameLdstValue( this );
		tp.addTraceRecord(tfMdi);

		return IflowTFMessage.HANDLED.YES;
		
	}


}
