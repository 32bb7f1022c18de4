/*
 * Wraps a single ITraceRawInfo record and declares no other fields.
 */
package com.melradex.ics.hdi.model;

public interface ITraceRawFilteredInfo
{

    ITraceRawInfo getInfo();
}
