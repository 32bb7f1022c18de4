/*
 * Result of getTcState: the TC's current state and whether it is on this VPE.
 */
package com.melradex.ics.hdi.model;

public interface ITcStateInfo {
  enum State {
    HDI_TC_HALTED,
    HDI_TC_FREE,
    HDI_TC_RUNNING,
    HDI_TC_BLOCKED_ON_WAIT,
    HDI_TC_BLOCKED_ON_YIELD,
    HDI_TC_BLOCKED_ON_GS
  }


  State getState();

  boolean isOnThisVpe();
}
