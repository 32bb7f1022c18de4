/*
 * Reports trigger counts as a total, an instruction count and a data count, and each can throw
 * HdiException.
 */
package com.melradex.ics.hdi.model;

public interface ITriggersInfo
{
    public int getNumTriggers() throws HdiException;
    
    public int getNumInstructionTriggers() throws HdiException;
    
    public int getNumDataTriggers() throws HdiException;
}
