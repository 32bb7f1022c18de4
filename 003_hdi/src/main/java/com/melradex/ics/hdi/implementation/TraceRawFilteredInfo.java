/*
 * Wraps a single ITraceRawInfo as a filtered record and gives back the same reference, with no
 * copying and no further fields.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITraceRawFilteredInfo;
import com.melradex.ics.hdi.model.ITraceRawInfo;

//------------------------------------------
public class TraceRawFilteredInfo implements ITraceRawFilteredInfo {

    /**
     * The null initializer is always overwritten by the constructor, which stores whatever it is
     * given, null included.
     */
    ITraceRawInfo info = null;
    //------------------------------------------
    public TraceRawFilteredInfo(ITraceRawInfo info) {
        this.info = info;
    }
    //------------------------------------------
    @Override
    public ITraceRawInfo getInfo() {
        return info;
    }

}
