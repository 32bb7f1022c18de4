/*
 * Read-only description of one PC sampling region, as listed by getPcSamplingRegions.
 */
package com.melradex.ics.hdi.model;

public interface IPcSamplingRegion {
  long getStartAddr();

  long getNumBytes();
}
