/*
 * Describes a trace search criterion: the kind of cycle to match, plus an address condition and a
 * data condition, each given by a TraceFindType, a long value and a long length-or-mask.
 */
package com.melradex.ics.hdi.model;

public interface ITraceFindEvent
{
    
    public static enum TraceFindCycle
    {
        HDI_TRACE_FIND_ANY,
        HDI_TRACE_FIND_EXECUTION,
        HDI_TRACE_FIND_LOAD,
        HDI_TRACE_FIND_STORE
    };

    public static enum TraceFindType
    {
        HDI_TRACE_FIND_TYPE_NONE,
        HDI_TRACE_FIND_TYPE_VALUE,
        HDI_TRACE_FIND_TYPE_RANGE,
        HDI_TRACE_FIND_TYPE_MASK
    };

    public TraceFindCycle getCycle();

    public TraceFindType getAddrType();

    public long getAddr();

    public long getAddrLengthOrMask();

    public TraceFindType getDataType();

    public long getData();

    public long getDataLengthOrMask();

}
