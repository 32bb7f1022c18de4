/*
 * Holds one decoded trace frame: its Type and Slot, an ITraceTypeInfo with packed flags, an
 * address object and a 64-bit value. All five are set once in the constructor and returned as the
 * same references by the getters, with no setters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IAddress;
import com.melradex.ics.hdi.model.ITraceFrameMdi;
import com.melradex.ics.hdi.model.ITraceTypeInfo;

//------------------------------------------
public class TraceFrameMdi implements ITraceFrameMdi {

    Type type;
    Slot slot;
    /**
     * Flags such as the miss bits and CPU number; TraceTypeInfo is the implementation in this
     * package.
     */
    ITraceTypeInfo info;
	IAddress addr;
	long value;
    //------------------------------------------
    public TraceFrameMdi(Type type, Slot slot, ITraceTypeInfo info, IAddress addr, long value) {
        // Stored as given, with no null checks; a caller that passes null for a reference gets
        // null back from the matching getter.
        this.type = type;
        this.slot = slot;
        this.info = info;
        this.addr = addr;
        this.value = value;
    }
    //------------------------------------------
    @Override
    public Type getType() {
        return type;
    }
    //------------------------------------------
    @Override
    public ITraceTypeInfo getInfo() {
        return info;
    }
    //------------------------------------------
    @Override
    public IAddress getAddr() {
        // Returns the stored IAddress reference itself, not a copy.
        return addr;
    }
    //------------------------------------------
    @Override
    public long getValue() {
        return value;
    }
    //------------------------------------------
    @Override
    public Slot getSlot() {
        return slot;
    }

}
