package com.melradex.ics.hdi.model;

/**
 * getValue fits at most 64 bits in a long; getNumBits gives the register width.
 */
public interface IRegisterInfo {
  /**
   * Gets the number of bits in the register.
   * 
   * @return the number of bits
   */
  int getNumBits();

  /**
   * Gets the value of the register.
   * 
   * @return the value
   */
  long getValue();
}
