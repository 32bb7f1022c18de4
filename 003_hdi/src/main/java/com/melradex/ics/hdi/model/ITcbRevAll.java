/*
 * Declares the trace-control settings shared by all revisions: the revision number, debug,
 * exception, supervisor, kernel and user flags, process and ASID selection, sync period, and
 * off-chip, cycle-accurate, branch, calibration, hardware-debug and trace-enable options, plus two
 * enum-typed settings. Setters declare HdiException except setTcbRev, and getters declare none
 * except getTcbRev. The nested enums give the only values the clock ratio and on-chip direction
 * settings can take.
 */
package com.melradex.ics.hdi.model;

public interface ITcbRevAll
{
    
    /**
     * Get TcbRev
     * 
     * @return TcbRev
     * @throws HdiException  
     */
    public int getTcbRev() throws HdiException;

    /**
     * There is no throws clause here, so setting the revision cannot report an HdiException even
     * though reading it can.
     */
    public void setTcbRev(int tcbRev);
    
    
    public boolean isDebug();
    
    public void setDebug(boolean debug) throws HdiException;
    
    public boolean isException();
    
    public void setException(boolean exception) throws HdiException;
    
    public boolean isSupervisor();
    
    public void setSupervisor(boolean supervisor) throws HdiException;
    
    public boolean isKernel();
    
    public void setKernel(boolean kernel) throws HdiException;
    
    public boolean isUser();
    
    public void setUser(boolean user) throws HdiException;
    
    /**
     * Declared as a pair with isTraceAllProcesses, in the same boolean-plus-specific-value shape
     * used for CPUs and TCs in ITcbRev1.
     */
    public int getTraceSpecificAsid();
    
    public void setTraceSpecificAsid(int specificAsid) throws HdiException;
    
    public boolean isTraceAllProcesses();
    
    public void setTraceAllProcesses(boolean allProcesses) throws HdiException;
    
    public int getSyncPeriod();
    
    public void setSyncPeriod(int syncPeriod) throws HdiException;
    
    public boolean isOffChip();
    
    public void setOffChip(boolean offChip) throws HdiException;
    
    public boolean isCycleAccurate();
    
    public void setCycleAccurate(boolean cycleAccurate) throws HdiException;
    
    public boolean isInhibitOverflow();
    
    public void setInhibitOverflow(boolean inhibitOverflow) throws HdiException;
    
    public boolean isAllBranches();
    
    public void setAllBranches(boolean allBranches) throws HdiException;
    
    public boolean isCalibrationMode();
    
    public void setCalibrationMode(boolean calibrationMode) throws HdiException;
    
    /**
     * This is a separate method from isEnableTraceInitially in ITcbRev2; the names differ, so a
     * class implementing both must provide each.
     */
    public boolean isEnableInitially();
    
    public void setEnableInitially(boolean enableInitially) throws HdiException;
    
    public boolean isHwDebugMode();
    
    public void setHwDebugMode(boolean hwDebug) throws HdiException;
    
    public void setEnableTrace(boolean enable) throws HdiException;
    
    /**
     * Determine if trace is enabled or not. This is just a simple reflection of the trace enable
     * bit and doesn't mean that trace is actually currently being collected at the current pc and 
     * tc state.
     * @return the current enable trace state
     */
    public boolean isEnableTrace();
    
    public ClockRatios getClockRatio();
    
    public void setClockRatio(ClockRatios clockRatio) throws HdiException;
    
    public OnChipTrace getOnChipToFrom();
    
    public void setOnChipToFrom(OnChipTrace onChipToFrom) throws HdiException;
    
    
    public static enum OnChipTrace
    {
        HDI_TRACE_TO,
        HDI_TRACE_FROM
    }
    
    /**
     * Constant order sets each ordinal, running from HDI_8_TO_1 to HDI_1_TO_8, so inserting or
     * reordering constants changes ordinal and compareTo results.
     */
    public static enum ClockRatios
    {
        HDI_8_TO_1,
        HDI_4_TO_1,
        HDI_2_TO_1,
        HDI_1_TO_1,
        HDI_1_TO_2,
        HDI_1_TO_4,
        HDI_1_TO_6,
        HDI_1_TO_8
    }
}
