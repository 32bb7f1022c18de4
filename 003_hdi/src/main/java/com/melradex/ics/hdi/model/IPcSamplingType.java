/*
 * Sample kind given to setSampleType on the result parameter objects.
 */
package com.melradex.ics.hdi.model;

public enum IPcSamplingType {
  PCSAMP_PC, PCSAMP_DA;
}
