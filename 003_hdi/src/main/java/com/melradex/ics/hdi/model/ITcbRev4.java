/*
 * Declares one fourth-revision setting, an int with a getter and setter.
 */
package com.melradex.ics.hdi.model;

public interface ITcbRev4
{
    public void setMsaDataTrace(int msaDataTrace) throws HdiException;
    
    public int getMsaDataTrace();

}
