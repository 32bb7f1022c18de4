/*
 * Decodes one chunk of raw trace bytes laid out as a 12-byte header, then 64-bit frames. The
 * header holds two 32-bit words forming the first frame number and a 32-bit frame count. The array
 * is kept as passed in, and getFrame unpacks from it directly.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITraceFrameNum;

public class RawTraceChunk
{
  byte[] wirerep;

  ITraceFrameNum firstFrameNum;

  int numFrames;

  public RawTraceChunk(byte[] wirerep)
  {
    this.wirerep = wirerep;

    Unpacker up = new Unpacker (wirerep, 0);
    this.firstFrameNum = new TraceFrameNum ((int) up.unpack (32, false), (int) up.unpack (32,
    		                                    false));
    this.numFrames = (int) up.unpack (32, false);
  }

  ITraceFrameNum getFirstFrameNum ()
  {
    return this.firstFrameNum;
  }

  int getNumFrames ()
  {
    return this.numFrames;
  }

  static final int TRACE_FRAME_NUM_BYTES = 8;

  static final int TRACE_FRAMES_WIRE_OFFSET = 12;

  long getFrame (int idx, boolean forward)
  {

    // Frame idx starts at byte 12 + 8 * idx, so frame 2 is read from byte 28; idx is not checked
    // against numFrames.
    Unpacker up = new Unpacker (this.wirerep, idx * TRACE_FRAME_NUM_BYTES + TRACE_FRAMES_WIRE_OFFSET);
    return up.unpack (64, true);
  }
}
