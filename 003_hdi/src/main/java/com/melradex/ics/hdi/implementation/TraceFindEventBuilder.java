/*
 * Collects the fields of a trace search condition through setters and turns them into an immutable
 * TraceFindEvent on build. Setters may be called in any order and any number of times, and each
 * build copies the current values, so one builder can produce several events and later setter
 * calls do not change events already built.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.ITraceFindEvent;
import com.melradex.ics.hdi.model.ITraceFindEventBuilder;

//------------------------------------------
public class TraceFindEventBuilder implements ITraceFindEventBuilder {

    /**
     * Defaults: zero for the numeric values, HDI_TRACE_FIND_TYPE_NONE for both match types and
     * HDI_TRACE_FIND_ANY for the cycle, so an event built with no setter calls carries exactly
     * these values.
     */
    long addr = 0;
    long addrLengthOrMask = 0;
    ITraceFindEvent.TraceFindType addrType = ITraceFindEvent.TraceFindType.HDI_TRACE_FIND_TYPE_NONE;
    long data = 0;
    long dataLengthOrMask = 0;
    ITraceFindEvent.TraceFindType dataType = ITraceFindEvent.TraceFindType.HDI_TRACE_FIND_TYPE_NONE;
    ITraceFindEvent.TraceFindCycle cycle = ITraceFindEvent.TraceFindCycle.HDI_TRACE_FIND_ANY;
    //------------------------------------------
    @Override
    public ITraceFindEvent build() throws HdiException {
        // Argument order must follow the TraceFindEvent constructor, which takes dataType before
        // dataLengthOrMask.
        return new TraceFindEvent(addr, addrLengthOrMask, addrType, cycle, data, dataType, dataLengthOrMask);
    }
    //------------------------------------------
    @Override
    public void setAddr(long addr) {
        this.addr = addr;
    }
    //------------------------------------------
    @Override
    public void setAddrLengthOrMask(long val) {
        this.addrLengthOrMask = val;
    }
    //------------------------------------------
    @Override
    public void setAddrType(ITraceFindEvent.TraceFindType type) {
        // No null check is made; a null passed here reaches build and the resulting event.
        this.addrType = type;
    }
    //------------------------------------------
    @Override
    public void setCycle(ITraceFindEvent.TraceFindCycle cycle) {
        this.cycle = cycle;
    }
    //------------------------------------------
    @Override
    public void setData(long data) {
        this.data = data;
    }
    //------------------------------------------
    @Override
    public void setDataLengthOrMask(long val) {
        this.dataLengthOrMask = val;
    }
    //------------------------------------------
    @Override
    public void setDataType(ITraceFindEvent.TraceFindType type) {
        this.dataType = type;
    }

}
