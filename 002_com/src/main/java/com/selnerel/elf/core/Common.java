package com.selnerel.elf.core;

/**
 * Common architectural constants
 */
public class Common {
  /**
   * Release codes are dense indices 0..3, not release numbers; release 7 is 3.
   */
  public static final int CONFIG_AR_RELEASE1 = 0;
  public static final int CONFIG_AR_RELEASE2 = 1;
  public static final int CONFIG_AR_RELEASE6 = 2;
  public static final int CONFIG_AR_RELEASE7 = 3;

  public static final int CPU_MODE_MIPS32   = 0;
  public static final int CPU_MODE_MIPS16   = 1;
  public static final int CPU_MODE_MICROMIPS= 2;
  public static final int CPU_MODE_MIPS64   = 3;
  public static final int CPU_MODE_NANOMIPS = 4;

  /** mask of unsigned 32 bit operand */
  public static long U32_MASK = 0xffffffffL;
	
  /** Config3 MMAR encoding, release 3 and 5 */
  public static final int CONFIG3_MMAR_REL3_REL5 = 0;
  /** Config3 MMAR encoding, release 6 */
  public static final int CONFIG3_MMAR_REL6 = 2;
  /** Config3 MMAR encoding, release nano */
  public static final int CONFIG3_MMAR_NANO = 3;
}
