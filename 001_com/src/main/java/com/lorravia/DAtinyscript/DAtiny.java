/*
 * Forwards every public call to a static method in DAtinyscriptJNI, passing along the native
 * pointer held by this instance and the wrapper itself. The calls cover memory and register
 * access, scans, run control, breakpoints, flash and trace setup. Most parameters and results are
 * typed as plain Object, so the native side does all argument conversion. Overloads with fewer
 * arguments reach their own native entry points instead of filling in defaults in Java. The native
 * object's lifetime ends through delete(), called explicitly or from finalize(). It frees that
 * object at most once, and only when this wrapper owns it.
 */
package com.lorravia.DAtinyscript;

import java.math.BigInteger;

/**
 * Instances can only be built through the protected constructor, so a subclass or code in this
 * package has to supply the native pointer. Every public method assumes that pointer is still
 * live.
 */
public class DAtiny {
  /**
   * Address of the native object, held as a long; 0 means there is none, which is the case after
   * delete() has run. No public method checks this value, so after delete() each call passes 0 to
   * the native side.
   */
  private long nativePtr;
  /**
   * True when this wrapper is responsible for freeing the native object. delete() clears it before
   * freeing, so the release happens once. It is protected, so a subclass can take ownership or
   * give it up.
   */
  protected boolean swigCMemOwn;

  /**
   * With memoryOwn true, a later delete() frees the native object. With false, the wrapper is only
   * a borrowed view that forgets the pointer. Example: new DAtiny(p, false).delete() sets
   * nativePtr to 0 but leaves the object at p alive.
   */
  protected DAtiny(long ptr, boolean memoryOwn) {
    this.swigCMemOwn = memoryOwn;
    this.nativePtr = ptr;
  }

