/*
 * Reads raw trace words and timestamps from one MIPS device through HDI iterators and presents
 * them through the TraceSource interface. The full constructor chooses between an iterator
 * filtered on source ID and a plain raw iterator. setStartFrame reopens the iterators at a clamped
 * frame, and hasNext and getNextTraceWord drain whichever iterator is open, checking the plain one
 * first. The timestamp iterator is optional: when it cannot be opened, the timestamp methods
 * report no data instead of failing.
 */
package com.selnerel.trace.dq.sysnav;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.FrameRange;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.RawTraceWord;
import com.selnerel.trace.dq.core.TraceSource;
import com.selnerel.trace.dq.util.ProfilingTools;
import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;
import com.melradex.ics.hdi.model.IMipsDevice;
import com.melradex.ics.hdi.model.IProbe;
import com.melradex.ics.hdi.model.ITraceFrameNum;
import com.melradex.ics.hdi.model.ITraceRawFilteredInfo;
import com.melradex.ics.hdi.model.ITraceRawInfo;
import com.melradex.ics.hdi.model.ITraceTimestampInfo;

import java.io.Serializable;
import java.math.BigInteger;

public class TraceSourceSysNavProbe extends TraceSource implements Serializable
{
	private static final long serialVersionUID = 2568903445975398734L;

	IMipsDevice dev= null;
	private  IIterator<ITraceRawInfo> rawIterator=null;
	private  IIterator<ITraceRawFilteredInfo> rawIteratorFiltered=null;

	/**
	 * Holds the frame the iterators were last opened at; fullBufferProcessed only reports
	 * completion when this is 0.
	 */
	int lastIteratorStartFrame=0;
	boolean isOFFChipTrace =false;
	int srcFieldBitCount=0;
	
	IIterator<ITraceTimestampInfo> tsIterator=null;
	IProbe probe = null;
	
	boolean filteredIteratorEnable = true; //debug flag
	
	boolean isCMTrace = false;

	/**
	 * The filtered iterator is used only for an HDI_SNP probe with off-chip trace, a nonzero
	 * source field, the debug flag set, and CM trace off. Every other combination opens a plain
	 * iterator from frame 0.
	 */
	public TraceSourceSysNavProbe (IProbe probe, IMipsDevice mipsDevice,boolean isCMTrace,DeviceConfiguration sc) throws HdiException
	{
		dev = mipsDevice;
		this.probe = probe;
		this.isCMTrace = isCMTrace;
		sc.calculateSrcFieldItems (this);
		this.lastIteratorStartFrame=0;
		
		this.isOFFChipTrace  = dev.getTraceMode().getRevAll().isOffChip();
		
		int srcID = mipsDevice.getProcessorNumber();
		ITraceFrameNum start = mipsDevice.newFramenum (0, 0);
		
		long tcbCtrlB     = dev.getRegister(IMipsDevice.HdiRegister.HDI_REG_TCBCONTROLB).getValue();
		// The source width is bits 26..27 of TCBControlB, doubled. For example, a field value of 3
		// gives a 6-bit source field, while 0 gives 0 and rules out filtering.
		long twSrcWidth   = ((tcbCtrlB >> 26) & 3);
		srcFieldBitCount = (int)twSrcWidth * 2;
		
		// When the show list is non-empty and excludes this core's processor number, only a plain
		// iterator is opened.
		if(!MipsDequeEngine.srcIdShowList.isEmpty()) {
			if(MipsDequeEngine.srcIdShowList.contains(srcID)) {
				if (probe!=null && probe.getType() == IProbe.Type.HDI_SNP && 
						isOFFChipTrace &&srcFieldBitCount>0  && filteredIteratorEnable && !isCMTrace)
				//Use the source filtered method on off chip trace; the last two arguments are the start and end filters
			        rawIteratorFiltered = dev.getTraceRawFilteredOnSourceId(srcID, 0, 340, 0x200000);
		        else	
		 			rawIterator = dev.getTraceRaw (start);
				
				// When the filtered iterator was chosen above, a plain iterator is opened here as
				// well, and the read methods consult the plain one first.
				if(MipsDequeEngine.srcIdShowList.contains(srcID) && rawIterator == null){
					rawIterator = dev.getTraceRaw (start);
				}
			}else {
				rawIterator = dev.getTraceRaw (start);
			}
		}
		else {
     		if (probe!=null && probe.getType() == IProbe.Type.HDI_SNP && 
					isOFFChipTrace  &&srcFieldBitCount>0   && filteredIteratorEnable && !isCMTrace)
                 rawIteratorFiltered = dev.getTraceRawFilteredOnSourceId(srcID, 0, 340, 0x200000);
           else
		        rawIterator = dev.getTraceRaw (start);
     	}
		  
		try
		{
			tsIterator = dev.getTraceTimestamp (start);

		}
		catch (HdiException e)
		{
			// Only these two codes leave the timestamp iterator null; any other HdiException
			// propagates out of the constructor.
			if(e.getCode()==586 ||e.getCode()==589) {
		
				// Handling the case of no timestamp available
			    //No error, but we make the timestamp iterator null.
				tsIterator=null;
			}else {
			throw e;
			}
		}
		
		
	}
	
	/**
	 * Always uses a plain iterator from frame 0. If opening it fails, rawIterator stays null and
	 * isValidTraceSrc returns false, while any failure to open timestamps just leaves them
	 * unavailable. probe stays null, so setStartFrame takes the unfiltered path.
	 */
	public TraceSourceSysNavProbe (IMipsDevice dev)
	{
		this.dev = dev;
		lastIteratorStartFrame=0;
		try
		{
			ITraceFrameNum start = dev.newFramenum (0, 0);
			rawIterator = this.dev.getTraceRaw (start);
			
			try{
			  tsIterator = this.dev.getTraceTimestamp (start);
			}catch(Exception ex) {
				//No error, but we make the timestamp iterator null
				tsIterator = null;
			}
			
		}
		catch (HdiException e)
		{
			rawIterator=null;
		}
	}
	
