/*
 * Gathers nine trace configuration parts (a part shared by all TCB revisions, TCB revisions 0 to
 * 4, Iflow revisions 2 and 3, and BCM extensions) into one object behind ITraceModeCopy. The full
 * constructor takes the parts from the caller, while the no-argument constructor fills each one
 * with a new default instance of the matching class in this package. Getters return the stored
 * references, so a caller that changes a part through a getter changes this object's state too. No
 * part can be swapped out after construction because there are no setters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IBcmExtensions;
import com.melradex.ics.hdi.model.IIflowRev2;
import com.melradex.ics.hdi.model.IIflowRev3;
import com.melradex.ics.hdi.model.ITcbRev0;
import com.melradex.ics.hdi.model.ITcbRev1;
import com.melradex.ics.hdi.model.ITcbRev2;
import com.melradex.ics.hdi.model.ITcbRev3;
import com.melradex.ics.hdi.model.ITcbRev4;
import com.melradex.ics.hdi.model.ITcbRevAll;
import com.melradex.ics.hdi.model.ITraceModeCopy;

//------------------------------------------
public class TraceModeCopy implements ITraceModeCopy {

    /**
     * Part common to all TCB revisions, held apart from the revision-specific parts below.
     */
    ITcbRevAll revAll;
    ITcbRev0 rev0;
    ITcbRev1 rev1;
    ITcbRev2 rev2;
    ITcbRev3 rev3;
    ITcbRev4 rev4;
    /**
     * The two Iflow revision parts; their getters are getIfRev2 and getIfRev3.
     */
    IIflowRev2 ifrev2;
    IIflowRev3 ifrev3;
    /**
     * BCM extension part, returned by getBcm.
     */
    IBcmExtensions bcm;
    //------------------------------------------
    public TraceModeCopy(
            ITcbRevAll revAll,
            ITcbRev0 rev0,
            ITcbRev1 rev1,
            ITcbRev2 rev2,
            ITcbRev3 rev3,
            ITcbRev4 rev4,
            IIflowRev2 ifrev2,
            IIflowRev3 ifrev3,
            IBcmExtensions bcm) {
        // Each reference is stored as passed, with no null checks or copies, so objects the caller
        // still holds stay shared with this instance.
        this.revAll = revAll;
        this.rev0 = rev0;
        this.rev1 = rev1;
        this.rev2 = rev2;
        this.rev3 = rev3;
        this.rev4 = rev4;
        this.ifrev2 = ifrev2;
        this.ifrev3 = ifrev3;
        this.bcm = bcm;
    }
    //------------------------------------------
    public TraceModeCopy() {
        // Each call makes nine new objects, so two default-built TraceModeCopy instances never
        // share a part.
        this(new TcbRevAll(),
             new TcbRev0(),
             new TcbRev1(),
             new TcbRev2(),
             new TcbRev3(),
             new TcbRev4(),
             new IflowRev2(),
             new IflowRev3(),
             new BcmExtensions());
    }
    //------------------------------------------
    @Override
    public ITcbRevAll getRevAll() {
        // Returns the stored reference itself, not a copy.
        return revAll;
    }
    //------------------------------------------
    @Override
    public ITcbRev0 getRev0() {
        return rev0;
    }
    //------------------------------------------
    @Override
    public ITcbRev1 getRev1() {
        return rev1;
    }
    //------------------------------------------
    @Override
    public ITcbRev2 getRev2() {
        return rev2;
    }
    //------------------------------------------
    @Override
    public ITcbRev3 getRev3() {
        return rev3;
    }
    //------------------------------------------
    @Override
    public ITcbRev4 getRev4() {
        return rev4;
    }
    //------------------------------------------
    @Override
    public IIflowRev2 getIfRev2() {
        return ifrev2;
    }
    //------------------------------------------
    @Override
    public IBcmExtensions getBcm() {
        return bcm;
    }
    //------------------------------------------
    @Override
    public IIflowRev3 getIfRev3() {
        return ifrev3;
    }

}
