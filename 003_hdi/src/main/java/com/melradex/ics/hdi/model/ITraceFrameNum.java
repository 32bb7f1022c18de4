/*
 * Identifies a trace frame position by an int addr and bit.
 */
package com.melradex.ics.hdi.model;

public interface ITraceFrameNum
{

    int getBit();

    int getAddr();
}
