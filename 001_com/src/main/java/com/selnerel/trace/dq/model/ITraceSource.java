/*
 * Contract for a raw trace source. It hands out trace words and optional time-stamp words one at a
 * time, each behind a has-next check. It also exposes the bit widths and masks used to split each
 * word into source field, tag, header and data, plus the frame ranges it covers.
 */
package com.selnerel.trace.dq.model;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.FrameRange;
import com.selnerel.trace.dq.core.RawTraceWord;

import java.math.BigInteger;

/**
 * Provides a way get valid raw trace words from the source
 *
 */
public interface ITraceSource {
	public final static int CM_SRC_ID = 15;
	
	// raw trace data services
	FrameRange getRawBufferRange();
	long getRawFrameCount();
	
	/**
	 * Callers check hasNext before each fetch.
	 */
	RawTraceWord getNextTraceWord() throws DQException;
	boolean	hasNext()throws DQException;	
	void setStartFrame(long startingFrame);
	boolean	fullBufferProcessed() throws DQException;

	// time stamp data services
	boolean hasTimeStampData();
	boolean hasNextTimeStamp();

	RawTraceWord getNextTimeStamp();

	boolean isValidTraceSrc();
	
	// info for field
	int getSrcFieldBitCount();
	void setSrcFieldBitCount(int newSrcFieldBitCount);
	
	int getSrcDataWidth();
	void setSrcDataWidth(int newSrcDataWidth);
	
	long getSrcFieldMask();
	void setSrcFieldMask(long newSrcFieldMask);
	
	int getTagWidth();
	void setTagWidth(int newTagWidth);
	int getTagMask();
		
	int getHeaderWidth();
	FrameRange getFrameRange();
	
	BigInteger getTfDataMask();
	/**
	 * The argument is a data width, not a mask; the mask is derived from it.
	 */
	void setTfDataMask(int srcDataWidth);

}
