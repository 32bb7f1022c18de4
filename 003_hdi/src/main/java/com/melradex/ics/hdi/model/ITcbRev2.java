/*
 * Declares the trace-control settings added in the second revision: write-back cycles, overflow
 * inhibit, a timing level, initial and address trace enables, and five numbered port control ints.
 * Each setter declares HdiException and no getter does.
 */
package com.melradex.ics.hdi.model;

public interface ITcbRev2
{
    public boolean isWriteBackCycles();
    
    public void setWriteBackCycles(boolean writeBackCycles) throws HdiException;
    
    /**
     * ITcbRevAll declares these two methods with identical signatures, so a class implementing
     * both interfaces supplies one method that satisfies each.
     */
    public boolean isInhibitOverflow();
    
    public void setInhibitOverflow(boolean inhibitOverflow) throws HdiException;
    
    public int getTimingInfoLevel();
    
    public void setTimingInfoLevel(int timingInfoLevel) throws HdiException;
    
    public boolean isEnableTraceInitially();
    
    public void setEnableTraceInitially(boolean enableTraceInitially) throws HdiException;
    
    public boolean isAddrTraceEnable();
    
    public void setAddrTraceEnable(boolean addrTraceEnable) throws HdiException;
    
    public int getPort0Control();
    
    public void setPort0Control(int port0Control) throws HdiException;
    
    public int getPort1Control();
    
    public void setPort1Control(int port1Control) throws HdiException; 
    
    public int getPort2Control();
    
    public void setPort2Control(int port2Control) throws HdiException; 
    
    public int getPort3Control();
    
    public void setPort3Control(int port3Control) throws HdiException; 
    
    public int getPort4Control();
    
    public void setPort4Control(int port4Control) throws HdiException;
}
