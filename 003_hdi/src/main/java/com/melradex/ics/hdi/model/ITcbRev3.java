/*
 * Declares third-revision settings: an int for trace counters, boolean options for sync points,
 * breakpoint trigger, call-return, overflow, filtered data, enhanced instruction complete and
 * system trace enable and capture, and a raw long value.
 */
package com.melradex.ics.hdi.model;

public interface ITcbRev3
{
    public int getPmTraceCounters();
    
    public void setPmTraceCounters(int pmTraceCounters) throws HdiException;
    
    public boolean isPmSyncPoints();
    
    public void setPmSyncPoints(boolean pmSyncPoints) throws HdiException;
    
    public boolean isPmBkptTrigger();
    
    public void setPmBkptTrigger(boolean pmBkptTrigger) throws HdiException;
    
    public boolean isPmFuncCallReturn();
    
    public void setPmFuncCallReturn(boolean pmFuncCallReturn) throws HdiException;
    
    public boolean isPmOverflow();
    
    public void setPmOverflow(boolean pmOverflow) throws HdiException;
    
    public boolean isFilteredDataTrace();
    
    public void setFilteredDataTrace(boolean filteredDataTrace) throws HdiException;
    
    public boolean isEnhancedInstComplete();
    
    public void setEnhancedInstComplete(boolean enhancedInstComplete) throws HdiException;
    
    public boolean isSystemTraceEnable();
    
    public void setSystemTraceEnable(boolean systemTraceEnable) throws HdiException;
    
    public boolean isSystemTraceCapture();
    
    public void setSystemTraceCapture(boolean systemTraceCapture) throws HdiException;
    
    public long getTcbsys();
    
    /**
     * Unlike every other setter in this interface, this one declares no HdiException, so an
     * implementation cannot throw that checked exception from it.
     */
    public void setTcbsys(long tcbsysValue);
}
