/*
 * Stores trace filter settings: an address-space id and a guest id, each beside a boolean for
 * tracing all processes or all guests. Getters and setters only store and return values, with no
 * range checks and no link between a specific id and its matching all flag.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IIflowRev3;

public class IflowRev3 implements IIflowRev3 {
    /**
     * Ints start at 0 and booleans at false, Java's field defaults, so an unset object reads as id
     * 0 with both all flags off.
     */
    int traceSpecificAsid;
    /**
     * Setting this true leaves traceSpecificAsid as it was; both values are kept side by side.
     */
    boolean traceAllProcesses;
    int traceSpecificGuest;
    /**
     * Likewise independent of traceSpecificGuest; a reader must decide which of the two applies.
     */
    boolean traceAllGuests;

	// -----------------------------------------------------------------------------------------------------------------
    public int getTraceSpecificAsid() { return traceSpecificAsid; }

	// -----------------------------------------------------------------------------------------------------------------
    public void setTraceSpecificAsid(int val) { traceSpecificAsid = val; }

	// -----------------------------------------------------------------------------------------------------------------
    public boolean getTraceAllProcesses() { return traceAllProcesses; }

	// -----------------------------------------------------------------------------------------------------------------
    public void setTraceAllProcesses(boolean val) { traceAllProcesses = val; }

	// -----------------------------------------------------------------------------------------------------------------
    public int getTraceSpecificGuest() { return traceSpecificGuest; }

	// -----------------------------------------------------------------------------------------------------------------
    public void setTraceSpecificGuest(int val) { traceSpecificGuest = val; }

	// -----------------------------------------------------------------------------------------------------------------
    public boolean getTraceAllGuests() { return traceAllGuests; }

	// -----------------------------------------------------------------------------------------------------------------
    public void setTraceAllGuests(boolean val) { traceAllGuests = val; }

	// -----------------------------------------------------------------------------------------------------------------
}
