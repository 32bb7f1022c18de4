package com.melradex.ics.hdi.model;

/**
 * One page of counters, tagged with its ASID, TC, EVA and guest ID.
 */
public interface IPcSamplingResultPage {
  /**
   * @return page address
   */
  long getAddr();

  /**
   * @return the ASID for the page.
   */
  int getAsid();

  /**
   * @return the TC for the page.
   */
  long getTc();

  /**
   * @return the EVA value for the page.
   */
  int getEva();

  /**
   * Guest ID tag for the page, matched by setGuestIdFilter.
   */
  int getGuestId();

  /**
   * @return counter values for the page.
   */
  long[] getData();
}
