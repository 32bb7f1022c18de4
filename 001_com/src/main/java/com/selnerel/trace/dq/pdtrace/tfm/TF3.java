/*
 * Decodes one TF3 trace frame from a trace word held as a BigInteger and formats it as full or
 * terse text. The bit positions and base bit count are statics shared by every TF3, and configure
 * recomputes them from the device configuration, so it has to run before getTF3or4or8 or the
 * constructor reads header fields. The constructor reads the header from the low 32 bits, picks
 * the address field's width and start, and masks the frame to msgBitCount bits. It then pulls out
 * the address, flags, context ID and, for TMOAS or context-ID frames, their payload. The last
 * TMOAS built is kept in a static and handed to each later frame.
 */
package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.pdtrace.ITmoas;
import com.selnerel.trace.dq.pdtrace.TmoasFactory;

import java.math.BigInteger;

public class TF3 extends TF34Message {

    private static final int TF3_CID_WIDTH = 32;
    /**
     * The shifts and counts from here to pcvBits are reassigned by configure; these starting
     * values only hold until it runs.
     */
    private static int TF3_BITCNT_BASE = 11;
    private static int TF3_INS_COMP_SHIFT = 3;
    private static int TF3_CM_SHIFT = 7;
    private static int TF3_TTYPE_SHIFT = TF3_INS_COMP_SHIFT + 3;
    private static int TF3_TEND_SHIFT = TF3_TTYPE_SHIFT + 3;
    private static int TF3_TMODE_SHIFT = TF3_TEND_SHIFT + 1;
    private static int TF3_AD_SHIFT = TF3_TMODE_SHIFT + 1;
    private static int TF3_ADW_SHIFT = 0;
    private static long TF3_FCR_SHIFT = TF3_AD_SHIFT;
    private static long TF3_IM_SHIFT = TF3_FCR_SHIFT + 1L;
    private static long TF3_PCV_SHIFT = TF3_AD_SHIFT;
    private static long TF3_TC_ID_SHIFT = TF3_AD_SHIFT;
    private static int flagBits = 0;
    private static int pcvBits = 0;

    /**
     * On the TMOAS2 layout the payload starts at bit 13; a context-ID frame holds a 32-bit ID from
     * bit 13 and its VPID from bit 45.
     */
    private static final int TF3_TMOAS2_BASE = 13;
    private static int TF3_CID_SHIFT = TF3_TMOAS2_BASE;
    private static int TF3_CIDVPID_SHIFT = TF3_TMOAS2_BASE + TF3_CID_WIDTH;

    // TF3 Message Fields
    public static final int TTYPE_NT = 0;
    public static final int TTYPE_TPC = 1;
    public static final int TTYPE_TLA = 2;
    public static final int TTYPE_TSA = 3;
    public static final int TTYPE_TD = 4;
    public static final int TTYPE_TMOAS = 5;
    public static final int TTYPE_TU1 = 6;
    public static final int TTYPE_TU2 = 7;

    public boolean isTpcConsumed = false;
    public boolean isCidConsumed = false;
    public boolean isTmoConsumed = false;
    public boolean isPcvFrame = false;
    public boolean isPcvConsumed = false;
    public boolean isTmoas = false;
    public boolean isTPC = false;
    public boolean isUTM = false;

    /**
     * Filled only for context-ID frames: the 32-bit context value and the VPID masked by
     * contextIdBitMask.
     */
    public long cidValue;
    public int cidVpid;

    /**
     * Only a TD frame with TEnd set can be 8 or 4: 8 needs TF8 support and TMode 0, otherwise
     * revision 6 or later keeps it as 3. When configure found no TEnd bit, tEnd counts as 0 and
     * the result is 3. Example: tType 4, tEnd 1, tMode 1, tcbRev 5 gives 4.
     */
    public static int getTF3or4or8(BigInteger traceWordData) {
        int val = traceWordData.intValue();
        int tType = (val >> TF3_TTYPE_SHIFT) & 7;
        int tEnd = (hasTEnd) ? (val >> TF3_TEND_SHIFT) & 1 : 0;
        int tMode = (val >> TF3_TMODE_SHIFT) & 1;
        if ((tEnd == 1) && (tType == TTYPE_TD)) {
            if (MipsDequeEngine.deviceConfiguration.supportsTf8
                    && (tMode == 0)) {
                return 8;
            } else if (MipsDequeEngine.deviceConfiguration.tcbRev >= 6) {
                return 3;
            } else {
                return 4;
            }
        } else {
            return 3;
        }
    }