  /**
   * Extracts the raw handle so another wrapper can be passed to native code. A null wrapper
   * becomes 0 rather than throwing a NullPointerException. A wrapper that was already deleted also
   * yields 0, because delete() zeroed its field.
   */
  protected static long getCPtr(DAtiny obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  /**
   * Calls delete() when the collector finalizes the object, so an owned native object that was
   * never deleted is still released. Because delete() zeroes the pointer, a finalize after an
   * explicit delete() does nothing. finalize is deprecated in the platform, hence the suppression,
   * and its timing is not guaranteed, so deterministic release needs an explicit delete().
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so two threads, or a thread and the finalizer, cannot both see a nonzero pointer
   * and free it twice. Trace for an owning wrapper: the first call sees a nonzero pointer and
   * ownership set, clears ownership, frees, then zeroes the pointer. A second call sees 0 and
   * returns at once.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before the native free. If delete_DAtiny throws, a later delete()
        // will still see the flag cleared and will not try to free the same object again.
        swigCMemOwn = false;
        DAtinyscriptJNI.delete_DAtiny(nativePtr);
      }
      // Zeroed for owning and non-owning wrappers alike, so afterwards the wrapper refers to no
      // native object either way.
      nativePtr = 0;
    }
  }

  /**
   * The one-argument UseTarget has its own native entry point, so any default for Options is
   * chosen natively, not here. UseTargetOn is a third separate call that takes two strings
   * instead.
   */
  public  void UseTarget(String Identifier, Object Options) {
    DAtinyscriptJNI.DAtiny_UseTarget__SWIG_0(nativePtr, this, Identifier, Options);
  }

  public  void UseTarget(String Identifier) {
    DAtinyscriptJNI.DAtiny_UseTarget__SWIG_1(nativePtr, this, Identifier);
  }

  public  void UseTargetOn(String Identifier, String IPAddress) {
    DAtinyscriptJNI.DAtiny_UseTargetOn(nativePtr, this, Identifier, IPAddress);
  }

  /**
   * Address is typed Object, so any Java value is accepted and the native side decides how to
   * interpret it. The result is also an untyped Object whose shape the caller must know. The
   * shorter overloads drop MemoryType, then ElementSize, each reaching a different native
   * function.
   */
  public  Object ReadMemory(Object Address, int ElementSize, int MemoryType) {
    return DAtinyscriptJNI.DAtiny_ReadMemory__SWIG_0(nativePtr, this, Address, ElementSize, MemoryType);
  }

  public  Object ReadMemory(Object Address, int ElementSize) {
    return DAtinyscriptJNI.DAtiny_ReadMemory__SWIG_1(nativePtr, this, Address, ElementSize);
  }

  public  Object ReadMemory(Object Address) {
    return DAtinyscriptJNI.DAtiny_ReadMemory__SWIG_2(nativePtr, this, Address);
  }

  /**
   * Uses the same overload ladder as ReadMemory, dropping MemoryType and then ElementSize. It
   * returns nothing, unlike FillMemory and the file methods, which return a boolean.
   */
  public  void WriteMemory(Object Address, Object Value, int ElementSize, int MemoryType) {
    DAtinyscriptJNI.DAtiny_WriteMemory__SWIG_0(nativePtr, this, Address, Value, ElementSize, MemoryType);
  }

  public  void WriteMemory(Object Address, Object Value, int ElementSize) {
    DAtinyscriptJNI.DAtiny_WriteMemory__SWIG_1(nativePtr, this, Address, Value, ElementSize);
  }

  public  void WriteMemory(Object Address, Object Value) {
    DAtinyscriptJNI.DAtiny_WriteMemory__SWIG_2(nativePtr, this, Address, Value);
  }

  /**
   * Takes the same arguments as WriteMemory, but yields the boolean produced by the native call.
   */
  public  boolean CheckMemory(Object Address, Object Value, int ElementSize, int MemoryType) {
    return DAtinyscriptJNI.DAtiny_CheckMemory__SWIG_0(nativePtr, this, Address, Value, ElementSize, MemoryType);
  }

  public  boolean CheckMemory(Object Address, Object Value, int ElementSize) {
    return DAtinyscriptJNI.DAtiny_CheckMemory__SWIG_1(nativePtr, this, Address, Value, ElementSize);
  }

  public  boolean CheckMemory(Object Address, Object Value) {
    return DAtinyscriptJNI.DAtiny_CheckMemory__SWIG_2(nativePtr, this, Address, Value);
  }

  /**
   * Takes a Mask where CheckMemory takes a Value; otherwise its overloads line up one to one with
   * CheckMemory's.
   */
  public  boolean PollMemory(Object Address, Object Mask, int ElementSize, int MemoryType) {
    return DAtinyscriptJNI.DAtiny_PollMemory__SWIG_0(nativePtr, this, Address, Mask, ElementSize, MemoryType);
  }

  public  boolean PollMemory(Object Address, Object Mask, int ElementSize) {
    return DAtinyscriptJNI.DAtiny_PollMemory__SWIG_1(nativePtr, this, Address, Mask, ElementSize);
  }

  public  boolean PollMemory(Object Address, Object Mask) {
    return DAtinyscriptJNI.DAtiny_PollMemory__SWIG_2(nativePtr, this, Address, Mask);
  }

  /**
   * The int is passed on without any check here, so any range check happens natively. GetThread
   * further down reads the selection back.
   */
  public  void SetThread(int Thread) {
    DAtinyscriptJNI.DAtiny_SetThread(nativePtr, this, Thread);
  }

  /**
   * LengthInBytes is a long, so lengths above Integer.MAX_VALUE can be expressed. The three
   * overloads trim MemoryType, then ElementSize.
   */
  public  boolean SaveBinaryFile(String Filename, Object Address, long LengthInBytes, int ElementSize, int MemoryType) {
    return DAtinyscriptJNI.DAtiny_SaveBinaryFile__SWIG_0(nativePtr, this, Filename, Address, LengthInBytes, ElementSize, MemoryType);
  }

  public  boolean SaveBinaryFile(String Filename, Object Address, long LengthInBytes, int ElementSize) {
    return DAtinyscriptJNI.DAtiny_SaveBinaryFile__SWIG_1(nativePtr, this, Filename, Address, LengthInBytes, ElementSize);
  }

  public  boolean SaveBinaryFile(String Filename, Object Address, long LengthInBytes) {
    return DAtinyscriptJNI.DAtiny_SaveBinaryFile__SWIG_2(nativePtr, this, Filename, Address, LengthInBytes);
  }

  /**
   * Unlike SaveBinaryFile, there is a fourth overload without LengthInBytes, in which no length
   * reaches the native side at all.
   */
  public  boolean LoadBinaryFile(String Filename, Object Address, long LengthInBytes, int ElementSize, int MemoryType) {
    return DAtinyscriptJNI.DAtiny_LoadBinaryFile__SWIG_0(nativePtr, this, Filename, Address, LengthInBytes, ElementSize, MemoryType);
  }

  public  boolean LoadBinaryFile(String Filename, Object Address, long LengthInBytes, int ElementSize) {
    return DAtinyscriptJNI.DAtiny_LoadBinaryFile__SWIG_1(nativePtr, this, Filename, Address, LengthInBytes, ElementSize);
  }

  public  boolean LoadBinaryFile(String Filename, Object Address, long LengthInBytes) {
    return DAtinyscriptJNI.DAtiny_LoadBinaryFile__SWIG_2(nativePtr, this, Filename, Address, LengthInBytes);
  }

  public  boolean LoadBinaryFile(String Filename, Object Address) {
    return DAtinyscriptJNI.DAtiny_LoadBinaryFile__SWIG_3(nativePtr, this, Filename, Address);
  }

  /**
   * The argument order differs from WriteMemory: LengthInBytes comes before Value. Since Value is
   * an Object that autoboxes, both orders compile. FillMemory(addr, 256L, 0) asks for 256 bytes
   * filled with 0, while FillMemory(addr, 0, 256L) silently asks for 0 bytes filled with 256.
   */
  public  boolean FillMemory(Object Address, long LengthInBytes, Object Value, int ElementSize, int MemoryType) {
    return DAtinyscriptJNI.DAtiny_FillMemory__SWIG_0(nativePtr, this, Address, LengthInBytes, Value, ElementSize, MemoryType);
  }

  public  boolean FillMemory(Object Address, long LengthInBytes, Object Value, int ElementSize) {
    return DAtinyscriptJNI.DAtiny_FillMemory__SWIG_1(nativePtr, this, Address, LengthInBytes, Value, ElementSize);
  }

  public  boolean FillMemory(Object Address, long LengthInBytes, Object Value) {
    return DAtinyscriptJNI.DAtiny_FillMemory__SWIG_2(nativePtr, this, Address, LengthInBytes, Value);
  }

  /**
   * Random is required in every overload; only ElementSize and then MemoryType can be left off.
   * Nothing is returned.
   */
  public  void TestMemory(Object Address, long LengthInBytes, boolean Random, int ElementSize, int MemoryType) {
    DAtinyscriptJNI.DAtiny_TestMemory__SWIG_0(nativePtr, this, Address, LengthInBytes, Random, ElementSize, MemoryType);
  }

  public  void TestMemory(Object Address, long LengthInBytes, boolean Random, int ElementSize) {
    DAtinyscriptJNI.DAtiny_TestMemory__SWIG_1(nativePtr, this, Address, LengthInBytes, Random, ElementSize);
  }

  public  void TestMemory(Object Address, long LengthInBytes, boolean Random) {
    DAtinyscriptJNI.DAtiny_TestMemory__SWIG_2(nativePtr, this, Address, LengthInBytes, Random);
  }

  /**
   * The four overloads parallel LoadBinaryFile's, including the form with only Filename and
   * Address. Each returns the native boolean.
   */
  public  boolean CheckFile(String Filename, Object Address, long LengthInBytes, int ElementSize, int MemoryType) {
    return DAtinyscriptJNI.DAtiny_CheckFile__SWIG_0(nativePtr, this, Filename, Address, LengthInBytes, ElementSize, MemoryType);
  }

  public  boolean CheckFile(String Filename, Object Address, long LengthInBytes, int ElementSize) {
    return DAtinyscriptJNI.DAtiny_CheckFile__SWIG_1(nativePtr, this, Filename, Address, LengthInBytes, ElementSize);
  }

  public  boolean CheckFile(String Filename, Object Address, long LengthInBytes) {
    return DAtinyscriptJNI.DAtiny_CheckFile__SWIG_2(nativePtr, this, Filename, Address, LengthInBytes);
  }

  public  boolean CheckFile(String Filename, Object Address) {
    return DAtinyscriptJNI.DAtiny_CheckFile__SWIG_3(nativePtr, this, Filename, Address);
  }

  /**
   * Unlike the other setters in this class, it returns a value: the double passed back from the
   * native call.
   */
  public  double SetJTAGClock(double Frequency) {
    return DAtinyscriptJNI.DAtiny_SetJTAGClock(nativePtr, this, Frequency);
  }

  public  double GetJTAGClock() {
    return DAtinyscriptJNI.DAtiny_GetJTAGClock(nativePtr, this);
  }

  /**
   * ResetType is an Object here but a String in TapReset. The no-argument forms of both methods
   * reach separate native entry points, and HardReset takes no arguments at all.
   */
  public  void Reset(Object ResetType) {
    DAtinyscriptJNI.DAtiny_Reset__SWIG_0(nativePtr, this, ResetType);
  }

  public  void Reset() {
    DAtinyscriptJNI.DAtiny_Reset__SWIG_1(nativePtr, this);
  }

  public  void HardReset() {
    DAtinyscriptJNI.DAtiny_HardReset(nativePtr, this);
  }

  public  String LookUpIPAddress(String Identifier) {
    return DAtinyscriptJNI.DAtiny_LookUpIPAddress(nativePtr, this, Identifier);
  }

  public  void TapReset(String ResetType) {
    DAtinyscriptJNI.DAtiny_TapReset__SWIG_0(nativePtr, this, ResetType);
  }

  public  void TapReset() {
    DAtinyscriptJNI.DAtiny_TapReset__SWIG_1(nativePtr, this);
  }

  /**
   * InputData and the result are both Object, and ScanLength is a long. The one-argument overload
   * sends no length. IRScan below follows the same pattern.
   */
  public  Object DRScan(Object InputData, long ScanLength) {
    return DAtinyscriptJNI.DAtiny_DRScan__SWIG_0(nativePtr, this, InputData, ScanLength);
  }

  public  Object DRScan(Object InputData) {
    return DAtinyscriptJNI.DAtiny_DRScan__SWIG_1(nativePtr, this, InputData);
  }

  public  Object IRScan(Object InputData, long ScanLength) {
    return DAtinyscriptJNI.DAtiny_IRScan__SWIG_0(nativePtr, this, InputData, ScanLength);
  }

  public  Object IRScan(Object InputData) {
    return DAtinyscriptJNI.DAtiny_IRScan__SWIG_1(nativePtr, this, InputData);
  }

  /**
   * Takes both data sets in one call and, unlike DRScan and IRScan, returns a String rather than
   * an Object.
   */
  public  String Scan(Object irdata, Object drdata) {
    return DAtinyscriptJNI.DAtiny_Scan(nativePtr, this, irdata, drdata);
  }

  public  void DAReset() {
    DAtinyscriptJNI.DAtiny_DAReset(nativePtr, this);
  }

  public  void AutoDetect() {
    DAtinyscriptJNI.DAtiny_AutoDetect(nativePtr, this);
  }

  public  String GetDAMode() {
    return DAtinyscriptJNI.DAtiny_GetDAMode(nativePtr, this);
  }

  public  int GetThread() {
    return DAtinyscriptJNI.DAtiny_GetThread(nativePtr, this);
  }

  public  Object GetDiagnosticFileList() {
    return DAtinyscriptJNI.DAtiny_GetDiagnosticFileList(nativePtr, this);
  }

  public  String GetDiagnosticFile(String Filename) {
    return DAtinyscriptJNI.DAtiny_GetDiagnosticFile(nativePtr, this, Filename);
  }

  /**
   * Instead of ReadMemory's int ElementSize, this takes ElementCount and ElementType, both long.
   * The overloads drop MemoryType, then ElementType.
   */
  public  Object ReadMemoryBlock(Object Address, long ElementCount, long ElementType, int MemoryType) {
    return DAtinyscriptJNI.DAtiny_ReadMemoryBlock__SWIG_0(nativePtr, this, Address, ElementCount, ElementType, MemoryType);
  }

  public  Object ReadMemoryBlock(Object Address, long ElementCount, long ElementType) {
    return DAtinyscriptJNI.DAtiny_ReadMemoryBlock__SWIG_1(nativePtr, this, Address, ElementCount, ElementType);
  }

  public  Object ReadMemoryBlock(Object Address, long ElementCount) {
    return DAtinyscriptJNI.DAtiny_ReadMemoryBlock__SWIG_2(nativePtr, this, Address, ElementCount);
  }

  /**
   * Returns a long from the native call. Data follows ElementType, and only MemoryType can be
   * omitted, so there are two overloads rather than three.
   */
  public  long WriteMemoryBlock(Object Address, long ElementCount, long ElementType, Object Data, int MemoryType) {
    return DAtinyscriptJNI.DAtiny_WriteMemoryBlock__SWIG_0(nativePtr, this, Address, ElementCount, ElementType, Data, MemoryType);
  }

  public  long WriteMemoryBlock(Object Address, long ElementCount, long ElementType, Object Data) {
    return DAtinyscriptJNI.DAtiny_WriteMemoryBlock__SWIG_1(nativePtr, this, Address, ElementCount, ElementType, Data);
  }

  /**
   * The no-argument overload leaves Update out entirely instead of passing false, so its default
   * lives on the native side.
   */
  public  Object ReadDAConfigurationData(boolean Update) {
    return DAtinyscriptJNI.DAtiny_ReadDAConfigurationData__SWIG_0(nativePtr, this, Update);
  }

  public  Object ReadDAConfigurationData() {
    return DAtinyscriptJNI.DAtiny_ReadDAConfigurationData__SWIG_1(nativePtr, this);
  }

  public  void WriteDAConfigurationData(Object data) {
    DAtinyscriptJNI.DAtiny_WriteDAConfigurationData(nativePtr, this, data);
  }

  /**
   * These identity getters take no arguments and return the native String unchanged. The exception
   * is GetFirmwareFlashCode, which returns an int.
   */
  public  String GetSerialNumber() {
    return DAtinyscriptJNI.DAtiny_GetSerialNumber(nativePtr, this);
  }

  public  String GetIdentifier() {
    return DAtinyscriptJNI.DAtiny_GetIdentifier(nativePtr, this);
  }

  public  String GetVersion() {
    return DAtinyscriptJNI.DAtiny_GetVersion(nativePtr, this);
  }

  public  String GetFirmwareVersion() {
    return DAtinyscriptJNI.DAtiny_GetFirmwareVersion(nativePtr, this);
  }

  public  int GetFirmwareFlashCode() {
    return DAtinyscriptJNI.DAtiny_GetFirmwareFlashCode(nativePtr, this);
  }

  public  String GetLocation() {
    return DAtinyscriptJNI.DAtiny_GetLocation(nativePtr, this);
  }

  public  String GetName() {
    return DAtinyscriptJNI.DAtiny_GetName(nativePtr, this);
  }

  public  Object GetDASettingList() {
    return DAtinyscriptJNI.DAtiny_GetDASettingList(nativePtr, this);
  }

  /**
   * Settings are addressed by a Name string. In WriteDASetting, ElementType is an int, while
   * ReadMemoryBlock takes a long one, so passing a long variable here needs a cast.
   */
  public  Object ReadDASetting(String Name) {
    return DAtinyscriptJNI.DAtiny_ReadDASetting(nativePtr, this, Name);
  }

  public  void WriteDASetting(String Name, Object Value, int ElementType) {
    DAtinyscriptJNI.DAtiny_WriteDASetting__SWIG_0(nativePtr, this, Name, Value, ElementType);
  }

  public  void WriteDASetting(String Name, Object Value) {
    DAtinyscriptJNI.DAtiny_WriteDASetting__SWIG_1(nativePtr, this, Name, Value);
  }

  public  Object GetProbeSettings() {
    return DAtinyscriptJNI.DAtiny_GetProbeSettings(nativePtr, this);
  }

  /**
   * Scope is optional, and the two-argument overload has a distinct native entry point.
   * SetCommsSetting further down has no Scope parameter at all.
   */
  public  void SetProbeSetting(String Name, Object Value, String Scope) {
    DAtinyscriptJNI.DAtiny_SetProbeSetting__SWIG_0(nativePtr, this, Name, Value, Scope);
  }

  public  void SetProbeSetting(String Name, Object Value) {
    DAtinyscriptJNI.DAtiny_SetProbeSetting__SWIG_1(nativePtr, this, Name, Value);
  }

  public  Object GetCommsSettings() {
    return DAtinyscriptJNI.DAtiny_GetCommsSettings(nativePtr, this);
  }

  public  void SetCommsSetting(String Name, Object Value) {
    DAtinyscriptJNI.DAtiny_SetCommsSetting(nativePtr, this, Name, Value);
  }

  public  void Disconnect() {
    DAtinyscriptJNI.DAtiny_Disconnect(nativePtr, this);
  }

  /**
   * Core, SoC, thread and target selection each have a setter, a getter and a count getter, all
   * using plain ints. Nothing in this class checks a value against its count before passing it on.
   */
  public  void SetCore(int core) {
    DAtinyscriptJNI.DAtiny_SetCore(nativePtr, this, core);
  }

  public  int GetCore() {
    return DAtinyscriptJNI.DAtiny_GetCore(nativePtr, this);
  }

  public  int GetCoreCount() {
    return DAtinyscriptJNI.DAtiny_GetCoreCount(nativePtr, this);
  }

  public  void SetSoC(int soc) {
    DAtinyscriptJNI.DAtiny_SetSoC(nativePtr, this, soc);
  }

  public  int GetSoC() {
    return DAtinyscriptJNI.DAtiny_GetSoC(nativePtr, this);
  }

  public  int GetSoCCount() {
    return DAtinyscriptJNI.DAtiny_GetSoCCount(nativePtr, this);
  }

  public  int GetThreadCount() {
    return DAtinyscriptJNI.DAtiny_GetThreadCount(nativePtr, this);
  }

  public  int GetTargetFamily() {
    return DAtinyscriptJNI.DAtiny_GetTargetFamily(nativePtr, this);
  }

  public  boolean GetEndian() {
    return DAtinyscriptJNI.DAtiny_GetEndian(nativePtr, this);
  }

  /**
   * Register names are typed Object, so their form is up to the native side. ReadRegisters and
   * WriteRegisters add an optional FloatAsInt flag; leaving it out selects a separate native entry
   * point.
   */
  public  Object ReadRegister(Object RegisterName) {
    return DAtinyscriptJNI.DAtiny_ReadRegister(nativePtr, this, RegisterName);
  }

  public  void WriteRegister(Object RegisterName, Object Value) {
    DAtinyscriptJNI.DAtiny_WriteRegister(nativePtr, this, RegisterName, Value);
  }

  public  Object ReadRegisters(Object RegisterNames, boolean FloatAsInt) {
    return DAtinyscriptJNI.DAtiny_ReadRegisters__SWIG_0(nativePtr, this, RegisterNames, FloatAsInt);
  }

  public  Object ReadRegisters(Object RegisterNames) {
    return DAtinyscriptJNI.DAtiny_ReadRegisters__SWIG_1(nativePtr, this, RegisterNames);
  }

  public  void WriteRegisters(Object RegisterNames, Object Values, boolean FloatAsInt) {
    DAtinyscriptJNI.DAtiny_WriteRegisters__SWIG_0(nativePtr, this, RegisterNames, Values, FloatAsInt);
  }

  public  void WriteRegisters(Object RegisterNames, Object Values) {
    DAtinyscriptJNI.DAtiny_WriteRegisters__SWIG_1(nativePtr, this, RegisterNames, Values);
  }

  /**
   * Here NewValue and ModifyMask are Objects, whereas the memory ReadModWrite methods take them as
   * long. Operation, then ModifyMask, can be omitted.
   */
  public  Object ReadModWriteRegister(Object Register, Object NewValue, Object ModifyMask, String Operation) {
    return DAtinyscriptJNI.DAtiny_ReadModWriteRegister__SWIG_0(nativePtr, this, Register, NewValue, ModifyMask, Operation);
  }

  public  Object ReadModWriteRegister(Object Register, Object NewValue, Object ModifyMask) {
    return DAtinyscriptJNI.DAtiny_ReadModWriteRegister__SWIG_1(nativePtr, this, Register, NewValue, ModifyMask);
  }

  public  Object ReadModWriteRegister(Object Register, Object NewValue) {
    return DAtinyscriptJNI.DAtiny_ReadModWriteRegister__SWIG_2(nativePtr, this, Register, NewValue);
  }

  public  Object ReadModWriteRegisters(Object Registers, Object NewValue, Object ModifyMask, String Operation) {
    return DAtinyscriptJNI.DAtiny_ReadModWriteRegisters__SWIG_0(nativePtr, this, Registers, NewValue, ModifyMask, Operation);
  }

  public  Object ReadModWriteRegisters(Object Registers, Object NewValue, Object ModifyMask) {
    return DAtinyscriptJNI.DAtiny_ReadModWriteRegisters__SWIG_1(nativePtr, this, Registers, NewValue, ModifyMask);
  }

  public  Object ReadModWriteRegisters(Object Registers, Object NewValue) {
    return DAtinyscriptJNI.DAtiny_ReadModWriteRegisters__SWIG_2(nativePtr, this, Registers, NewValue);
  }

  public  long GetJTAGId() {
    return DAtinyscriptJNI.DAtiny_GetJTAGId(nativePtr, this);
  }

  /**
   * NewValue and ModifyMask are primitive longs, so a full mask such as 0xFFFFFFFFFFFFFFFFL
   * travels as the long -1 with all 64 bits intact. The five overloads drop MemoryType,
   * ElementCount, Operation and ModifyMask, in that order.
   */
  public  Object ReadModWrite(Object Address, long NewValue, long ModifyMask, String Operation, int ElementCount, int MemoryType) {
    return DAtinyscriptJNI.DAtiny_ReadModWrite__SWIG_0(nativePtr, this, Address, NewValue, ModifyMask, Operation, ElementCount, MemoryType);
  }

  public  Object ReadModWrite(Object Address, long NewValue, long ModifyMask, String Operation, int ElementCount) {
    return DAtinyscriptJNI.DAtiny_ReadModWrite__SWIG_1(nativePtr, this, Address, NewValue, ModifyMask, Operation, ElementCount);
  }

  public  Object ReadModWrite(Object Address, long NewValue, long ModifyMask, String Operation) {
    return DAtinyscriptJNI.DAtiny_ReadModWrite__SWIG_2(nativePtr, this, Address, NewValue, ModifyMask, Operation);
  }

  public  Object ReadModWrite(Object Address, long NewValue, long ModifyMask) {
    return DAtinyscriptJNI.DAtiny_ReadModWrite__SWIG_3(nativePtr, this, Address, NewValue, ModifyMask);
  }

  public  Object ReadModWrite(Object Address, long NewValue) {
    return DAtinyscriptJNI.DAtiny_ReadModWrite__SWIG_4(nativePtr, this, Address, NewValue);
  }

  /**
   * The parameter list and overload ladder match ReadModWrite exactly; only the native entry
   * points differ.
   */
  public  Object ReadModWriteAtomic(Object Address, long NewValue, long ModifyMask, String Operation, int ElementCount, int MemoryType) {
    return DAtinyscriptJNI.DAtiny_ReadModWriteAtomic__SWIG_0(nativePtr, this, Address, NewValue, ModifyMask, Operation, ElementCount, MemoryType);
  }

  public  Object ReadModWriteAtomic(Object Address, long NewValue, long ModifyMask, String Operation, int ElementCount) {
    return DAtinyscriptJNI.DAtiny_ReadModWriteAtomic__SWIG_1(nativePtr, this, Address, NewValue, ModifyMask, Operation, ElementCount);
  }

  public  Object ReadModWriteAtomic(Object Address, long NewValue, long ModifyMask, String Operation) {
    return DAtinyscriptJNI.DAtiny_ReadModWriteAtomic__SWIG_2(nativePtr, this, Address, NewValue, ModifyMask, Operation);
  }

  public  Object ReadModWriteAtomic(Object Address, long NewValue, long ModifyMask) {
    return DAtinyscriptJNI.DAtiny_ReadModWriteAtomic__SWIG_3(nativePtr, this, Address, NewValue, ModifyMask);
  }

  public  Object ReadModWriteAtomic(Object Address, long NewValue) {
    return DAtinyscriptJNI.DAtiny_ReadModWriteAtomic__SWIG_4(nativePtr, this, Address, NewValue);
  }

  /**
   * All five parameters are Objects. The overloads drop flags, then count.
   */
  public  void CacheOperation(Object address, Object line_size, Object operation, Object count, Object flags) {
    DAtinyscriptJNI.DAtiny_CacheOperation__SWIG_0(nativePtr, this, address, line_size, operation, count, flags);
  }

  public  void CacheOperation(Object address, Object line_size, Object operation, Object count) {
    DAtinyscriptJNI.DAtiny_CacheOperation__SWIG_1(nativePtr, this, address, line_size, operation, count);
  }

  public  void CacheOperation(Object address, Object line_size, Object operation) {
    DAtinyscriptJNI.DAtiny_CacheOperation__SWIG_2(nativePtr, this, address, line_size, operation);
  }

  /**
   * Index is a long. When Guest is omitted, its value is settled natively. WriteTLB's shortest
   * form also leaves out GuestCtl1.
   */
  public  Object ReadTLB(long Index, boolean Guest) {
    return DAtinyscriptJNI.DAtiny_ReadTLB__SWIG_0(nativePtr, this, Index, Guest);
  }

  public  Object ReadTLB(long Index) {
    return DAtinyscriptJNI.DAtiny_ReadTLB__SWIG_1(nativePtr, this, Index);
  }

  public  void WriteTLB(long Index, Object EntryLo0, Object EntryLo1, Object EntryHi, Object PageMask, Object GuestCtl1, boolean Guest) {
    DAtinyscriptJNI.DAtiny_WriteTLB__SWIG_0(nativePtr, this, Index, EntryLo0, EntryLo1, EntryHi, PageMask, GuestCtl1, Guest);
  }

  public  void WriteTLB(long Index, Object EntryLo0, Object EntryLo1, Object EntryHi, Object PageMask, Object GuestCtl1) {
    DAtinyscriptJNI.DAtiny_WriteTLB__SWIG_1(nativePtr, this, Index, EntryLo0, EntryLo1, EntryHi, PageMask, GuestCtl1);
  }

  public  void WriteTLB(long Index, Object EntryLo0, Object EntryLo1, Object EntryHi, Object PageMask) {
    DAtinyscriptJNI.DAtiny_WriteTLB__SWIG_2(nativePtr, this, Index, EntryLo0, EntryLo1, EntryHi, PageMask);
  }

  /**
   * The no-argument overload is a separate native call, not a forward to SetActiveTC with some
   * fixed index, so its effect is decided natively.
   */
  public  void SetActiveTC(int Index) {
    DAtinyscriptJNI.DAtiny_SetActiveTC__SWIG_0(nativePtr, this, Index);
  }

  public  void SetActiveTC() {
    DAtinyscriptJNI.DAtiny_SetActiveTC__SWIG_1(nativePtr, this);
  }

  public  int GetActiveTC() {
    return DAtinyscriptJNI.DAtiny_GetActiveTC(nativePtr, this);
  }

  public  Object GetTCs() {
    return DAtinyscriptJNI.DAtiny_GetTCs(nativePtr, this);
  }

  public  Object GetTCStatus() {
    return DAtinyscriptJNI.DAtiny_GetTCStatus(nativePtr, this);
  }

  /**
   * IdentifierOrCommsType is an Object, and the boolean flag can be omitted, which selects another
   * native function.
   */
  public  Object GetCommsOptions(Object IdentifierOrCommsType, boolean IncludeTypeAndDocumentation) {
    return DAtinyscriptJNI.DAtiny_GetCommsOptions__SWIG_0(nativePtr, this, IdentifierOrCommsType, IncludeTypeAndDocumentation);
  }

  public  Object GetCommsOptions(Object IdentifierOrCommsType) {
    return DAtinyscriptJNI.DAtiny_GetCommsOptions__SWIG_1(nativePtr, this, IdentifierOrCommsType);
  }

  public  void BindTC(int Index, Object StartAddress) {
    DAtinyscriptJNI.DAtiny_BindTC(nativePtr, this, Index, StartAddress);
  }

  public  void SetABI(Object abi) {
    DAtinyscriptJNI.DAtiny_SetABI(nativePtr, this, abi);
  }

  public  String GetABI() {
    return DAtinyscriptJNI.DAtiny_GetABI(nativePtr, this);
  }

  public  Object GetABIs() {
    return DAtinyscriptJNI.DAtiny_GetABIs(nativePtr, this);
  }

  /**
   * Run, Step and Stop each take an optional threads Object. Step also has an int count, and
   * Step() with no count reaches its own native entry point rather than calling Step(1).
   */
  public  void Run(Object threads) {
    DAtinyscriptJNI.DAtiny_Run__SWIG_0(nativePtr, this, threads);
  }

  public  void Run() {
    DAtinyscriptJNI.DAtiny_Run__SWIG_1(nativePtr, this);
  }

  public  void Step(int count, Object threads) {
    DAtinyscriptJNI.DAtiny_Step__SWIG_0(nativePtr, this, count, threads);
  }

  public  void Step(int count) {
    DAtinyscriptJNI.DAtiny_Step__SWIG_1(nativePtr, this, count);
  }

  public  void Step() {
    DAtinyscriptJNI.DAtiny_Step__SWIG_2(nativePtr, this);
  }

  public  void Stop(Object threads) {
    DAtinyscriptJNI.DAtiny_Stop__SWIG_0(nativePtr, this, threads);
  }

  public  void Stop() {
    DAtinyscriptJNI.DAtiny_Stop__SWIG_1(nativePtr, this);
  }

  /**
   * Without an address, no location is passed to the native call.
   */
  public  String GetCurrentISA(Object address) {
    return DAtinyscriptJNI.DAtiny_GetCurrentISA__SWIG_0(nativePtr, this, address);
  }

  public  String GetCurrentISA() {
    return DAtinyscriptJNI.DAtiny_GetCurrentISA__SWIG_1(nativePtr, this);
  }

  /**
   * The six overloads trim display_options, bytes, abi, isa and count in turn, each mapped to its
   * own native function. Here isa and abi are Strings, while SetABI takes its value as an Object.
   */
  public  Object Disassemble(Object address, Object count, String isa, String abi, Object bytes, String display_options) {
    return DAtinyscriptJNI.DAtiny_Disassemble__SWIG_0(nativePtr, this, address, count, isa, abi, bytes, display_options);
  }

  public  Object Disassemble(Object address, Object count, String isa, String abi, Object bytes) {
    return DAtinyscriptJNI.DAtiny_Disassemble__SWIG_1(nativePtr, this, address, count, isa, abi, bytes);
  }

  public  Object Disassemble(Object address, Object count, String isa, String abi) {
    return DAtinyscriptJNI.DAtiny_Disassemble__SWIG_2(nativePtr, this, address, count, isa, abi);
  }

  public  Object Disassemble(Object address, Object count, String isa) {
    return DAtinyscriptJNI.DAtiny_Disassemble__SWIG_3(nativePtr, this, address, count, isa);
  }

  public  Object Disassemble(Object address, Object count) {
    return DAtinyscriptJNI.DAtiny_Disassemble__SWIG_4(nativePtr, this, address, count);
  }

  public  Object Disassemble(Object address) {
    return DAtinyscriptJNI.DAtiny_Disassemble__SWIG_5(nativePtr, this, address);
  }

  public  Object GetState() {
    return DAtinyscriptJNI.DAtiny_GetState(nativePtr, this);
  }

  public  Object GetNumTriggers() {
    return DAtinyscriptJNI.DAtiny_GetNumTriggers(nativePtr, this);
  }

  /**
   * update and abi follow the usual pattern here: each shorter form is a distinct native call, not
   * a Java-side default.
   */
  public  Object CpuInfo(boolean update) {
    return DAtinyscriptJNI.DAtiny_CpuInfo__SWIG_0(nativePtr, this, update);
  }

  public  Object CpuInfo() {
    return DAtinyscriptJNI.DAtiny_CpuInfo__SWIG_1(nativePtr, this);
  }

  public  Object RegistersInfo(String abi) {
    return DAtinyscriptJNI.DAtiny_RegistersInfo__SWIG_0(nativePtr, this, abi);
  }

  public  Object RegistersInfo() {
    return DAtinyscriptJNI.DAtiny_RegistersInfo__SWIG_1(nativePtr, this);
  }

  /**
   * The one-argument form sends no MaxBytes to the native side.
   */
  public  String ChannelReadString(int ChannelNo, int MaxBytes) {
    return DAtinyscriptJNI.DAtiny_ChannelReadString__SWIG_0(nativePtr, this, ChannelNo, MaxBytes);
  }

  public  String ChannelReadString(int ChannelNo) {
    return DAtinyscriptJNI.DAtiny_ChannelReadString__SWIG_1(nativePtr, this, ChannelNo);
  }

  /**
   * The parameter is named String. Inside this body that name denotes the argument wherever an
   * expression is expected, so a call to a static method of the String type here would need
   * java.lang.String written out.
   */
  public  void ChannelWriteString(int ChannelNo, String String) {
    DAtinyscriptJNI.DAtiny_ChannelWriteString(nativePtr, this, ChannelNo, String);
  }

  /**
   * Keyed by a DAIdentifier string. SetHSPSettings takes an Active flag and all Names as a single
   * Object.
   */
  public  Object GetHSPSettings(String DAIdentifier) {
    return DAtinyscriptJNI.DAtiny_GetHSPSettings(nativePtr, this, DAIdentifier);
  }

  public  void SetHSPSettings(String DAIdentifier, boolean Active, Object Names) {
    DAtinyscriptJNI.DAtiny_SetHSPSettings(nativePtr, this, DAIdentifier, Active, Names);
  }

  public  Object GetConfiguredSimulators() {
    return DAtinyscriptJNI.DAtiny_GetConfiguredSimulators(nativePtr, this);
  }

  public  void EnableCore(boolean enable) {
    DAtinyscriptJNI.DAtiny_EnableCore(nativePtr, this, enable);
  }

  public  boolean IsCoreEnabled() {
    return DAtinyscriptJNI.DAtiny_IsCoreEnabled(nativePtr, this);
  }

  /**
   * progress and reader are plain Objects handed to the native side; reader is the only optional
   * argument.
   */
  public  void ReflashFirmware(String filename, Object progress, Object reader) {
    DAtinyscriptJNI.DAtiny_ReflashFirmware__SWIG_0(nativePtr, this, filename, progress, reader);
  }

  public  void ReflashFirmware(String filename, Object progress) {
    DAtinyscriptJNI.DAtiny_ReflashFirmware__SWIG_1(nativePtr, this, filename, progress);
  }

  /**
   * Returns an Object. The remaining breakpoint methods each take an Object bid, and
   * GetAllBreakpointIDs and GetTriggeredBreakpointID also return Objects. hw_index is the only
   * optional argument.
   */
  public  Object CreateBreakpoint(Object address, int type, String isa, Object options, int hw_index) {
    return DAtinyscriptJNI.DAtiny_CreateBreakpoint__SWIG_0(nativePtr, this, address, type, isa, options, hw_index);
  }

  public  Object CreateBreakpoint(Object address, int type, String isa, Object options) {
    return DAtinyscriptJNI.DAtiny_CreateBreakpoint__SWIG_1(nativePtr, this, address, type, isa, options);
  }

  public  void EnableBreakpoint(Object bid, boolean enable) {
    DAtinyscriptJNI.DAtiny_EnableBreakpoint(nativePtr, this, bid, enable);
  }

  public  void SuppressBreakpoint(Object bid, boolean suppress) {
    DAtinyscriptJNI.DAtiny_SuppressBreakpoint(nativePtr, this, bid, suppress);
  }

  public  void DeleteBreakpoint(Object bid) {
    DAtinyscriptJNI.DAtiny_DeleteBreakpoint(nativePtr, this, bid);
  }

  public  String FormatBreakpoint(Object bid) {
    return DAtinyscriptJNI.DAtiny_FormatBreakpoint(nativePtr, this, bid);
  }

  public  Object GetBreakpoint(Object bid) {
    return DAtinyscriptJNI.DAtiny_GetBreakpoint(nativePtr, this, bid);
  }

  public  Object GetAllBreakpointIDs() {
    return DAtinyscriptJNI.DAtiny_GetAllBreakpointIDs(nativePtr, this);
  }

  public  Object GetTriggeredBreakpointID() {
    return DAtinyscriptJNI.DAtiny_GetTriggeredBreakpointID(nativePtr, this);
  }

  public  void RefreshBreakpoint(Object bid) {
    DAtinyscriptJNI.DAtiny_RefreshBreakpoint(nativePtr, this, bid);
  }

  public  void InitBreakpointsFromHardware() {
    DAtinyscriptJNI.DAtiny_InitBreakpointsFromHardware(nativePtr, this);
  }

  /**
   * There is a single overload, so all six Object arguments must always be supplied.
   */
  public  Object ReadCache(Object type, Object start, Object count, Object ways, Object tag_only, Object skip_invalid) {
    return DAtinyscriptJNI.DAtiny_ReadCache(nativePtr, this, type, start, count, ways, tag_only, skip_invalid);
  }

  /**
   * Returns a String, and DeleteTeam accepts a String team_id; ListTeams returns an Object.
   */
  public  String CreateTeam(Object threads) {
    return DAtinyscriptJNI.DAtiny_CreateTeam(nativePtr, this, threads);
  }

  public  void DeleteTeam(String team_id) {
    DAtinyscriptJNI.DAtiny_DeleteTeam(nativePtr, this, team_id);
  }

  public  Object ListTeams() {
    return DAtinyscriptJNI.DAtiny_ListTeams(nativePtr, this);
  }

  public  Object ProbeInfo() {
    return DAtinyscriptJNI.DAtiny_ProbeInfo(nativePtr, this);
  }

  public  int GetActiveASID() {
    return DAtinyscriptJNI.DAtiny_GetActiveASID(nativePtr, this);
  }

  public  void SetActiveASID(int asid) {
    DAtinyscriptJNI.DAtiny_SetActiveASID(nativePtr, this, asid);
  }

  /**
   * address and size are BigIntegers, so values beyond Long.MAX_VALUE, such as addresses with the
   * top bit set, can be written as positive numbers. FlashDeviceCommand takes its Address and Size
   * the same way.
   */
  public  void FlashDeviceConfigure(String name, BigInteger address, BigInteger size, String settings) {
    DAtinyscriptJNI.DAtiny_FlashDeviceConfigure(nativePtr, this, name, address, size, settings);
  }

  public  Object FlashDeviceList() {
    return DAtinyscriptJNI.DAtiny_FlashDeviceList(nativePtr, this);
  }

  public  String FlashDeviceSettings(String name) {
    return DAtinyscriptJNI.DAtiny_FlashDeviceSettings(nativePtr, this, name);
  }

  public  void FlashDeviceRemove(String name) {
    DAtinyscriptJNI.DAtiny_FlashDeviceRemove(nativePtr, this, name);
  }

  public  void FlashDeviceCommand(String flash_cmd, BigInteger Address, BigInteger Size) {
    DAtinyscriptJNI.DAtiny_FlashDeviceCommand(nativePtr, this, flash_cmd, Address, Size);
  }

  /**
   * logger is passed as an Object. RefreshLoggerLevels takes no arguments.
   */
  public  void SetLogger(Object logger) {
    DAtinyscriptJNI.DAtiny_SetLogger(nativePtr, this, logger);
  }

  public  void RefreshLoggerLevels() {
    DAtinyscriptJNI.DAtiny_RefreshLoggerLevels(nativePtr, this);
  }

  /**
   * Follows the same int setter, getter and count pattern as core and SoC selection. GetFlatCore
   * returns a single int and takes no argument.
   */
  public  void SetTarget(int Target) {
    DAtinyscriptJNI.DAtiny_SetTarget(nativePtr, this, Target);
  }

  public  int GetTarget() {
    return DAtinyscriptJNI.DAtiny_GetTarget(nativePtr, this);
  }

  public  int GetTargetCount() {
    return DAtinyscriptJNI.DAtiny_GetTargetCount(nativePtr, this);
  }

  public  int GetFlatCore() {
    return DAtinyscriptJNI.DAtiny_GetFlatCore(nativePtr, this);
  }

  public  Object PollTrace() {
    return DAtinyscriptJNI.DAtiny_PollTrace(nativePtr, this);
  }

  /**
   * The five overloads trim filename, offset, channel_or_port and connection_or_size in turn.
   * offset is a BigInteger, so it can exceed Long.MAX_VALUE, while connection_or_size and
   * channel_or_port are plain longs.
   */
  public  void ConfigureTrace(String trace_cmd, String trace_type, long connection_or_size, long channel_or_port, BigInteger offset, String filename) {
    DAtinyscriptJNI.DAtiny_ConfigureTrace__SWIG_0(nativePtr, this, trace_cmd, trace_type, connection_or_size, channel_or_port, offset, filename);
  }

  public  void ConfigureTrace(String trace_cmd, String trace_type, long connection_or_size, long channel_or_port, BigInteger offset) {
    DAtinyscriptJNI.DAtiny_ConfigureTrace__SWIG_1(nativePtr, this, trace_cmd, trace_type, connection_or_size, channel_or_port, offset);
  }

  public  void ConfigureTrace(String trace_cmd, String trace_type, long connection_or_size, long channel_or_port) {
    DAtinyscriptJNI.DAtiny_ConfigureTrace__SWIG_2(nativePtr, this, trace_cmd, trace_type, connection_or_size, channel_or_port);
  }

  public  void ConfigureTrace(String trace_cmd, String trace_type, long connection_or_size) {
    DAtinyscriptJNI.DAtiny_ConfigureTrace__SWIG_3(nativePtr, this, trace_cmd, trace_type, connection_or_size);
  }

  public  void ConfigureTrace(String trace_cmd, String trace_type) {
    DAtinyscriptJNI.DAtiny_ConfigureTrace__SWIG_4(nativePtr, this, trace_cmd, trace_type);
  }

}
