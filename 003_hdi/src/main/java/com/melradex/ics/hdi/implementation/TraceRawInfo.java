/*
 * Holds one raw trace record (addr, bit and a 64-bit data word) as values fixed at construction,
 * with no setters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITraceRawInfo;

//------------------------------------------
public class TraceRawInfo implements ITraceRawInfo {

    int addr;
    int bit;
    /**
     * The full 64 bits are kept as given; nothing here masks or reads parts of them.
     */
    long data;
    //------------------------------------------
    public TraceRawInfo(int addr, int bit, long data) {
        this.addr = addr;
        this.bit = bit;
        this.data = data;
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
    public long getData() {
        return data;
    }

}