    /**
     * A negative word leaves the frame with only frameNumMajor set. Header fields are read from
     * the low 32 bits of the word.
     */
    public TF3(DeviceConfiguration dqTargetInfo, long frameNumMajor, BigInteger traceWordData) {
        this.frameNumMajor = frameNumMajor;

        if (traceWordData.compareTo(BigInteger.ZERO) < 0) {
            return;
        }

        msgBitCount = TF3_BITCNT_BASE;

        BigInteger val = traceWordData;
        boolean hasCosId = false;
        int lowerBits = traceWordData.intValue();

        tType = (lowerBits >> TF3_TTYPE_SHIFT) & 7;
        tEnd = (lowerBits >> TF3_TEND_SHIFT) & 1;
        tMode = (lowerBits >> TF3_TMODE_SHIFT) & 1;
        isTmoas = (tType == TTYPE_TMOAS);
        long tmoData;
        // From revision 6 on, TMOAS frames use the TMOAS2 layout, where the TMOAS is built from
        // the word itself rather than from the AD value.
        boolean isNewTmo = (dqTargetInfo.tcbRev >= 6);

        long contextShift;
        int adShift;

        if (isNewTmo && isTmoas) {
            // TMOAS2
            msgBitCount = TF3_TMOAS2_BASE + flagBits + pcvBits + dqTargetInfo.contextIdBitCount;
            contextShift = msgBitCount - dqTargetInfo.contextIdBitCount;

            // TMode 0 carries TMOAS data whose width comes from the new TMOAS, which also becomes
            // the shared one; TMode 1 makes this a context-ID frame with a 32-bit ID plus the VPID
            // bits.
            if (tMode == 0) {
                contextShift = msgBitCount - dqTargetInfo.contextIdBitCount;
                tmoData = traceWordData.shiftRight(TF3_ADW_SHIFT).longValue();
                currentTmoas = TmoasFactory.create(dqTargetInfo, tmoData);
                adWidth = currentTmoas.getWidth();
                adShift = TF3_TMOAS2_BASE;
            } else {
                isCid = true;
                isTmoas = false;
                adWidth = TF3_CID_WIDTH + dqTargetInfo.contextIdBitCount;
                adShift = TF3_TMOAS2_BASE;
            }

            msgBitCount += adWidth;
        } else {
            // Other frames get the address width from computeAdWidth, which reads the ADW field
            // only for dynamic widths. Example: with a base of 11 and a 32-bit AD, msgBitCount is
            // 43 and AD starts at bit 11.
            msgBitCount = TF3_BITCNT_BASE;
            computeAdWidth(lowerBits, TF3_ADW_SHIFT);
            contextShift = TF3_TC_ID_SHIFT;
            msgBitCount = TF3_BITCNT_BASE + adWidth;
            adShift = TF3_AD_SHIFT;
        }

        if (dqTargetInfo.hasLsmBit) {
            hasCosId = lookForCacheHitAndCosId(traceWordData);
        }

        // Keeps only the low msgBitCount bits, so bits above the frame stay out of frameValue; 43
        // bits gives a mask of 2^43 - 1.
        BigInteger mask = BigInteger.ONE.shiftLeft(msgBitCount).subtract(BigInteger.ONE);
        frameValue = val.and(mask);

        setInsComp(lowerBits, TF3_INS_COMP_SHIFT);

        if (dqTargetInfo.hasCmBit) {
            isCoherentCacheMiss = isCoherentCacheMiss(lowerBits, TF3_CM_SHIFT);
        }
        extractAd(frameValue, adShift);
        if (dqTargetInfo.traceHasFlags) {
            // The flag bits follow the address field, so their positions are offset by adWidth.
            isFuncCallRet = (frameValue.shiftRight((int) (TF3_FCR_SHIFT + adWidth)).intValue() & 1) == 1;
            isInstructionMiss = (frameValue.shiftRight((int) (TF3_IM_SHIFT + adWidth)).intValue() & 1) == 1;
        }

        // The context ID starts after the address field, at contextShift + adWidth.
        extractContextId((int) (contextShift + adWidth));

        if (dqTargetInfo.traceContainsPerformanceCounterData) {
            isPcvFrame = (frameValue.shiftRight((int) (TF3_PCV_SHIFT + adWidth)).intValue() & 1) > 0;
        }
        if (hasCosId) {
            // The COS ID is the top two bits of the message.
            cosId = (traceWordData.shiftRight(msgBitCount - 2).intValue() & 3);
        }

        // Before revision 6, a TMOAS frame builds its TMOAS from the extracted AD value; for other
        // frames currentTmoas keeps its earlier value.
        if (!isNewTmo && isTmoas) {
            currentTmoas = TmoasFactory.create(dqTargetInfo, ad);
        }

        // Every frame takes the latest shared TMOAS, and the TMOAS accessors below read it.
        tmoas = currentTmoas;
        isTPC = (tType == TTYPE_TPC);
        isUTM = (tType == TTYPE_TU1 || tType == TTYPE_TU2);

        // cidVpid is read only when the device has context-ID bits; otherwise it stays 0.
        if (isCid) {
            long tmp = frameValue.shiftRight(TF3_CID_SHIFT).longValue() & 0xFFFFFFFFL;
            cidValue = tmp;

            if (dqTargetInfo.contextIdBitCount > 0) {
                cidVpid = frameValue.shiftRight(TF3_CIDVPID_SHIFT).intValue() & dqTargetInfo.contextIdBitMask;
            }
        }
    }

