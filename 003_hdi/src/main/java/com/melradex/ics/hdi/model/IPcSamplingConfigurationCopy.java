package com.melradex.ics.hdi.model;

public interface IPcSamplingConfigurationCopy {
  /**
   * Set the sampling granularity.
   * @param granularity the sampling granularity
   */
  void setGranularity(final long granularity);

  /**
   * Returns the value last passed to setGranularity.
   */
  long getGranularity();

  /**
   * Set the address mask for sampling.
   * 
   * @param addrMask the address mask
   */
  void setAddrMask(final long addrMask);

  /**
   * Returns the mask last passed to setAddrMask.
   */
  long getAddrMask();

  /**
   * Used to access parameters for pc sampling collection.
   * @return pc sampling collection parameters
   */
  IPcSamplingCollectionParams collectionParams();
}
