/*
 * Pairs two frame positions, the first and the last, that are set once and then returned as the
 * same references.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITraceFrameNum;
import com.melradex.ics.hdi.model.ITraceInfo;

//------------------------------------------
public class TraceInfo implements ITraceInfo {

    /**
     * Stored without a null check; this class does not check that it comes before lastFrame.
     */
    ITraceFrameNum firstFrame;
    ITraceFrameNum lastFrame;
    //------------------------------------------
    public TraceInfo(ITraceFrameNum firstFrame, ITraceFrameNum lastFrame) {
        this.firstFrame = firstFrame;
        this.lastFrame = lastFrame;
    }
    //------------------------------------------
    @Override
    public ITraceFrameNum getFirstFrame() {
        return firstFrame;
    }
    //------------------------------------------
    @Override
    public ITraceFrameNum getLastFrame() {
        // Returns the stored reference itself, not a copy.
        return lastFrame;
    }

}