    /**
     * The most recent TMOAS created by any TF3 constructor, shared by all frames.
     */
    private static ITmoas currentTmoas = null;
    /**
     * Set by configure; false only when the AD width is dynamic and adwBit is set, and then the
     * word has no TEnd bit.
     */
    private static boolean hasTEnd;

    public boolean isTMOAS_SYNC() {
        return tmoas.isSync();
    }

    public long getADValue() {
        return ad;
    }

    /**
     * True when bits 8 to 10 of AD equal 1; for example 0x100 gives true and 0x300 gives false.
     */
    public boolean isEXL1_ERL0() {
        return (((ad >> 8) & 0x07) == 1);
    }

    /**
     * If this is a TMOAS frame, return the current pended Queue Depth, else
     * return -1.
     *
     * @return int pending queue depth
     */
    public int getTmoPendingQueueDepth() {
        if (isTmoas) {
            return (int) tmoas.getPendL();
        } else {
            return -1;
        }
    }

    /**
     * Reads the shared TMOAS taken at construction, so a non-TMOAS frame reports the latest
     * TMOAS's POM.
     */
    public boolean isDebugMode() {
        return (tmoas.getPom() == 3);
    }

    /**
     * @return <code>String</code>.
     */
    @Override
    public String getTerseTmOutput() {
        StringBuilder sb = new StringBuilder();

        makeTerseHeader(sb);
        // A TMOAS frame with TMode 1 is a context-ID frame and prints as cid; virtual frames print
        // te=0 and tm=X instead of their own bits.
        if (CmdLineArgs.terseIncludes.contains("m")) {
            sb.append(" tt=");
            if ((tType == TTYPE_TMOAS) && (tMode == 1)) {
                sb.append("cid");
            } else {
                sb.append(decodeTType(tType));
            }
            sb.append(" te=");
            sb.append((virtual ? "0" : String.valueOf(tEnd)));
            sb.append(" tm=");
            sb.append((virtual ? "X" : String.valueOf(tMode)));
            if (MipsDequeEngine.deviceConfiguration.useCmBitForLSMCacheMiss) {
                if ((isLoad || isStore)
                        && MipsDequeEngine.deviceConfiguration.hasCmBit
                        && MipsDequeEngine.deviceConfiguration.traceLoadStoreMisses) {
                    sb.append(" cm=");
                    sb.append((isCoherentCacheMiss ? "1" : "0"));
                } else {
                    sb.append("     ");
                    // Pad so that alignment of following "va" in
                    // addDataOutput() is the same for all lines
                }
            }
            addDataOutput(sb, "va");
            sb.append("     ");
        }
        makeTerseTrailer(sb);
        return sb.toString();
    }

