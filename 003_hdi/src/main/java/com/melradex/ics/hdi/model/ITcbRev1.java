/*
 * Declares the first-revision trace-control settings as boolean or int getter and setter pairs:
 * capture choices, miss and call-return recording, processor, CPU and TC selection, TC info, and a
 * stop-when-full setting. Every setter declares HdiException and no getter does, so callers handle
 * failure on writes only. Nothing here requires an order of calls.
 */
package com.melradex.ics.hdi.model;

public interface ITcbRev1
{
    public boolean isCapturePc();
    
    public void setCapturePc(boolean capturePc) throws HdiException;
    
    public boolean isCaptureLoadAddresses();
    
    public void setCaptureLoadAddresses(boolean loadAddresses) throws HdiException;
    
    public boolean isCaptureStoreAddresses();
    
    public void setCaptureStoreAddresses(boolean storeAddresses) throws HdiException;
    
    public boolean isCaptureLoadDataCycles();
    
    public void setCaptureLoadDataCycles(boolean loadDataCycles) throws HdiException;
    
    /**
     * Both accessors end in Cyles, and implementations and callers must match that spelling
     * exactly or they will not override or bind to these methods.
     */
    public boolean isCaptureStoreDataCyles();
    
    public void setCaptureStoreDataCyles(boolean storeDataCycles) throws HdiException;
    
    public boolean isInstMiss();
    
    public void setInstMiss(boolean instMiss) throws HdiException;
    
    public boolean isLoadStoreMiss();
    
    public void setLoadStoreMiss(boolean loadStoreMiss) throws HdiException;
    
    public boolean isFuncCallReturn();
    
    public void setFuncCallReturn(boolean funcCallReturn) throws HdiException;
    
    public boolean isRecordImLsmFcr();
    
    public void setRecordImLsmFcr(boolean recordImLsmFcr) throws HdiException;
    
    public int getProcessorId();
    
    public void setProcessorId(int processorId) throws HdiException;
    
    /**
     * This boolean and the int from getTraceSpecificCpu are declared as a pair, as are
     * isTraceAllTcs and getTraceSpecificTc below.
     */
    public boolean isTraceAllCpus();
    
    public void setTraceAllCpus(boolean allCpus) throws HdiException;
    
    public int getTraceSpecificCpu();
    
    public void setTraceSpecificCpu(int specificCpu) throws HdiException;
    
    public boolean isTraceAllTcs();
    
    public void setTraceAllTcs(boolean allTcs) throws HdiException;
    
    public int getTraceSpecificTc();
    
    public void setTraceSpecificTc(int specificTc) throws HdiException;
    
    public boolean isTraceTcInfo();
    
    public void setTraceTcInfo(boolean traceTcInfo) throws HdiException;
    
    public boolean isStopWhenFull();
    
    public void setStopWhenFull(boolean stopWhenFull) throws HdiException;
}
