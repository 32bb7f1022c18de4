/*
 * Read-only view of one TLB entry as five long register values.
 */
package com.melradex.ics.hdi.model;

public interface ITlbEntry
{

    long getEntryLo0();

    long getEntryLo1();

    long getEntryHi0();

    long getPageMask();

    long getGuestId();
}