    @Override
    public void makeTerseTrailerDetail(StringBuilder sb) {
        if (CmdLineArgs.terseIncludes.contains("d")) {
            DeviceConfiguration targetConfig = MipsDequeEngine.deviceConfiguration;
            if (isTPC) {
                // AD is shifted left one bit and masked to the address width; AD 0x40 prints
                // del=0x80.
                if (tMode == 0) { // Delta target format
                    long deltaPc = ad << 1;
                    deltaPc &= targetConfig.virtualAddressMask;
                    sb.append(" del=");
                    sb.append(String.format(targetConfig.virtualAddressFormat, deltaPc));
                } else { // Absolute target format
                    sb.append(" abs=");
                    sb.append(String.format(targetConfig.virtualAddressFormat, ad));
                }
            } else if (isTmoas || isCid) {
                // Context-ID frames have isTmoas cleared, so they print cid[vpid]=value in place
                // of the TMOAS text.
                if (!isCid) {
                    tmoas.toString(sb);
                } else {
                    sb.append(String.format(" cid[%1$01d]=0x%2$08X", cidVpid, cidValue));
                }
            }
        }
    }

    /**
     * @return <code>String</code>.
     */
    @Override
    public String getTmOutput() {
        if (CmdLineArgs.isTerse) {
            return getTerseTmOutput();
        }
        String tfNumber = " TF3";
        final String tfInsComp = decodeInsComp(insComp);
        String tfTType = decodeTType(tType);
        if (isCid) {
            tfTType = "cid";
        }
        String tmline = frameNumtoString(true) + ":  "
                + getFrameDataString()
                + tfNumber
                + " InsComp=" + tfInsComp
                + ", TType=" + tfTType
                + ", TEnd=" + String.valueOf(tEnd)
                + ", TMode=" + String.valueOf(tMode)
                + ", VA=" + String.format("0x%1$08X", ad) + ": "
                + MipsDequeEngine.deviceConfiguration.contextIdDisplayString
                + "=" + contextId
                + cacheInfoAsTmString(this);

        if (isTPC) {
            String appendMsg = "";
            if (tMode == 0) {
                // Delta target format
                long deltaPc = ad << 1;
                deltaPc &= MipsDequeEngine.deviceConfiguration.virtualAddressMask;
                appendMsg = "   Delta PC: " + String.format("0x%1$08X", deltaPc);
            } else {
                // Absolute target format
                appendMsg = "   ABS PC: " + String.format(MipsDequeEngine.deviceConfiguration.virtualAddressFormat, ad);
            }
            tmline += appendMsg;
        }
        if (isPcvFrame) {
            tmline += " PCV";
        }
        return formatForTest(tmline);
    }

    public static String decodeTType(int val) {
        // With tmValues the raw code prints in hex, so 5 gives 0x5; otherwise each code maps to a
        // three-character mnemonic, space-padded where shorter.
        if (CmdLineArgs.tmValues) {
            return "0x" + Integer.toHexString(val).toUpperCase();
        }
        switch (val) {
            case TTYPE_NT:
                return "nt ";
            case TTYPE_TPC:
                return "tpc";
            case TTYPE_TLA:
                return "tla";
            case TTYPE_TSA:
                return "tsa";
            case TTYPE_TD:
                return "td ";
            case TTYPE_TMOAS:
                return "tmo";
            case TTYPE_TU1:
                return "tu1";
            case TTYPE_TU2:
                return "tu2";
            default:
                return "?";
        }
    }

