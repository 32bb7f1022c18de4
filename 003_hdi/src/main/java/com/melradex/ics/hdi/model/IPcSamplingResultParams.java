package com.melradex.ics.hdi.model;

/**
 * Passed to both getPcSamplingResults and getPcSamplingResultsTotal. The object comes from
 * newPcSamplingResultParams and is valid only until that method is called again. Each filter pairs
 * an all-flag with a value, and startAddr with numBytes selects the region.
 */
public interface IPcSamplingResultParams {
  /**
   * @param startAddr Starting address of the region to read.
   */
  void setStartAddr(final long startAddr);

  /**
   * @param numBytes Number of bytes in the selected region.
   */
  void setNumBytes(final long numBytes);
  
  /**
   * @param granularity Sampling granularity of the results.
   */
  void setGranularity(final long granularity);

  /**
   * @param allAsid Select samples from all asids.
   */
  void setAllAsid(final boolean allAsid);

  /**
   * @param asID Target ASID to select samples from.
   */
  void setAsidFilter(final int asID);

  /**
   * @param allTc Select samples from all TCs.
   */
  void setAllTc(final boolean allTc);

  /**
   * @param tc Target TC to select samples from
   */
  void setTcFilter(final int tc);

  /**
   * @param pcType Type of event to report - PC or DA.
   */
  void setSampleType(final IPcSamplingType pcType);

  /**
   * @param allEva If true, filter based on EVA match is disabled
   */
  void setAllEva(final boolean allEva);

  /**
   * @param evaValue EVA filter value
   */
  void setEvaFilter(final int evaValue);
  
  /**
   * @param allGuestId If true, filter based on Guest ID match is disabled
   */
  void setAllGuestId(final boolean allGuestId);

  /**
   * @param gid Guest ID filter value
   */
  void setGuestIdFilter(final int gid);
}
