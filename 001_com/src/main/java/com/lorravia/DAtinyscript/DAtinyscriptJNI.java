/*
 * Declares the native entry points behind DAtinyscript's factories and the DAtiny type; none has a
 * Java body, so every call crosses into native code through JNI. Each instance operation takes a
 * long native handle followed by a DAtiny object, and returns plain values, Strings or untyped
 * Objects. The CreateDAtiny variants hand back a new handle as a long, which DAtinyscript treats
 * as absent when it is 0, while delete_DAtiny takes only a handle. Overloads that share a name but
 * carry numbered suffixes differ by dropping trailing parameters one at a time. Nothing here loads
 * a library, so one exporting these symbols must already be loaded before the first call, or the
 * JVM throws UnsatisfiedLinkError.
 */
package com.lorravia.DAtinyscript;

/**
 * Every member is static and final, so instances carry no state and a subclass cannot hide any of
 * these entry points.
 */
public class DAtinyscriptJNI {
  /**
   * Unlike every DAtiny_ declaration, this takes the bare handle with no DAtiny object and returns
   * nothing, so Java gets no status back from the release.
   */
  public final static native void delete_DAtiny(long jarg1);
  /**
   * From here on each DAtiny_ declaration takes the handle first and a DAtiny second; _1 is _0
   * without its trailing Object.
   */
  public final static native void DAtiny_UseTarget__SWIG_0(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3);
  public final static native void DAtiny_UseTarget__SWIG_1(long jarg1, DAtiny jarg1_, String jarg2);
  /**
   * There is no shorter overload, so both String arguments must be supplied on every call.
   */
  public final static native void DAtiny_UseTargetOn(long jarg1, DAtiny jarg1_, String jarg2, String jarg3);
  /**
   * Suffixes count dropped trailing ints: _0 takes an Object and two ints, _1 drops the last int
   * and _2 drops both, so a one-argument read maps to _2; the Object result needs a cast by the
   * caller.
   */
  public final static native Object DAtiny_ReadMemory__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, int jarg3, int jarg4);
  public final static native Object DAtiny_ReadMemory__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, int jarg3);
  public final static native Object DAtiny_ReadMemory__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2);
  /**
   * Same numbering as ReadMemory, with two leading Objects before the ints; the void return means
   * no status value comes back to Java.
   */
  public final static native void DAtiny_WriteMemory__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, int jarg4, int jarg5);
  public final static native void DAtiny_WriteMemory__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, int jarg4);
  public final static native void DAtiny_WriteMemory__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3);
  /**
   * Argument shapes match WriteMemory suffix for suffix, but the boolean return gives the caller
   * an outcome to test.
   */
  public final static native boolean DAtiny_CheckMemory__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, int jarg4, int jarg5);
  public final static native boolean DAtiny_CheckMemory__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, int jarg4);
  public final static native boolean DAtiny_CheckMemory__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3);
  /**
   * Parameter lists are identical to CheckMemory's for each suffix, so swapping the two names
   * still compiles and only the native symbol changes.
   */
  public final static native boolean DAtiny_PollMemory__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, int jarg4, int jarg5);
  public final static native boolean DAtiny_PollMemory__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, int jarg4);
  public final static native boolean DAtiny_PollMemory__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3);
  /**
   * The int goes through with no Java-side bounds check; GetThread and GetThreadCount further down
   * read the matching values.
   */
  public final static native void DAtiny_SetThread(long jarg1, DAtiny jarg1_, int jarg2);
  /**
   * _1 drops the last int and _2 drops both; the long stays mandatory and, being 64-bit, carries a
   * value such as 0x100000000 that an int would overflow.
   */
  public final static native boolean DAtiny_SaveBinaryFile__SWIG_0(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, long jarg4, int jarg5, int jarg6);
  public final static native boolean DAtiny_SaveBinaryFile__SWIG_1(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, long jarg4, int jarg5);
  public final static native boolean DAtiny_SaveBinaryFile__SWIG_2(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, long jarg4);
  /**
   * Four overloads against SaveBinaryFile's three: _3 also drops the long, leaving only the String
   * and the Object.
   */
  public final static native boolean DAtiny_LoadBinaryFile__SWIG_0(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, long jarg4, int jarg5, int jarg6);
  public final static native boolean DAtiny_LoadBinaryFile__SWIG_1(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, long jarg4, int jarg5);
  public final static native boolean DAtiny_LoadBinaryFile__SWIG_2(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, long jarg4);
  public final static native boolean DAtiny_LoadBinaryFile__SWIG_3(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3);
  /**
   * The long sits between two Objects; _1 and _2 drop only the trailing ints, so the long and both
   * Objects are needed in every form.
   */
  public final static native boolean DAtiny_FillMemory__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, Object jarg4, int jarg5, int jarg6);
  public final static native boolean DAtiny_FillMemory__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, Object jarg4, int jarg5);
  public final static native boolean DAtiny_FillMemory__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, Object jarg4);
  /**
   * Same trailing-int pattern as FillMemory, but a boolean replaces the second Object and nothing
   * is returned.
   */
  public final static native void DAtiny_TestMemory__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, boolean jarg4, int jarg5, int jarg6);
  public final static native void DAtiny_TestMemory__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, boolean jarg4, int jarg5);
  public final static native void DAtiny_TestMemory__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, boolean jarg4);
  /**
   * These four parameter lists mirror LoadBinaryFile's exactly, suffix for suffix, so the two
   * families differ only in which native symbol runs.
   */
  public final static native boolean DAtiny_CheckFile__SWIG_0(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, long jarg4, int jarg5, int jarg6);
  public final static native boolean DAtiny_CheckFile__SWIG_1(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, long jarg4, int jarg5);
  public final static native boolean DAtiny_CheckFile__SWIG_2(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, long jarg4);
  public final static native boolean DAtiny_CheckFile__SWIG_3(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3);
  /**
   * The setter returns a double instead of void, so the caller receives a clock value back;
   * GetJTAGClock reads one with no argument.
   */
  public final static native double DAtiny_SetJTAGClock(long jarg1, DAtiny jarg1_, double jarg2);
  public final static native double DAtiny_GetJTAGClock(long jarg1, DAtiny jarg1_);
  /**
   * _1 omits the only Object argument; HardReset below takes no argument at all and has no
   * variant.
   */
  public final static native void DAtiny_Reset__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native void DAtiny_Reset__SWIG_1(long jarg1, DAtiny jarg1_);
  public final static native void DAtiny_HardReset(long jarg1, DAtiny jarg1_);
  /**
   * A String goes in and a String comes back, both passing through JNI string conversion.
   */
  public final static native String DAtiny_LookUpIPAddress(long jarg1, DAtiny jarg1_, String jarg2);
  /**
   * _1 omits the String, leaving a call that carries only the handle and the DAtiny.
   */
  public final static native void DAtiny_TapReset__SWIG_0(long jarg1, DAtiny jarg1_, String jarg2);
  public final static native void DAtiny_TapReset__SWIG_1(long jarg1, DAtiny jarg1_);
  /**
   * DRScan and IRScan share one shape: an Object plus a long that _1 omits, returning Object.
   */
  public final static native Object DAtiny_DRScan__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3);
  public final static native Object DAtiny_DRScan__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native Object DAtiny_IRScan__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3);
  public final static native Object DAtiny_IRScan__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2);
  /**
   * The only scan taking two Objects, and unlike DRScan and IRScan it returns a String.
   */
  public final static native String DAtiny_Scan(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3);
  public final static native void DAtiny_DAReset(long jarg1, DAtiny jarg1_);
  public final static native void DAtiny_AutoDetect(long jarg1, DAtiny jarg1_);
  /**
   * Returns the mode as a String, whereas GetThread and the other counters below return int.
   */
  public final static native String DAtiny_GetDAMode(long jarg1, DAtiny jarg1_);
  public final static native int DAtiny_GetThread(long jarg1, DAtiny jarg1_);
  /**
   * The list arrives as an untyped Object, while fetching one entry takes and returns a String.
   */
  public final static native Object DAtiny_GetDiagnosticFileList(long jarg1, DAtiny jarg1_);
  public final static native String DAtiny_GetDiagnosticFile(long jarg1, DAtiny jarg1_, String jarg2);
  /**
   * _1 drops the trailing int and _2 drops the second long too, so the Object and the first long
   * are always required.
   */
  public final static native Object DAtiny_ReadMemoryBlock__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4, int jarg5);
  public final static native Object DAtiny_ReadMemoryBlock__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4);
  public final static native Object DAtiny_ReadMemoryBlock__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3);
  /**
   * Only two overloads exist because the Object data follows both longs and cannot be dropped; _1
   * omits the int, and the long result is returned to the caller.
   */
  public final static native long DAtiny_WriteMemoryBlock__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4, Object jarg5, int jarg6);
  public final static native long DAtiny_WriteMemoryBlock__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4, Object jarg5);
  /**
   * _1 omits the boolean; the write side takes a single Object with no variant.
   */
  public final static native Object DAtiny_ReadDAConfigurationData__SWIG_0(long jarg1, DAtiny jarg1_, boolean jarg2);
  public final static native Object DAtiny_ReadDAConfigurationData__SWIG_1(long jarg1, DAtiny jarg1_);
  public final static native void DAtiny_WriteDAConfigurationData(long jarg1, DAtiny jarg1_, Object jarg2);
  /**
   * This String getter and the ones through GetName take only the handle and DAtiny;
   * GetFirmwareFlashCode is the exception, returning int.
   */
  public final static native String DAtiny_GetSerialNumber(long jarg1, DAtiny jarg1_);
  public final static native String DAtiny_GetIdentifier(long jarg1, DAtiny jarg1_);
  public final static native String DAtiny_GetVersion(long jarg1, DAtiny jarg1_);
  public final static native String DAtiny_GetFirmwareVersion(long jarg1, DAtiny jarg1_);
  public final static native int DAtiny_GetFirmwareFlashCode(long jarg1, DAtiny jarg1_);
  public final static native String DAtiny_GetLocation(long jarg1, DAtiny jarg1_);
  public final static native String DAtiny_GetName(long jarg1, DAtiny jarg1_);
  /**
   * Settings are listed as an Object, read back by String key as an Object, and written with an
   * optional trailing int that _1 omits.
   */
  public final static native Object DAtiny_GetDASettingList(long jarg1, DAtiny jarg1_);
  public final static native Object DAtiny_ReadDASetting(long jarg1, DAtiny jarg1_, String jarg2);
  public final static native void DAtiny_WriteDASetting__SWIG_0(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, int jarg4);
  public final static native void DAtiny_WriteDASetting__SWIG_1(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3);
  /**
   * Probe settings take an optional trailing String that _1 omits; comms settings have a single
   * setter taking a String key and an Object value.
   */
  public final static native Object DAtiny_GetProbeSettings(long jarg1, DAtiny jarg1_);
  public final static native void DAtiny_SetProbeSetting__SWIG_0(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, String jarg4);
  public final static native void DAtiny_SetProbeSetting__SWIG_1(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3);
  public final static native Object DAtiny_GetCommsSettings(long jarg1, DAtiny jarg1_);
  public final static native void DAtiny_SetCommsSetting(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3);
  public final static native void DAtiny_Disconnect(long jarg1, DAtiny jarg1_);
  /**
   * Core, SoC and target selection below follow one pattern: a setter taking an int, a getter
   * returning int and a count returning int; Java checks none of these ints.
   */
  public final static native void DAtiny_SetCore(long jarg1, DAtiny jarg1_, int jarg2);
  public final static native int DAtiny_GetCore(long jarg1, DAtiny jarg1_);
  public final static native int DAtiny_GetCoreCount(long jarg1, DAtiny jarg1_);
  public final static native void DAtiny_SetSoC(long jarg1, DAtiny jarg1_, int jarg2);
  public final static native int DAtiny_GetSoC(long jarg1, DAtiny jarg1_);
  public final static native int DAtiny_GetSoCCount(long jarg1, DAtiny jarg1_);
  public final static native int DAtiny_GetThreadCount(long jarg1, DAtiny jarg1_);
  public final static native int DAtiny_GetTargetFamily(long jarg1, DAtiny jarg1_);
  /**
   * Returns boolean, so this query yields exactly one of two values.
   */
  public final static native boolean DAtiny_GetEndian(long jarg1, DAtiny jarg1_);
  /**
   * Single-register calls take Object selectors; the plural forms add a trailing boolean that
   * their _1 omits.
   */
  public final static native Object DAtiny_ReadRegister(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native void DAtiny_WriteRegister(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3);
  public final static native Object DAtiny_ReadRegisters__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, boolean jarg3);
  public final static native Object DAtiny_ReadRegisters__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native void DAtiny_WriteRegisters__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, boolean jarg4);
  public final static native void DAtiny_WriteRegisters__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3);
  /**
   * _0 ends in a String that _1 drops, and _2 drops the third Object as well, keeping just two
   * Objects.
   */
  public final static native Object DAtiny_ReadModWriteRegister__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, Object jarg4, String jarg5);
  public final static native Object DAtiny_ReadModWriteRegister__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, Object jarg4);
  public final static native Object DAtiny_ReadModWriteRegister__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3);
  public final static native Object DAtiny_ReadModWriteRegisters__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, Object jarg4, String jarg5);
  public final static native Object DAtiny_ReadModWriteRegisters__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, Object jarg4);
  public final static native Object DAtiny_ReadModWriteRegisters__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3);
  /**
   * Java long is signed, so a returned value with bit 63 set reads as negative, for example all
   * ones becomes -1; Long.toUnsignedString prints it unsigned.
   */
  public final static native long DAtiny_GetJTAGId(long jarg1, DAtiny jarg1_);
  /**
   * Five overloads drop one trailing argument each: _0 has Object, two longs, String and two ints,
   * and _4 keeps only the Object and first long.
   */
  public final static native Object DAtiny_ReadModWrite__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4, String jarg5, int jarg6, int jarg7);
  public final static native Object DAtiny_ReadModWrite__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4, String jarg5, int jarg6);
  public final static native Object DAtiny_ReadModWrite__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4, String jarg5);
  public final static native Object DAtiny_ReadModWrite__SWIG_3(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4);
  public final static native Object DAtiny_ReadModWrite__SWIG_4(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3);
  /**
   * Shapes match ReadModWrite suffix for suffix, so a call can be switched between the two names
   * without changing its arguments.
   */
  public final static native Object DAtiny_ReadModWriteAtomic__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4, String jarg5, int jarg6, int jarg7);
  public final static native Object DAtiny_ReadModWriteAtomic__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4, String jarg5, int jarg6);
  public final static native Object DAtiny_ReadModWriteAtomic__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4, String jarg5);
  public final static native Object DAtiny_ReadModWriteAtomic__SWIG_3(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3, long jarg4);
  public final static native Object DAtiny_ReadModWriteAtomic__SWIG_4(long jarg1, DAtiny jarg1_, Object jarg2, long jarg3);
  /**
   * _0 takes five Objects, _1 four and _2 three; all are untyped, so the compiler checks nothing
   * about their contents.
   */
  public final static native void DAtiny_CacheOperation__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, Object jarg4, Object jarg5, Object jarg6);
  public final static native void DAtiny_CacheOperation__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, Object jarg4, Object jarg5);
  public final static native void DAtiny_CacheOperation__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, Object jarg4);
  /**
   * _1 omits the boolean; the long comes first here, unlike most calls where an Object leads.
   */
  public final static native Object DAtiny_ReadTLB__SWIG_0(long jarg1, DAtiny jarg1_, long jarg2, boolean jarg3);
  public final static native Object DAtiny_ReadTLB__SWIG_1(long jarg1, DAtiny jarg1_, long jarg2);
  /**
   * A long plus five Objects and a boolean; _1 drops the boolean and _2 also drops the fifth
   * Object.
   */
  public final static native void DAtiny_WriteTLB__SWIG_0(long jarg1, DAtiny jarg1_, long jarg2, Object jarg3, Object jarg4, Object jarg5, Object jarg6, Object jarg7, boolean jarg8);
  public final static native void DAtiny_WriteTLB__SWIG_1(long jarg1, DAtiny jarg1_, long jarg2, Object jarg3, Object jarg4, Object jarg5, Object jarg6, Object jarg7);
  public final static native void DAtiny_WriteTLB__SWIG_2(long jarg1, DAtiny jarg1_, long jarg2, Object jarg3, Object jarg4, Object jarg5, Object jarg6);
  /**
   * _1 takes no int at all, leaving its choice to native code; GetActiveTC reads an int back.
   */
  public final static native void DAtiny_SetActiveTC__SWIG_0(long jarg1, DAtiny jarg1_, int jarg2);
  public final static native void DAtiny_SetActiveTC__SWIG_1(long jarg1, DAtiny jarg1_);
  public final static native int DAtiny_GetActiveTC(long jarg1, DAtiny jarg1_);
  public final static native Object DAtiny_GetTCs(long jarg1, DAtiny jarg1_);
  public final static native Object DAtiny_GetTCStatus(long jarg1, DAtiny jarg1_);
  /**
   * _1 omits the trailing boolean; the Object result must be cast by the caller.
   */
  public final static native Object DAtiny_GetCommsOptions__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, boolean jarg3);
  public final static native Object DAtiny_GetCommsOptions__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native void DAtiny_BindTC(long jarg1, DAtiny jarg1_, int jarg2, Object jarg3);
  /**
   * The setter accepts an Object but GetABI returns a String, so the value read back has a
   * different static type from the one written.
   */
  public final static native void DAtiny_SetABI(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native String DAtiny_GetABI(long jarg1, DAtiny jarg1_);
  public final static native Object DAtiny_GetABIs(long jarg1, DAtiny jarg1_);
  /**
   * Run and Stop each have an optional Object that _1 omits; Step has three forms, from int plus
   * Object down to no argument.
   */
  public final static native void DAtiny_Run__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native void DAtiny_Run__SWIG_1(long jarg1, DAtiny jarg1_);
  public final static native void DAtiny_Step__SWIG_0(long jarg1, DAtiny jarg1_, int jarg2, Object jarg3);
  public final static native void DAtiny_Step__SWIG_1(long jarg1, DAtiny jarg1_, int jarg2);
  public final static native void DAtiny_Step__SWIG_2(long jarg1, DAtiny jarg1_);
  public final static native void DAtiny_Stop__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native void DAtiny_Stop__SWIG_1(long jarg1, DAtiny jarg1_);
  /**
   * _1 omits the Object; both forms return a String.
   */
  public final static native String DAtiny_GetCurrentISA__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native String DAtiny_GetCurrentISA__SWIG_1(long jarg1, DAtiny jarg1_);
  /**
   * Six overloads peel one trailing argument off at a time, from Object, Object, String, String,
   * Object, String in _0 down to a single Object in _5.
   */
  public final static native Object DAtiny_Disassemble__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, String jarg4, String jarg5, Object jarg6, String jarg7);
  public final static native Object DAtiny_Disassemble__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, String jarg4, String jarg5, Object jarg6);
  public final static native Object DAtiny_Disassemble__SWIG_2(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, String jarg4, String jarg5);
  public final static native Object DAtiny_Disassemble__SWIG_3(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, String jarg4);
  public final static native Object DAtiny_Disassemble__SWIG_4(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3);
  public final static native Object DAtiny_Disassemble__SWIG_5(long jarg1, DAtiny jarg1_, Object jarg2);
  /**
   * These four queries all return untyped Objects; CpuInfo and RegistersInfo each have a _1
   * without their one argument.
   */
  public final static native Object DAtiny_GetState(long jarg1, DAtiny jarg1_);
  public final static native Object DAtiny_GetNumTriggers(long jarg1, DAtiny jarg1_);
  public final static native Object DAtiny_CpuInfo__SWIG_0(long jarg1, DAtiny jarg1_, boolean jarg2);
  public final static native Object DAtiny_CpuInfo__SWIG_1(long jarg1, DAtiny jarg1_);
  public final static native Object DAtiny_RegistersInfo__SWIG_0(long jarg1, DAtiny jarg1_, String jarg2);
  public final static native Object DAtiny_RegistersInfo__SWIG_1(long jarg1, DAtiny jarg1_);
  /**
   * _1 omits the second int; writing takes an int plus the String, with no shorter form.
   */
  public final static native String DAtiny_ChannelReadString__SWIG_0(long jarg1, DAtiny jarg1_, int jarg2, int jarg3);
  public final static native String DAtiny_ChannelReadString__SWIG_1(long jarg1, DAtiny jarg1_, int jarg2);
  public final static native void DAtiny_ChannelWriteString(long jarg1, DAtiny jarg1_, int jarg2, String jarg3);
  /**
   * Get takes a String key; set takes the key, a boolean and an Object, with no overloads.
   */
  public final static native Object DAtiny_GetHSPSettings(long jarg1, DAtiny jarg1_, String jarg2);
  public final static native void DAtiny_SetHSPSettings(long jarg1, DAtiny jarg1_, String jarg2, boolean jarg3, Object jarg4);
  public final static native Object DAtiny_GetConfiguredSimulators(long jarg1, DAtiny jarg1_);
  /**
   * The enable setter and IsCoreEnabled pass a Java boolean each way.
   */
  public final static native void DAtiny_EnableCore(long jarg1, DAtiny jarg1_, boolean jarg2);
  public final static native boolean DAtiny_IsCoreEnabled(long jarg1, DAtiny jarg1_);
  /**
   * _1 drops the trailing Object, so the String and first Object are always required.
   */
  public final static native void DAtiny_ReflashFirmware__SWIG_0(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3, Object jarg4);
  public final static native void DAtiny_ReflashFirmware__SWIG_1(long jarg1, DAtiny jarg1_, String jarg2, Object jarg3);
  /**
   * _1 omits the final int; the Object returned has the same static type as the first parameter of
   * the breakpoint calls below, so it can be passed to them without a cast.
   */
  public final static native Object DAtiny_CreateBreakpoint__SWIG_0(long jarg1, DAtiny jarg1_, Object jarg2, int jarg3, String jarg4, Object jarg5, int jarg6);
  public final static native Object DAtiny_CreateBreakpoint__SWIG_1(long jarg1, DAtiny jarg1_, Object jarg2, int jarg3, String jarg4, Object jarg5);
  public final static native void DAtiny_EnableBreakpoint(long jarg1, DAtiny jarg1_, Object jarg2, boolean jarg3);
  public final static native void DAtiny_SuppressBreakpoint(long jarg1, DAtiny jarg1_, Object jarg2, boolean jarg3);
  public final static native void DAtiny_DeleteBreakpoint(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native String DAtiny_FormatBreakpoint(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native Object DAtiny_GetBreakpoint(long jarg1, DAtiny jarg1_, Object jarg2);
  /**
   * The ID list and triggered ID come back as Objects; InitBreakpointsFromHardware takes no
   * argument.
   */
  public final static native Object DAtiny_GetAllBreakpointIDs(long jarg1, DAtiny jarg1_);
  public final static native Object DAtiny_GetTriggeredBreakpointID(long jarg1, DAtiny jarg1_);
  public final static native void DAtiny_RefreshBreakpoint(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native void DAtiny_InitBreakpointsFromHardware(long jarg1, DAtiny jarg1_);
  /**
   * Six Objects with no shorter overload, so every argument must be supplied on each call.
   */
  public final static native Object DAtiny_ReadCache(long jarg1, DAtiny jarg1_, Object jarg2, Object jarg3, Object jarg4, Object jarg5, Object jarg6, Object jarg7);
  /**
   * CreateTeam returns a String and DeleteTeam takes a String, so a returned value can be passed
   * straight back.
   */
  public final static native String DAtiny_CreateTeam(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native void DAtiny_DeleteTeam(long jarg1, DAtiny jarg1_, String jarg2);
  public final static native Object DAtiny_ListTeams(long jarg1, DAtiny jarg1_);
  public final static native Object DAtiny_ProbeInfo(long jarg1, DAtiny jarg1_);
  /**
   * Get and set exchange a plain int with no range check on the Java side.
   */
  public final static native int DAtiny_GetActiveASID(long jarg1, DAtiny jarg1_);
  public final static native void DAtiny_SetActiveASID(long jarg1, DAtiny jarg1_, int jarg2);
  /**
   * BigInteger lets both numeric arguments exceed the range of long, for example 2^64-1 =
   * 18446744073709551615, which no long can hold.
   */
  public final static native void DAtiny_FlashDeviceConfigure(long jarg1, DAtiny jarg1_, String jarg2, java.math.BigInteger jarg3, java.math.BigInteger jarg4, String jarg5);
  public final static native Object DAtiny_FlashDeviceList(long jarg1, DAtiny jarg1_);
  public final static native String DAtiny_FlashDeviceSettings(long jarg1, DAtiny jarg1_, String jarg2);
  public final static native void DAtiny_FlashDeviceRemove(long jarg1, DAtiny jarg1_, String jarg2);
  /**
   * Uses the same pair of BigInteger arguments as FlashDeviceConfigure, after a leading String.
   */
  public final static native void DAtiny_FlashDeviceCommand(long jarg1, DAtiny jarg1_, String jarg2, java.math.BigInteger jarg3, java.math.BigInteger jarg4);
  /**
   * The logger is passed as an untyped Object; RefreshLoggerLevels takes no argument.
   */
  public final static native void DAtiny_SetLogger(long jarg1, DAtiny jarg1_, Object jarg2);
  public final static native void DAtiny_RefreshLoggerLevels(long jarg1, DAtiny jarg1_);
  public final static native void DAtiny_SetTarget(long jarg1, DAtiny jarg1_, int jarg2);
  public final static native int DAtiny_GetTarget(long jarg1, DAtiny jarg1_);
  public final static native int DAtiny_GetTargetCount(long jarg1, DAtiny jarg1_);
  /**
   * Returns an int like GetCore, but takes no companion setter in this class.
   */
  public final static native int DAtiny_GetFlatCore(long jarg1, DAtiny jarg1_);
  public final static native Object DAtiny_PollTrace(long jarg1, DAtiny jarg1_);
  /**
   * Five overloads over String, String, long, long, BigInteger and String: _1 drops the last
   * String, _2 the BigInteger, _3 the second long, _4 the first long.
   */
  public final static native void DAtiny_ConfigureTrace__SWIG_0(long jarg1, DAtiny jarg1_, String jarg2, String jarg3, long jarg4, long jarg5, java.math.BigInteger jarg6, String jarg7);
  public final static native void DAtiny_ConfigureTrace__SWIG_1(long jarg1, DAtiny jarg1_, String jarg2, String jarg3, long jarg4, long jarg5, java.math.BigInteger jarg6);
  public final static native void DAtiny_ConfigureTrace__SWIG_2(long jarg1, DAtiny jarg1_, String jarg2, String jarg3, long jarg4, long jarg5);
  public final static native void DAtiny_ConfigureTrace__SWIG_3(long jarg1, DAtiny jarg1_, String jarg2, String jarg3, long jarg4);
  public final static native void DAtiny_ConfigureTrace__SWIG_4(long jarg1, DAtiny jarg1_, String jarg2, String jarg3);
  /**
   * DAtinyscript calls these one to one: _0 with an identifier and options, _1 with an identifier,
   * _2 with nothing; a returned 0 becomes null there.
   */
  public final static native long CreateDAtiny__SWIG_0(String jarg1, Object jarg2);
  public final static native long CreateDAtiny__SWIG_1(String jarg1);
  public final static native long CreateDAtiny__SWIG_2();
}