    public static void dumpConstants(String t) {
        System.err.println("TF3 Constants: " + t);
        System.err.println("  TF3_BITCNT_BASIC    " + TF3_BITCNT_BASE);
        System.err.println("  TF3_INS_COMP_SHIFT  " + TF3_INS_COMP_SHIFT);
        System.err.println("  TF3_CM_SHIFT        " + TF3_CM_SHIFT);
        System.err.println("  TF3_TTYPE_SHIFT     " + TF3_TTYPE_SHIFT);
        System.err.println("  TF3_TEND_SHIFT      " + TF3_TEND_SHIFT);
        System.err.println("  TF3_TMODE_SHIFT     " + TF3_TMODE_SHIFT);
        System.err.println("  TF3_ADW_SHIFT       " + TF3_ADW_SHIFT);
        System.err.println("  TF3_AD_SHIFT        " + TF3_AD_SHIFT);
        System.err.println("  TF3_FCR_SHIFT       " + TF3_FCR_SHIFT);
        System.err.println("  TF3_IM_SHIFT        " + TF3_IM_SHIFT);
        System.err.println("  TF3_PCV_SHIFT       " + TF3_PCV_SHIFT);
        System.err.println("  TF3_TC_ID_SHIFT     " + TF3_TC_ID_SHIFT);
        System.err.println("\n");
    }

    /**
     * Places each field just above the previous one and must run before frames are decoded,
     * because every TF3 shares the results; it also sets the inherited isDynamicAdWidth. Example
     * with enhancedInscompDelta 0, a fixed width, no flags and no counters: InsComp 3, CM 5, TType
     * 6, TEnd 9, TMode 10, ADW and AD 11. The base count is then 11 plus the context-ID bits and
     * the coherency bit count.
     */
    public static void configure(DeviceConfiguration dqTargetInfo) {
        TF3_INS_COMP_SHIFT = 3;
        TF3_CM_SHIFT = TF3_INS_COMP_SHIFT + 3 + dqTargetInfo.enhancedInscompDelta - 1;
        TF3_TTYPE_SHIFT = TF3_INS_COMP_SHIFT + 3 + dqTargetInfo.enhancedInscompDelta;
        TF3_TEND_SHIFT = TF3_TTYPE_SHIFT + 3;
        isDynamicAdWidth = (dqTargetInfo.adwBits != 0
                || dqTargetInfo.adwUnits != 0);
        // Without TEnd, TMode moves down into its bit and every later field shifts down by one.
        hasTEnd = !isDynamicAdWidth || !dqTargetInfo.adwBit;
        TF3_TMODE_SHIFT = TF3_TEND_SHIFT + (hasTEnd ? 1 : 0);
        TF3_ADW_SHIFT = TF3_TMODE_SHIFT + 1;
        TF3_AD_SHIFT = TF3_ADW_SHIFT + (isDynamicAdWidth ? dqTargetInfo.adwBits : 0);
        TF3_FCR_SHIFT = TF3_AD_SHIFT;
        TF3_IM_SHIFT = TF3_FCR_SHIFT + (dqTargetInfo.traceHasFlags ? 1 : 0);
        TF3_PCV_SHIFT = TF3_IM_SHIFT + (dqTargetInfo.traceHasFlags ? 1 : 0);
        TF3_TC_ID_SHIFT = TF3_PCV_SHIFT + (dqTargetInfo.isPerfCounterTracingEnabled ? 1 : 0);

        flagBits = dqTargetInfo.traceHasFlags ? 2 : 0;
        pcvBits = (dqTargetInfo.isPerfCounterTracingEnabled) ? 1 : 0;

        TF3_BITCNT_BASE = (int) TF3_TC_ID_SHIFT;
        TF3_BITCNT_BASE += dqTargetInfo.contextIdBitCount;
        TF3_BITCNT_BASE += addCoherencyManagerLSUBit(dqTargetInfo);

        if (CmdLineArgs.debugLevel > 3) {
            dumpConstants("");
        }
    }
}
