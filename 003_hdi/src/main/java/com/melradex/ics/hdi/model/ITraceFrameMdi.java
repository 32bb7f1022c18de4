/*
 * Describes one decoded trace frame: its Type, a Slot, per-frame type information, an address and
 * a long value. The two nested enums list the allowed frame types and slots.
 */
package com.melradex.ics.hdi.model;

public interface ITraceFrameMdi
{
    public static enum Slot
    {
        HDI_SLOT_NONE,
        HDI_SLOT_A,
        HDI_SLOT_B,
        HDI_SLOT_UNKNOWN
    }
    
    /**
     * Load and store kinds come in a generic form and in forms suffixed 8, 16, 32 and 64. The
     * other constants name trigger, cycle-count, message, mode, gap and error frames, among
     * others. Constant order fixes each ordinal.
     */
    public static enum Type
    {
        HDI_TRACETYPE_TS, 
        HDI_TRACETYPE_PC,
        HDI_TRACETYPE_INST,
        HDI_TRACETYPE_LOAD, 
        HDI_TRACETYPE_STORE,
        HDI_TRACETYPE_ACCESS, 
        HDI_TRACETYPE_LOAD8,
        HDI_TRACETYPE_STORE8,
        HDI_TRACETYPE_LOAD16,
        HDI_TRACETYPE_STORE16,
        HDI_TRACETYPE_LOAD32,
        HDI_TRACETYPE_STORE32,
        HDI_TRACETYPE_LOAD64,
        HDI_TRACETYPE_STORE64,
        HDI_TRACETYPE_OVERFLOW, 
        HDI_TRACETYPE_TRIGGER_START,
        HDI_TRACETYPE_TRIGGER_END,
        HDI_TRACETYPE_TRIGGER_ABOUT,
        HDI_TRACETYPE_TRIGGER_INFO,
        HDI_TRACETYPE_NOTRACE_CYCLES,
        HDI_TRACETYPE_BACKSTALL_CYCLES,
        HDI_TRACETYPE_IDLE_CYCLES,
        HDI_TRACETYPE_TCB_MESSAGE,
        HDI_TRACETYPE_MODE_INIT,
        HDI_TRACETYPE_MODE_CHANGE,
        HDI_TRACETYPE_UTM,
        HDI_TRACETYPE_INST_KILLED,
        HDI_TRACETYPE_GAP,
        HDI_TRACETYPE_PCV,
        HDI_TRACETYPE_ERROR
    }
    
    public Type getType();
    
    public Slot getSlot();
    
    public ITraceTypeInfo getInfo();
    
    public IAddress getAddr();
    
    public long getValue();
    
}
