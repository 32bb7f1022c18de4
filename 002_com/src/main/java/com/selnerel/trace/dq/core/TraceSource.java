package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.model.ITraceSource;

import java.math.BigInteger;

/**
 * Base of the raw trace word readers (file, socket, live probe). It holds the layout of a trace
 * word, which DeviceConfiguration.calculateSrcFieldItems sets: the word is srcDataWidth bits wide,
 * the tag sits in its lowest tagWidth bits, the source field of srcFieldBitCount bits follows, and
 * the TF data fills the rest. The defaults are the 64-bit word with a 4-bit tag and no source
 * field.
 */
public abstract class TraceSource implements ITraceSource {

	/** Width of a whole trace word in bits; a multiple of 64. */
	protected int srcDataWidth = 64;

	private int tagWidth = 4;
	private int srcFieldBitCount = 0;
	private long srcFieldMask = 0;
	private BigInteger tfDataMask = BigInteger.ONE.shiftLeft(60).subtract(BigInteger.ONE);

	/**
	 * Sources with no range of their own report the raw buffer range.
	 */
	@Override
	public FrameRange getFrameRange() {
		return getRawBufferRange();
	}

	@Override
	public int getHeaderWidth() {
		return tagWidth + srcFieldBitCount;
	}

	@Override
	public int getSrcDataWidth() {
		return srcDataWidth;
	}

	@Override
	public void setSrcDataWidth(int newSrcDataWidth) {
		srcDataWidth = newSrcDataWidth;
	}

	@Override
	public int getSrcFieldBitCount() {
		return srcFieldBitCount;
	}

	/**
	 * Also sets the source field mask to match the width.
	 */
	@Override
	public void setSrcFieldBitCount(int newSrcFieldBitCount) {
		srcFieldBitCount = newSrcFieldBitCount;
		srcFieldMask = (1L << newSrcFieldBitCount) - 1;
	}

	@Override
	public long getSrcFieldMask() {
		return srcFieldMask;
	}

	@Override
	public void setSrcFieldMask(long newSrcFieldMask) {
		srcFieldMask = newSrcFieldMask;
	}

	@Override
	public int getTagMask() {
		return (1 << tagWidth) - 1;
	}

	@Override
	public int getTagWidth() {
		return tagWidth;
	}

	@Override
	public void setTagWidth(int newTagWidth) {
		tagWidth = newTagWidth;
	}

	@Override
	public BigInteger getTfDataMask() {
		return tfDataMask;
	}

	/**
	 * @param tfDataWidth number of TF data bits in a word (word width less tag and source field)
	 */
	@Override
	public void setTfDataMask(int tfDataWidth) {
		tfDataMask = BigInteger.ONE.shiftLeft(tfDataWidth).subtract(BigInteger.ONE);
	}
}
