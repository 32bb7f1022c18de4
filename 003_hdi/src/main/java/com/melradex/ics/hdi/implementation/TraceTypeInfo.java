/*
 * Decodes flag bits and two small numeric fields from one packed int on each call; nothing is
 * decoded or checked at construction.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ITraceTypeInfo;

//------------------------------------------
public class TraceTypeInfo implements ITraceTypeInfo {

    /**
     * Layout read by the getters: bit 0 instruction miss, bit 1 data miss, bit 2 function call or
     * return, bits 3 to 6 CPU, bits 7 to 14 TC; higher bits are ignored.
     */
    int packedval;
    //------------------------------------------
    public TraceTypeInfo(int packedval) {
        this.packedval = packedval;
    }
    //------------------------------------------
    @Override
    public boolean getDataMiss() {
        return (packedval & 0x02) != 0;
    }
    //------------------------------------------
    @Override
    public boolean getFuncCallReturn() {
        return (packedval & 0x04) != 0;
    }
    //------------------------------------------
    @Override
    public boolean getInstMiss() {
        return (packedval & 0x01) != 0;
    }
    //------------------------------------------
    @Override
    public int getWhichCpu() {
        // Four bits, so the range is 0 to 15. Example: packedval 397 (0x18D) gives 397 >> 3 = 49,
        // and 49 & 15 = 1.
        return (packedval >> 3) & 0x0f;
    }
    //------------------------------------------
    @Override
    public int getWhichTc() {
        // Eight bits, so the range is 0 to 255. Example: packedval 397 gives 397 >> 7 = 3, so TC
        // 3, while bits 0 and 2 of the same value also make getInstMiss and getFuncCallReturn
        // true.
        return (packedval >> 7) & 0xff;
    }

}
