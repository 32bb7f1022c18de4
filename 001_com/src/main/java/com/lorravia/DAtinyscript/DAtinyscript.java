/*
 * Static factories that ask DAtinyscriptJNI for a new native DAtiny handle and wrap it in a Java
 * DAtiny.
 */
package com.lorravia.DAtinyscript;

public class DAtinyscript {
  public static DAtiny CreateDAtiny(String Identifier, Object Options) {
    long cPtr = DAtinyscriptJNI.CreateDAtiny__SWIG_0(Identifier, Options);
    // A handle of 0 yields null rather than a wrapper, so callers must check the result.
    return (cPtr == 0) ? null : new DAtiny(cPtr, true);
  }

  public static DAtiny CreateDAtiny(String Identifier) {
    long cPtr = DAtinyscriptJNI.CreateDAtiny__SWIG_1(Identifier);
    return (cPtr == 0) ? null : new DAtiny(cPtr, true);
  }

  public static DAtiny CreateDAtiny() {
    long cPtr = DAtinyscriptJNI.CreateDAtiny__SWIG_2();
    return (cPtr == 0) ? null : new DAtiny(cPtr, true);
  }

}
