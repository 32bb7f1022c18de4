/*
 * Holds one trace record (an addr, a bit and a frame number read back through getCmFrame) as plain
 * values that are fixed at construction and have no setters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITraceCmInfo;

//------------------------------------------
public class TraceCmInfo implements ITraceCmInfo {

    /**
     * Fields are package-private, so code in this package can still read or change them directly.
     */
    int addr;
    int bit;
    /**
     * Returned by getCmFrame unchanged.
     */
    long frame;
    //------------------------------------------
    public TraceCmInfo(int addr, int bit, long frame) {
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
    public long getCmFrame() {
        return frame;
    }

}
