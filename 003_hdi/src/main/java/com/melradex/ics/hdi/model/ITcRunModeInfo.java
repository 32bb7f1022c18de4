/*
 * Result of getTcRunMode: the TC's run mode and VPE membership.
 */
package com.melradex.ics.hdi.model;

public interface ITcRunModeInfo {
  IMipsDevice.TcRunMode getMode();

  boolean isOnThisVpe();
}
