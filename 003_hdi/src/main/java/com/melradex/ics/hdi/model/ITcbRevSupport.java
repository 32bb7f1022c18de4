/*
 * Reports which trace-control revisions and extensions a target supports, with one boolean query
 * for each.
 */
package com.melradex.ics.hdi.model;

public interface ITcbRevSupport
{
    boolean isRev0();
    
    boolean isRev1();
    
    boolean isRev2();

    boolean isRev3();

    boolean isRev4();
    
    boolean isIfRev0();
    
    boolean isIfRev2();
    
    boolean isIfRev3();
    
    boolean isBcm();
}
