package com.selnerel.trace.dq.core;

import java.math.BigInteger;

/**
 * Test helper: a trace source over a list of 64-bit words, the word at index i having address i.
 * Word layout as TraceSource's defaults (4-bit tag, no source field, 60 TF data bits) unless the
 * test changes it.
 */
public class WordListSource extends TraceSource {

	private final long[] words;
	private int next = 0;

	public WordListSource(long... words) {
		this.words = words;
	}

	/** The word at index as the source reads it. */
	public RawTraceWord word(int index) {
		return new RawTraceWord(index, new BigInteger(Long.toUnsignedString(words[index])), this);
	}

	@Override
	public RawTraceWord getNextTraceWord() {
		return next < words.length ? word(next++) : null;
	}

	@Override
	public boolean hasNext() {
		return next < words.length;
	}

	@Override
	public FrameRange getRawBufferRange() {
		return new FrameRange(0, words.length - 1);
	}

	@Override
	public long getRawFrameCount() {
		return words.length;
	}

	@Override
	public void setStartFrame(long startingFrame) {
		next = (int) startingFrame;
	}

	@Override
	public boolean fullBufferProcessed() {
		return !hasNext();
	}

	@Override
	public boolean hasTimeStampData() {
		return false;
	}

	@Override
	public boolean hasNextTimeStamp() {
		return false;
	}

	@Override
	public RawTraceWord getNextTimeStamp() {
		return null;
	}

	@Override
	public boolean isValidTraceSrc() {
		return true;
	}
}
