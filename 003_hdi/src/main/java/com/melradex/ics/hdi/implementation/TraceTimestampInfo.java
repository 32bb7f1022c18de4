/*
 * Holds one timestamp record (addr, bit and timestamp) fixed at construction;
 * TraceTimestampIterator creates it with the timestamp already zero-extended from 32 bits.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITraceTimestampInfo;

//------------------------------------------
public class TraceTimestampInfo implements ITraceTimestampInfo {

    int addr;
    int bit;
    /**
     * A long, so that a 32-bit unsigned value from the iterator, up to 4294967295, stays
     * non-negative.
     */
    long timestamp;
    //------------------------------------------
    public TraceTimestampInfo(int addr, int bit, long timestamp) {
        this.addr = addr;
        this.bit = bit;
        this.timestamp = timestamp;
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
    public long getTimestamp() {
        return timestamp;
    }

}
