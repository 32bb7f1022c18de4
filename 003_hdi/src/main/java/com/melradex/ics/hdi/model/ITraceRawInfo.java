/*
 * Reads one raw trace word as a long, located by an addr and bit.
 */
package com.melradex.ics.hdi.model;

public interface ITraceRawInfo
{

    int getAddr();

    int getBit();

    long getData();
}
