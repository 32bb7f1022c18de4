/*
 * Reads one TM frame as a long, located by an addr and bit.
 */
package com.melradex.ics.hdi.model;

public interface ITraceTmInfo
{
    
    int getAddr();
    
    int getBit();
    
    long getTmFrame();
    
}
