/*
 * Hands out one view of a single trace mode for each trace-control revision interface, plus the
 * IIflowRev2, IIflowRev3 and IBcmExtensions views.
 */
package com.melradex.ics.hdi.model;

public interface ITraceModeCopy
{
    
    ITcbRevAll getRevAll();
    
    ITcbRev0 getRev0();
    
    ITcbRev1 getRev1();
    
    ITcbRev2 getRev2();
    
    ITcbRev3 getRev3();
    
    ITcbRev4 getRev4();
    
    IIflowRev2 getIfRev2(); 
    
    /**
     * Get iFlowRev3
     * @return ifRev3
     */
    IIflowRev3 getIfRev3(); 
    
    /**
     * Get bcm extensions
     */
    IBcmExtensions getBcm();
}
