package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITraceTmInfo;

//------------------------------------------
public class TraceTmInfo implements ITraceTmInfo {

    /**
     * One trace memory entry: addr and bit position with a 64-bit frame, as filled by
     * TmTraceIterator.
     */
    int addr;
    int bit;
    long frame;
    //------------------------------------------
    public TraceTmInfo(int addr, int bit, long frame) {
        this.addr = addr;
        this.bit = bit;
        this.frame = frame;
    }
    //------------------------------------------
    @Override
    public int getAddr() {
        return addr;
    }
    //------------------------------------------
    @Override
    public int getBit() {
        return bit;
    }
    //------------------------------------------
    @Override
    public long getTmFrame() {
        return frame;
    }

}
