package com.selnerel.trace.dq.core;

/**
 * A range of trace frame numbers. Depending on its use the numbers are raw frames (trace word
 * addresses) or scaled frames (raw frame times MipsDequeEngine.frameMultiplier plus a bit offset).
 * A range read from the command line with startFrame -1 and a positive endFrame means "the last
 * endFrame frames".
 */
public class FrameRange {
	public long startFrame = 0;
	public long endFrame = 0;

	public FrameRange() {
	}

	public FrameRange(long startFrame, long endFrame) {
		this.startFrame = startFrame;
		this.endFrame = endFrame;
	}
}
