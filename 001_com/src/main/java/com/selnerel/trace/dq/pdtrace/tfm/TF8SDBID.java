package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.math.BigInteger;

/**
 * The class representing TF8SDBID trace messages.
 * 
 */
public class TF8SDBID extends TFMessage
{
    
    /** 
     * bit fields for TF8SDBID instruction computation field
     */
    private static final int INSCOMP_SHIFT = 3; 
    
    /**
     * Trace message type field
     */
    private static final int TTYPE_SHIFT = 8;

    /**
     * Trace message end marker.
     */    
    private static final int TEND_SHIFT = 11;
    /**
     * Trace message mode.
     */    
    private static final int TMODE_SHIFT = 12;
    /**
     * cm_ov_async flag bit.
     */    
    private static final int CM_OV_ASYNC_SHIFT = 13;
    
    /** 
     * bits which determine which SDBIDs are valid, two per slot.
     */
    private static final int SDBID_VALID_SHIFT = (CM_OV_ASYNC_SHIFT + 1);

    /** 
     * start of the variable-width slot data
     */
    private static final int SDBID_DATA_SHIFT = (SDBID_VALID_SHIFT + 4);  

    /**
     * Reset by configure() from the device configuration, so configure() must run before any
     * message is built. Until then it counts only the fixed fields below bit 18.
     */
    static private int STATIC_BITCNT = SDBID_DATA_SHIFT;
    private static int flagBits = 0;
    private static int pcvBits = 0;

    /**
     * One of two SDBID slots. Its valid bits sit at 14+2*slot and 15+2*slot, and its data starts
     * after the previous slot's data.
     */
    private class SDBIDSlot
    {
        boolean sdbid0vld;
        boolean sdbid1vld;
        boolean bonded;
        boolean cmOv;
        int sdbid0;
        int sdbid1;
        int slotBitWidth = 0;
        int slot;
        
        public SDBIDSlot(int slotIdx, int lowerBits, int priorSlotWidth){
            slot = slotIdx;
            sdbid0vld = ((lowerBits >> (SDBID_VALID_SHIFT + (slotIdx * 2) + 0)) & 1) == 1;
            sdbid1vld = ((lowerBits >> (SDBID_VALID_SHIFT + (slotIdx * 2) + 1)) & 1) == 1;
            // Slot data is packed back to back, e.g. slot 0 with both ids valid and a 4-bit
            // context id is 2+3+3+4 = 12 bits wide, so slot 1 data starts at 18+12 = 30.
            int dataShift = SDBID_DATA_SHIFT + priorSlotWidth;
            int dataBits = traceBits.shiftRight(dataShift).intValue();
            if (sdbid0vld){
                // includes bonded and cmOv bits, and both SDBIDs
                slotBitWidth = 2 + 
                                ((sdbid0vld) ? 3 : 0) +
                                ((sdbid1vld) ? 3 : 0) +
                                MipsDequeEngine.deviceConfiguration.contextIdBitCount 
                                ;
                // lowerBits holds only the low 32 bits, so the slot data is read from the full
                // trace word, which may reach past bit 32.
                bonded = ((dataBits     ) & 1) == 1;
                cmOv   = ((dataBits >> 1) & 1) == 1;
                sdbid0 = (sdbid0vld) ? (dataBits >> 2) & 7 : -1;
                sdbid1 = (sdbid1vld) ? (dataBits >> 5) & 7 : -1;
            } else if (sdbid1vld || sdbid0vld){
                // only sdbid1 flag is set, include bonded and cmOv bits, then sdbid1
                slotBitWidth = 2 + 3 + MipsDequeEngine.deviceConfiguration.contextIdBitCount; 
                bonded = ((dataBits     ) & 1) == 1;
                cmOv   = ((dataBits >> 1) & 1) == 1;
                sdbid0 = -1;
                sdbid1 = (dataBits >> 2) & 7;
            } else {
                // neither flag is set, no bits at all
                slotBitWidth = 0;
                sdbid0 = -1;
                sdbid1 = -1;
            }
        }
        
        /**
         * Returns empty text unless a decoded id is present; cm_ov and bonded are shown only for
         * slots that occupy bits.
         */
        @Override
        public String toString(){
            StringBuilder sb = new StringBuilder();
            if ((sdbid1 != -1) || (sdbid0 != -1)){
                sb.append("S");
                sb.append(slot);
                sb.append("={ ");
                if (sdbid1 != -1){
                    sb.append("sdbid");
                    sb.append(slot);
                    sb.append("_");
                    sb.append("1=");
                    sb.append(sdbid1);
                }
                if (sdbid0 != -1){
                    sb.append(" sdbid");
                    sb.append(slot);
                    sb.append("_");
                    sb.append("0=");
                    sb.append(sdbid0);
                }
                if (slotBitWidth > 0){
                    sb.append(" cm_ov=");
                    sb.append((cmOv) ? "1" : "0");
                    sb.append(" bonded=");
                    sb.append((bonded) ? "1" : "0");
                }
                sb.append(" } ");
            }
            return sb.toString();
        }
        

    }
    
