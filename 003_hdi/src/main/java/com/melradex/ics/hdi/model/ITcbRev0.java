/*
 * Holds one trace mode, which getMode returns without throwing and setMode may reject with
 * HdiException.
 */
package com.melradex.ics.hdi.model;

public interface ITcbRev0 {
  /**
   * Every mode traces the PC, adding selected load/store addresses and data.
   */
  enum Mode {
    HDI_PC_ONLY,
    HDI_PC_AND_LOAD_ADDR,
    HDI_PC_AND_STORE_ADDR,
    HDI_PC_AND_LOAD_AND_STORE_ADDR,
    HDI_PC_AND_LOAD_DATA,
    HDI_PC_AND_LOAD_ADDR_AND_DATA,
    HDI_PC_AND_STORE_ADDR_AND_DATA,
    HDI_PC_AND_LOAD_AND_STORE_ADDR_AND_DATA
  }


  Mode getMode();

  void setMode(final Mode mode) throws HdiException;
}
