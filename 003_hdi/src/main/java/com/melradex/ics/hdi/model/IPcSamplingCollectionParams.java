package com.melradex.ics.hdi.model;

public interface IPcSamplingCollectionParams {
  /**
   * Enables or disables filter of sample addresses to instructions.
   * 
   * @param enable true enables selective instruction sampling
   */
  void setSampleInstAddresses(final boolean enable);

  /**
   * Reports the flag set by setSampleInstAddresses.
   */
  boolean isSampleInstAddresses();

  /**
   * Enables or disables filter of sample addresses to data addresses.
   * 
   * @param enable true to enable selective data access sampling
   */
  void setSampleDataAddresses(final boolean enable);

  /**
   * Reports the flag set by setSampleDataAddresses.
   */
  boolean isSampleDataAddresses();

  /**
   * Qualifies data access sampling on trigger.
   * 
   * @param enable true qualifies sampling on trigger
   */
  void setDAsampQualifyOnTrigger(final boolean enable);

  /**
   * Reports the flag set by setDAsampQualifyOnTrigger.
   */
  boolean isDAsampQualifyOnTrigger();

  /**
   * Qualifies instruction sampling on icache miss.
   * 
   * @param enable true qualifies sampling on icache miss
   */
  void setPCsampQualifyOnIcacheMiss(final boolean enable);

  /**
   * Reports the flag set by setPCsampQualifyOnIcacheMiss.
   */
  boolean isPCsampQualifyOnIcacheMiss();

  /**
   * Enables or disables capturing of the Asid into the sampling buffer.
   * 
   * @param enable true will capture ASID into sampling records.
   */
  void setCaptureAsid(final boolean enable);

  boolean isCaptureAsid();

  /**
   * Enables or disables capturing of the current TC into the sampling buffer.
   * 
   * @param enable true capture the TC
   */
  void setCaptureTc(final boolean enable);

  boolean isCaptureTc();

  /**
   * Works like setCaptureAsid and setCaptureTc, but for the guest ID.
   */
  void setCaptureGuestId(final boolean enable);

  /**
   * Reports the flag set by setCaptureGuestId.
   */
  boolean isCaptureGuestId();
}
