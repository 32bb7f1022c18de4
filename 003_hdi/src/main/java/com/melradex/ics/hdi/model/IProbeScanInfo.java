/*
 * Pairs a probe's communication interface with its serial number.
 */
package com.melradex.ics.hdi.model;

public interface IProbeScanInfo {
  IProbe.CommInterface getCommInterface();

  int getSerialNumber();
}
