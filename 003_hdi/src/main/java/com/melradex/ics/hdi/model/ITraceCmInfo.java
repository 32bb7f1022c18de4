/*
 * Reads one CM frame as a long, located by an addr and bit.
 */
package com.melradex.ics.hdi.model;

public interface ITraceCmInfo
{

    int getAddr();

    int getBit();

    long getCmFrame();

}
