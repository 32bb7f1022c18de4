/*
 * Joins a frame position with the decoded frame found there and returns both as the same
 * references, with no setters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITraceFrameMdi;
import com.melradex.ics.hdi.model.ITraceFrameNum;
import com.melradex.ics.hdi.model.ITraceMdiInfo;

//------------------------------------------
public class TraceMdiInfo implements ITraceMdiInfo {

    /**
     * Position of the frame, given as a bit and an addr.
     */
    ITraceFrameNum framenum;
    /**
     * Decoded content of the frame (type, slot, flags, address and value).
     */
    ITraceFrameMdi mdiFrame;
    //------------------------------------------
    public TraceMdiInfo(ITraceFrameNum framenum, ITraceFrameMdi mdiFrame) {
        this.framenum = framenum;
        this.mdiFrame = mdiFrame;
    }
    //------------------------------------------
    @Override
    public ITraceFrameNum getFramenum() {
        return framenum;
    }
    //------------------------------------------
    @Override
    public ITraceFrameMdi getMdiFrame() {
        return mdiFrame;
    }

}
