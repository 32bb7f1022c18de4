/*
 * Holds a bit and an addr that are fixed at construction; TraceInfo and TraceMdiInfo use it to
 * mark a position.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITraceFrameNum;

//------------------------------------------
public class TraceFrameNum implements ITraceFrameNum {

    int bit;
    int addr;
    //------------------------------------------
    public TraceFrameNum(int bit, int addr) {
        // Unlike TraceTmInfo and the similar record classes, this constructor takes bit before
        // addr.
        this.bit = bit;
        this.addr = addr;
    }
    //------------------------------------------
    @Override
    public int getBit() {
        return bit;
    }
    //------------------------------------------
    @Override
    public int getAddr() {
        return addr;
    }

}
