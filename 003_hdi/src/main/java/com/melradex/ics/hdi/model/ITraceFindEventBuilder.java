/*
 * Collects the fields of an ITraceFindEvent through setters and produces it with build, the only
 * method here that declares HdiException. Setters return void, so calls cannot be chained.
 */
package com.melradex.ics.hdi.model;

public interface ITraceFindEventBuilder
{

    public void setCycle(final ITraceFindEvent.TraceFindCycle cycle);

    public void setAddrType(final ITraceFindEvent.TraceFindType addrType);

    public void setAddr(final long addr);

    public void setAddrLengthOrMask(final long addrLengthOrMask);

    public void setDataType(final ITraceFindEvent.TraceFindType dataType);

    public void setData(final long data);

    public void setDataLengthOrMask(final long dataLengthOrMask);

    public ITraceFindEvent build() throws HdiException;

}
