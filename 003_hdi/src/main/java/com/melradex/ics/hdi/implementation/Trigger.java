/*
 * Keeps the settings of one trigger in memory: action, cycle, address offset and mask,
 * mask-or-range mode, data value, pass count, priming, qualification, and optional ASID, TC and
 * guest matching. Each setter stores its argument unchanged and each getter returns the stored
 * value, so reads always give back the last write, or the field's default if there was none. No
 * method talks to a server or validates anything, so any checks on these values happen wherever a
 * Trigger is applied.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.ITrigger;

//------------------------------------------
public class Trigger implements ITrigger {

    // Very simple pass-through sets and gets.
    Action action;
    /**
     * Defaults are Java's: false for the booleans, 0 for the numbers and null for action and
     * cycle, except maskRange.
     */
    boolean asidUsed;
    long addrMask;
    long addrOffset;
    /**
     * HDI_TRIGGER_ADDR_MASK is the only non-default initial value, so a trigger that is never told
     * its range mode still reports a mask mode rather than null.
     */
    MaskRange maskRange = MaskRange.HDI_TRIGGER_ADDR_MASK;
    /**
     * amask and vmask are kept as given; this class does not combine them with addrMask or with
     * each other.
     */
    int amask;
    /**
     * asid, tc and guestid are stored whether or not their Used flag is set; the flags are
     * separate fields, and nothing here clears a value when its flag is turned off.
     */
    int asid;
    Cycle cycle;
    /**
     * This class has no setter for enable, so it reads false unless code in this package writes
     * the field directly.
     */
    boolean enable;
    long dataValue;
    boolean invert;
    /**
     * Any int is accepted, negatives included; the count only has a meaning to whatever consumes
     * the trigger.
     */
    int passCount;
    boolean primed;
    /**
     * Stored separately from primed, so setting primed to false leaves this index as it was.
     */
    int primedIndex;
    boolean qualified;
    int tc;
    boolean tcUsed;
    boolean tuple;
    boolean guestUsed;
    /**
     * Exposed as getGuest and setGuest rather than under the field's own name.
     */
    int guestid;
    int vmask;
    //------------------------------------------
    @Override
    public Action getAction() throws HdiException {
        // Returns null until setAction is called, because no default is set.
        return action;
    }
    //------------------------------------------
    @Override
    public long getAddrMask() throws HdiException {
        // Like every accessor here, this one never throws, even though its signature declares
        // HdiException and callers must still handle it.
        return addrMask;
    }
    //------------------------------------------
    @Override
    public long getAddrOffset() throws HdiException {
        return addrOffset;
    }
    //------------------------------------------
    @Override
    public MaskRange getMaskRange() throws HdiException {
        return maskRange;
    }
    //------------------------------------------
    @Override
    public int getAmask() throws HdiException {
        return amask;
    }
    //------------------------------------------
    @Override
    public int getAsid() throws HdiException {
        return asid;
    }
    //------------------------------------------
    @Override
    public Cycle getCycle() throws HdiException {
        // Returns null until setCycle is called.
        return cycle;
    }
    //------------------------------------------
    @Override
    public long getDataValue() throws HdiException {
        return dataValue;
    }
    //------------------------------------------
    @Override
    public int getPassCount() throws HdiException {
        return passCount;
    }
    //------------------------------------------
    @Override
    public int getPrimedIndex() throws HdiException {
        return primedIndex;
    }
    //------------------------------------------
    @Override
    public int getTc() throws HdiException {
        return tc;
    }
    //------------------------------------------
    @Override
    public int getVmask() throws HdiException {
        return vmask;
    }
    //------------------------------------------
    @Override
    public boolean isAsidUsed() throws HdiException {
        return asidUsed;
    }
    //------------------------------------------
    @Override
    public boolean isEnable() throws HdiException {
        return enable;
    }
    //------------------------------------------
    @Override
    public boolean isInvert() throws HdiException {
        return invert;
    }
    //------------------------------------------
    @Override
    public boolean isPrimed() throws HdiException {
        return primed;
    }
    //------------------------------------------
    @Override
    public boolean isQualified() throws HdiException {
        return qualified;
    }
    //------------------------------------------
    @Override
    public boolean isTcUsed() throws HdiException {
        return tcUsed;
    }
    //------------------------------------------
    @Override
    public boolean isTuple() throws HdiException {
        return tuple;
    }
    //------------------------------------------
    @Override
    public void setAction(Action action) throws HdiException {
        // Stored without a null check; a null given here is what getAction returns next.
        this.action = action;
    }
    //------------------------------------------
    @Override
    public void setAddrMask(long val) throws HdiException {
        this.addrMask = val;
    }
    //------------------------------------------
    @Override
    public void setAddrOffset(long val) throws HdiException {
        this.addrOffset = val;
    }
    //------------------------------------------
    @Override
    public void setMaskRange(MaskRange range) throws HdiException {
        // Passing null replaces the HDI_TRIGGER_ADDR_MASK default with null.
        this.maskRange = range;
    }
    //------------------------------------------
    @Override
    public void setAmask(int val) throws HdiException {
        this.amask = val;
    }
    //------------------------------------------
    @Override
    public void setAsid(int val) throws HdiException {
        this.asid = val;
    }
    //------------------------------------------
    @Override
    public void setAsidUsed(boolean val) throws HdiException {
        this.asidUsed = val;
    }
    //------------------------------------------
    @Override
    public void setCycle(Cycle val) throws HdiException {
        this.cycle = val;
    }
    //------------------------------------------
    @Override
    public void setDataValue(long val) throws HdiException {
        this.dataValue = val;
    }
    //------------------------------------------
    @Override
    public void setInvert(boolean val) throws HdiException {
        this.invert = val;
    }
    //------------------------------------------
    @Override
    public void setPassCount(int val) throws HdiException {
        // No range check; for example, setPassCount(-1) makes getPassCount return -1.
        this.passCount = val;
    }
    //------------------------------------------
    @Override
    public void setPrimed(boolean val) throws HdiException {
        this.primed = val;
    }
    //------------------------------------------
    @Override
    public void setPrimedIndex(int val) throws HdiException {
        this.primedIndex = val;
    }
    //------------------------------------------
    @Override
    public void setQualified(boolean val) throws HdiException {
        this.qualified = val;
    }
    //------------------------------------------
    @Override
    public void setTc(int val) throws HdiException {
        this.tc = val;
    }
    //------------------------------------------
    @Override
    public void setTcUsed(boolean val) throws HdiException {
        this.tcUsed = val;
    }
    //------------------------------------------
    @Override
    public void setTuple(boolean val) throws HdiException {
        this.tuple = val;
    }
    //------------------------------------------
    @Override
    public void setVmask(int val) throws HdiException {
        this.vmask = val;
    }
    //------------------------------------------
    @Override
    public boolean isGuestUsed() throws HdiException {
        return this.guestUsed;
    }
    //------------------------------------------
    @Override
    public void setGuestUsed(boolean val) throws HdiException {
        // Changes only the flag; the guest id set through setGuest is kept.
        this.guestUsed = val;
    }
    //------------------------------------------
    @Override
    public void setGuest(int guestid) throws HdiException {
        this.guestid = guestid;
    }
    //------------------------------------------
    @Override
    public int getGuest() throws HdiException {
        return this.guestid;
    }
}
