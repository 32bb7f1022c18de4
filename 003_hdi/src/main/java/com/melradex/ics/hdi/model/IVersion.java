/*
 * A version number split into major, minor, patch level and build ints.
 */
package com.melradex.ics.hdi.model;

public interface IVersion
{
    
    int getMajor();
    
    int getMinor();
    
    int getPatchLevel();
    
    int getBuild();
}
