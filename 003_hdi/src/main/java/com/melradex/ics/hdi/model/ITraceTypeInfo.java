/*
 * Gives per-frame flags for instruction miss, data miss and call-return, plus CPU and TC numbers.
 */
package com.melradex.ics.hdi.model;

public interface ITraceTypeInfo
{
    
    boolean getInstMiss();
    
    boolean getDataMiss();
    
    boolean getFuncCallReturn();
    
    int getWhichCpu();
    
    int getWhichTc();
    
}
