package com.melradex.ics.hdi.model;

/**
 * Declares one trigger's settings: a Cycle kind, an address offset with a mask and a MaskRange
 * mode, ASID, TC and guest values, a data value with vmask and amask, tuple, qualified and primed
 * flags, a pass count, an invert flag and an Action. Every method, getters included, declares
 * HdiException. isEnable has no setter here, so the enable state can only be read through this
 * interface.
 */
public interface ITrigger
{
    public static enum Cycle
    {
        HDI_TRIGCYCLE_EXECUTION,
        HDI_TRIGCYCLE_LOAD,
        HDI_TRIGCYCLE_STORE,
        HDI_TRIGCYCLE_ANY
    }

    public static enum Type
    {
        HDI_TRIGGER_INST,
        HDI_TRIGGER_DATA
    }

    /**
     * Fourteen actions. Constant order fixes each ordinal, so inserting or reordering constants
     * changes ordinal and compareTo results for any code that uses them.
     */
    public static enum Action
    {
        HDI_TRIGACTION_BREAK,
        HDI_TRIGACTION_TRIGGER,
        HDI_TRIGACTION_TON,
        HDI_TRIGACTION_TOFF,
        HDI_TRIGACTION_TRC,
        HDI_TRIGACTION_ARM,
        HDI_TRIGACTION_TON_IF_ARMED,
        HDI_TRIGACTION_TOFF_IF_ARMED,
        HDI_TRIGACTION_TRC_IF_ARMED,
        HDI_TRIGACTION_DISARM,
        HDI_TRIGACTION_TON_CM,
        HDI_TRIGACTION_TOFF_PM,
        HDI_TRIGACTION_TON_PM,
        HDI_TRIGACTION_TON_CM_PM
    }

    /**
     * The three constants choose between a mask form and an inclusive or exclusive range form for
     * the address settings.
     */
    public static enum MaskRange
    {
        HDI_TRIGGER_ADDR_MASK,
        HDI_TRIGGER_ADDR_RANGE_INCLUSIVE,
        HDI_TRIGGER_ADDR_RANGE_EXCLUSIVE
    }

    public boolean isEnable() throws HdiException;

    public Cycle getCycle() throws HdiException;

    public void setCycle(Cycle cycle) throws HdiException;

    public long getAddrOffset() throws HdiException;

    public void setAddrOffset(long addrOffset) throws HdiException;

    public long getAddrMask() throws HdiException;

    public void setAddrMask(long addrMask) throws HdiException;

    public MaskRange getMaskRange() throws HdiException;

    public void setMaskRange(MaskRange maskRange) throws HdiException;

    public int getAsid() throws HdiException;

    public void setAsid(int asid) throws HdiException;

    /**
     * Each of the ASID, TC and guest values has a boolean Used flag with its own getter and
     * setter, so a value and its flag are set by separate calls.
     */
    public boolean isAsidUsed() throws HdiException;

    public void setAsidUsed(boolean asidUsed) throws HdiException;

    public int getTc() throws HdiException;

    public void setTc(int tc) throws HdiException;

    public boolean isTcUsed() throws HdiException;

    public void setTcUsed(boolean tcUsed) throws HdiException;

    public long getDataValue() throws HdiException;

    public void setDataValue(long dataValue) throws HdiException;

    public int getVmask() throws HdiException;

    public void setVmask(int vmask) throws HdiException;

    public int getAmask() throws HdiException;

    public void setAmask(int amask) throws HdiException;

    public boolean isTuple() throws HdiException;

    public void setTuple(boolean tuple) throws HdiException;

    public boolean isQualified() throws HdiException;

    public void setQualified(boolean qualified) throws HdiException;

    /**
     * Priming is held as a boolean plus an int index, and these too are set through separate
     * calls.
     */
    public boolean isPrimed() throws HdiException;

    public void setPrimed(boolean primed) throws HdiException;

    public int getPrimedIndex() throws HdiException;

    public void setPrimedIndex(int primedIndex) throws HdiException;

    public int getPassCount() throws HdiException;

    public void setPassCount(int passCount) throws HdiException;

    public boolean isInvert() throws HdiException;

    public void setInvert(boolean invert) throws HdiException;

    public Action getAction() throws HdiException;

    public void setAction(Action action) throws HdiException;

    public void setGuestUsed(boolean guestUsed) throws HdiException;

    public boolean isGuestUsed() throws HdiException;

    public void setGuest(int guest) throws HdiException;

    public int getGuest() throws HdiException;
}