	@Override
	public boolean fullBufferProcessed() throws DQException
	{
		// Once setStartFrame has moved the start off frame 0, this always returns false.
		return lastIteratorStartFrame==0?(!hasNext()):false;
	}
	
	@Override
	public void setStartFrame(long StartFrame)
	{
		try
		{
			FrameRange fr = getRawBufferRange();
			if(fr == null) 
				return;
			// Clamps the request into 0..end. For example, with an end of 500, -3 becomes 0, 120
			// stays 120, and 900 becomes 500.
			int setFrame = (int)fr.endFrame;
			if(StartFrame < 0)
				setFrame = 0;
			else if(StartFrame < fr.endFrame)
				setFrame = (int)StartFrame;
			lastIteratorStartFrame = setFrame;
			ITraceFrameNum start = dev.newFramenum (0, setFrame);
			
			if (probe!=null && probe.getType() == IProbe.Type.HDI_SNP && 
					isOFFChipTrace &&srcFieldBitCount>0  && filteredIteratorEnable && !isCMTrace)
	        {
				if(rawIteratorFiltered !=null)
					rawIteratorFiltered.close();
				rawIteratorFiltered = dev.getTraceRawFilteredOnSourceId(dev.getProcessorNumber(), setFrame,  340, 0x200000);
				// In the filtered path, the plain iterator is reopened only if one is already
				// open, which keeps the dual-iterator state from the constructor.
				if(rawIterator !=null)
				{
					rawIterator.close();
					rawIterator = dev.getTraceRaw (start);
				}
			}
	 		else
	 		{
	 			if(rawIterator !=null)
	 				rawIterator.close();
	 			rawIterator = dev.getTraceRaw (start);
	 		}
				
							
			// Timestamps are reopened at the same frame. A failure of any kind leaves them
			// unavailable rather than aborting the repositioning.
			if(tsIterator !=null)
				tsIterator.close();
			try
			{
				tsIterator = dev.getTraceTimestamp (start);

			}
			catch (Exception ex)
			{
				tsIterator=null;
			}
			
		}
		catch (HdiException e)
		{
			// An HDI error here is printed only, so some iterators may already have been closed or
			// reopened.
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean hasNext() throws DQException
	{
		try
		{
			if (null != rawIterator)
				return rawIterator.hasNext();
			else
				if(null != rawIteratorFiltered)
					return rawIteratorFiltered.hasNext();
				else
					return false;
		}
		catch (HdiException e)
		{
			// Every HDI error is reported as DQException code 2 without the original message.
			throw new DQException(2, null);
		}
	}
	
	@Override
	public RawTraceWord getNextTraceWord() throws DQException
	{
		try
		{
			// Returns null at the end of data. Filtered entries are unwrapped to the same raw info
			// type as plain ones.
			if(!hasNext()) return null;
			ProfilingTools.incWords();
			ITraceRawInfo rti = null;
			if (null != rawIterator)
			{
			    rti = rawIterator.Next ();
			}
			else
			{ 
				if(null != rawIteratorFiltered)
				{
					ITraceRawFilteredInfo rtif = rawIteratorFiltered.Next();
					rti = rtif.getInfo();
				}
				else
					return null;
			}
			if(rti==null) return null;
			return new RawTraceWord (rti.getAddr (), BigInteger.valueOf (rti.getData ()),this);
		}
		catch (HdiException e) 
		{
			throw new DQException(2, null);
		}
	}
	
	@Override
	public FrameRange getRawBufferRange()
	{
		if(dev==null) return new FrameRange(0, 0);
		
		try
		{
			// The range always starts at 0 and ends at the last frame's address. Without a device,
			// or on an HDI error, it is the empty range 0..0.
			int start =0;
			int end = dev.getTraceInfoRaw().getLastFrame().getAddr();
			return new FrameRange(start,end);
			
		}catch(HdiException e){
			return new FrameRange(0, 0);
		}
		 
	}
	
	@Override
	public long getRawFrameCount()
	{
		if(dev==null) return 0;
		try
		{
			return dev.getTraceInfoRaw().getLastFrame().getAddr();
		}
		catch (HdiException e)
		{
			return 0;
		}
	}

	@Override
	public boolean hasNextTimeStamp()
	{
		
		if(tsIterator==null) return false;
		
		try
		{
			return tsIterator.hasNext();
		}
		catch (HdiException e)
		{
			return false;
		}
	}

	@Override
	public RawTraceWord getNextTimeStamp()
	{
		
		if(tsIterator==null) return null;
		
		try
		{
			ITraceTimestampInfo ts_info = tsIterator.Next(); 
			// The address is read as unsigned 32 bits, scaled by the engine's frame multiplier,
			// and the bit position is added. For example, with a multiplier of 64, address 10 and
			// bit 3 give 643.
			long Addr = ((ts_info.getAddr()&0xffffffffL) * MipsDequeEngine.frameMultiplier + ts_info.getBit());
			return new RawTraceWord(Addr,BigInteger.valueOf(ts_info.getTimestamp()),this);
		}
		catch (HdiException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean isValidTraceSrc()
	{
		
		// True when at least one of the two raw iterators was opened.
		return rawIterator!=null||rawIteratorFiltered!=null;
	}
	
	@Override
	public boolean hasTimeStampData(){
		return tsIterator!=null;
	}
	
	
	
}
