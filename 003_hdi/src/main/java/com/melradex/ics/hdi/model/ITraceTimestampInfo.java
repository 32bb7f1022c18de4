/*
 * Reads one timestamp as a long, located by an addr and bit.
 */
package com.melradex.ics.hdi.model;

public interface ITraceTimestampInfo
{

    int getAddr();

    int getBit();

    long getTimestamp();

}