    public boolean cmOvAsync;
    public boolean sdbid00vld;
    public boolean sdbid01vld;
    public boolean sdbid10vld;
    public boolean sdbid11vld;
    public int tType;
    public int tEnd;
    public int tMode;
    
    SDBIDSlot[] slots;

    private BigInteger traceBits;


    /**
     * constructor. Unpacks the TF8 trace messages used to monitor SDBIDs.
     * 
     * @param frameNumMajor the frame number
     * @param traceWordData trace packet payload
     */
    public TF8SDBID(long frameNumMajor, BigInteger traceWordData) {
        this.frameNumMajor = frameNumMajor;
        msgBitCount = STATIC_BITCNT; // for fields as yet unparsed.
        BigInteger val = traceWordData;
        traceBits = traceWordData;
        // intValue keeps only the low 32 bits; every field decoded from lowerBits must lie within
        // them.
        int lowerBits = traceWordData.intValue();
        setInsComp(lowerBits, INSCOMP_SHIFT);
                
        tType = (lowerBits >> TTYPE_SHIFT) & TTYPE_MASK;
        tEnd = (lowerBits >> TEND_SHIFT) & TEND_MASK;
        tMode = (lowerBits >> TMODE_SHIFT) & TMODE_MASK;
        cmOvAsync = ((lowerBits >> CM_OV_ASYNC_SHIFT) & 1) == 1;

        // organize into slots and add each slot's width to msgBitCount.
        slots = new SDBIDSlot[2];
        slots[0] = new SDBIDSlot(0, lowerBits, 0);
        // Slot 1 must be built after slot 0 because its data offset is slot 0's width.
        slots[1] = new SDBIDSlot(1, lowerBits, slots[0].slotBitWidth);
        msgBitCount += slots[0].slotBitWidth;
        msgBitCount += slots[1].slotBitWidth;
        
        // strip off any bits which lie past msgBitCount
        BigInteger mask = BigInteger.ONE.shiftLeft(msgBitCount).subtract(BigInteger.ONE);
        // Keeps only this message's bits, e.g. msgBitCount 25 gives a mask with the low 25 bits
        // set. The raw value may carry bits beyond the message.
        frameValue = val.and(mask);

        // Must follow the masking above, since extractContextId reads frameValue.
        int contextIdShiftBits = msgBitCount - pcvBits;  
        extractContextId(contextIdShiftBits);
    }


    static int hack = 0;
    static int[] hacks = {23, 23, 23, 20, 23, 20};
    
    /**
     * Sets up the static bit count from the target configuration.
     * @param dqTargetInfo
     */
    public static void configure(DeviceConfiguration dqTargetInfo) {
        flagBits = dqTargetInfo.traceHasFlags ? 2 : 0;
        pcvBits = dqTargetInfo.isPerfCounterTracingEnabled ? 1 : 0;
        // Restarting from the fixed width keeps repeated calls from accumulating, e.g. flags, pcv
        // and a 4-bit context id give 18+2+1+4 = 25.
        STATIC_BITCNT = SDBID_DATA_SHIFT; // for fields as yet unparsed.
        STATIC_BITCNT += flagBits;
        STATIC_BITCNT += pcvBits;
        STATIC_BITCNT += dqTargetInfo.contextIdBitCount;
    }

    /**
     * Text representation of TFSDBID message. 
     */
    @Override
    public String getTmOutput() {
        return getTerseTmOutput();
    }

    /**
     * @see com.selnerel.trace.dq.pdtrace.tfm.TFMessage#getTerseTmOutput()
     */
    @Override
    public String getTerseTmOutput(){
        StringBuilder sb = new StringBuilder();
        makeTerseHeader(sb);
        sb.append(" tt=cm ");
        sb.append(" te=");
        sb.append(String.valueOf(tEnd));
        sb.append(" tm=");
        sb.append(String.valueOf(tMode));
        sb.append(" vld=");
        // Valid bits print highest first, slot 1 then slot 0, matching their order from bit 17
        // down to bit 14.
        sb.append((slots[1].sdbid1vld) ? "1" : "0");
        sb.append((slots[1].sdbid0vld) ? "1" : "0");
        sb.append(":");
        sb.append((slots[0].sdbid1vld) ? "1" : "0");
        sb.append((slots[0].sdbid0vld) ? "1" : "0");
        sb.append(" cm_ov_async=");
        sb.append((cmOvAsync) ? "1 " : "0 ");
        sb.append(slots[0].toString());
        sb.append(slots[1].toString());
        makeTerseTrailer(sb);
        return sb.toString();
    }


}
