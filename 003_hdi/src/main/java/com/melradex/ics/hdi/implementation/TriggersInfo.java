/*
 * Holds three trigger counts: total, instruction and data, fixed at construction and returned
 * unchanged.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITriggersInfo;

//------------------------------------------
public class TriggersInfo implements ITriggersInfo {

    /**
     * Stored separately from the other two counts; this class does not derive it from them or
     * check that they add up.
     */
    int numTriggers;
    int numInstructionTriggers;
    int numDataTriggers;
    //------------------------------------------
    public TriggersInfo(
            int numTriggers,
            int numInstructionTriggers,
            int numDataTriggers) {
        // Counts are taken as given, with no check for negatives.
        this.numTriggers = numTriggers;
        this.numInstructionTriggers = numInstructionTriggers;
        this.numDataTriggers = numDataTriggers;
    }
    //------------------------------------------
    @Override
    public int getNumTriggers() {
        return numTriggers;
    }
    //------------------------------------------
    @Override
    public int getNumInstructionTriggers() {
        return numInstructionTriggers;
    }
    //------------------------------------------
    @Override
    public int getNumDataTriggers() {
        return numDataTriggers;
    }

}
