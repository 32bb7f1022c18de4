package com.melradex.ics.hdi.model;

/**
 * Returned by IMipsDevice.getPcSamplingStatus.
 */
public interface IPcSamplingStatus {
  /**
   * @return true indicates sampling is taking place.
   */
  boolean isRunning();

  /**
   * @return number of stored samples.
   */
  long numStoredSamples();

  /**
   * @return number of milliseconds that have elapsed while sampling.
   */
  long milliseconds();

  /**
   * Counted separately from numStoredSamples.
   */
  long numNonStoredSamples();
}
