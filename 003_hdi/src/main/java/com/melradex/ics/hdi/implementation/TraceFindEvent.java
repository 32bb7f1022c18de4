/*
 * Holds one trace search condition: an address part and a data part, each with a value, a
 * length-or-mask and a match type, plus a cycle kind. The values are copied in once and only read
 * back, and the package-private constructor means code in this package, such as
 * TraceFindEventBuilder.build, creates it.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITraceFindEvent;

//------------------------------------------
public class TraceFindEvent implements ITraceFindEvent {

    long addr;
    long addrLengthOrMask;
    TraceFindType addrType;
    TraceFindCycle cycle;
    long data;
    long dataLengthOrMask;
    TraceFindType dataType;
    //------------------------------------------
    TraceFindEvent(long addr, long addrLengthOrMask, TraceFindType addrType, TraceFindCycle cycle, long data, TraceFindType dataType, long dataLengthOrMask) {
        // The parameter order puts dataType before dataLengthOrMask, unlike the field order, so
        // callers must pass those two in that order or the values get swapped.
        this.addr = addr;
        this.addrLengthOrMask = addrLengthOrMask;
        // Enum values are stored without a null check, so a null type or cycle given here is
        // returned as null by the getters.
        this.addrType = addrType;
        this.cycle = cycle;
        this.data = data;
        this.dataLengthOrMask = dataLengthOrMask;
        this.dataType = dataType;
    }
    //------------------------------------------
    @Override
    public long getAddr() {
        return addr;
    }
    //------------------------------------------
    @Override
    public long getAddrLengthOrMask() {
        // The field holds either a length or a mask; this class does not record which one, so that
        // reading is left to whoever consumes the event.
        return addrLengthOrMask;
    }
    //------------------------------------------
    @Override
    public TraceFindType getAddrType() {
        return addrType;
    }
    //------------------------------------------
    @Override
    public TraceFindCycle getCycle() {
        return cycle;
    }
    //------------------------------------------
    @Override
    public long getData() {
        return data;
    }
    //------------------------------------------
    @Override
    public long getDataLengthOrMask() {
        return dataLengthOrMask;
    }
    //------------------------------------------
    @Override
    public TraceFindType getDataType() {
        return dataType;
    }

}
