/*
 * Holds the type, end, mode and address fields that the TF3 subclass decodes, and the two steps
 * that turn raw bits into an address. computeAdWidth has to run before extractAd, because
 * extractAd masks with the width it sets; both read the global device configuration. maxAdWidth
 * grows across all frames and sets the column that addDataOutput pads to.
 */
package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

import java.math.BigInteger;

public class TF34Message extends TFMessage {

    public int tType;
    public int tEnd = 0;
    public int tMode = 0;
    public long ad = 0;
    public int adWidth = 0;
    public int dataOrder = 0;
    public boolean isTdConsumed = false;
    public boolean isTlaConsumed = false;
    public boolean isTsaConsumed = false;
    /**
     * Set by TF3.configure; chooses whether computeAdWidth reads an ADW field from the word.
     */
    protected static boolean isDynamicAdWidth = false;

    public boolean isTla() {
        return (tType == TF3.TTYPE_TLA);
    }

    public boolean isTsa() {
        return (tType == TF3.TTYPE_TSA);
    }

    public boolean isTd() {
        return (tType == TF3.TTYPE_TD);
    }
    /**
     * Largest adWidth any frame has had so far; it only grows.
     */
    public static int maxAdWidth = 0;
    public TF34Message associated64BitFirstTd = null;

    /**
     * Dynamic width is the 3-bit ADW field plus one, times the unit chosen by adwUnits: field 2
     * with halfword units gives 3 × 16 = 48 bits. adwBits 0 uses a fixed adwUnits × 16 and ignores
     * the field, and unmatched combinations leave adWidth as it was. A fixed width is 16 for
     * sign-extended short addresses on revision 3 or later, else 32 or 16 by adwBit.
     */
    protected void computeAdWidth(int data, int adShift) {
        DeviceConfiguration dqTargetInfo = MipsDequeEngine.deviceConfiguration;
        if (isDynamicAdWidth) {
            int adw = ((data >> adShift) & 7) + 1;
            switch (dqTargetInfo.adwBits) {
                case 0: // Fixed width given by adwUnits
                    adWidth = dqTargetInfo.adwUnits * 16;
                    break;
                case 1:
                    switch (dqTargetInfo.adwUnits) {
                        case 0: // Use byte width
                            adWidth = adw * 8;
                            break;
                        case 1: // Use halfword width
                            adWidth = adw * 16;
                            break;
                        case 2: // Use word width
                            adWidth = adw * 32;
                            break;
                    }
                    break;
                case 2:
                    switch (dqTargetInfo.adwUnits) {
                        case 0: // Use byte width
                            adWidth = adw * 8;
                            break;
                        case 1: // Use halfword width
                            adWidth = adw * 16;
                            break;
                    }
                    break;
                case 3: // Use byte width
                    adWidth = adw * 8;
                    break;
            }
        } else {
            if (tMode == 0
                    && tEnd == 1
                    && dqTargetInfo.canHaveSignExtended16BitAd
                    && dqTargetInfo.tcbRev >= 3) {
                adWidth = 16;
            } else {
                adWidth = dqTargetInfo.adwBit ? 32 : 16;
            }
        }
        maxAdWidth = Math.max(adWidth, maxAdWidth);
    }

    // Address segment encoding.
    public final int USER = 0;
    public final int SUPERVISOR = 1;
    public final int XPHYSICAL = 2;
    public final int KERNEL = 3;

    protected void extractAd(BigInteger val, int baseAdShift) {
        // Extract AD field from traceWord message.
        DeviceConfiguration dqTargetInfo = MipsDequeEngine.deviceConfiguration;
        // Widths of 64 or more use BigInteger, because 1L << 64 wraps to 1 in long arithmetic and
        // the mask would be 0.
        if (adWidth >= 64) {
            ad = val.shiftRight(baseAdShift).and(BigInteger.ONE.shiftLeft(adWidth).subtract(BigInteger.ONE)).longValue();
        } else {
            ad = ((val.shiftRight(baseAdShift).longValue()) & ((1L << adWidth) - 1));
        }

        // Sign extend short addresses
        if (tMode == 0 && tEnd == 1) {
            // A 16-bit AD of 0x8000 or more, or an 8-bit AD of 0x80 or more, is ORed with the
            // device's sign mask; the return skips the 56-bit rebuild.
            if (dqTargetInfo.canHaveSignExtended16BitAd
                    && ((adWidth == 16) && (ad >= 32768))) {
                ad = dqTargetInfo.signed16BitAdMask | ad;
                return;
            } else if (dqTargetInfo.canHaveSignExtended8BitAd
                    && ((adWidth == 8) && (ad >= 128))) {
                ad = dqTargetInfo.signed8BitAdMask | ad;
                return;
            }
        }
        if (dqTargetInfo.useSamuraiClassAddressReconstruction) {
            // A 56-bit AD holds the segment in bits 55-54, CCA in 53-51 and an error bit at 50,
            // with a 48-bit address below. The segment goes into the top two bits of a 64-bit
            // address, so segment 1 with address 0x1000 gives 0x4000000000001000.
            if (adWidth == 56) {
                long seg = (ad >> 54) & 3;
                long cca = (ad >> 51) & 7;
                long err = (ad >> 50) & 1;
                long xva = 0, xerr = 0, va = ad & 0x0000FFFFFFFFFFFFL;
                switch ((int) seg) {
                    case 0: // User (Segment 00)
                        xva |= va;
                        break;
                    case 1: // Supervisor (Segment 01)
                        xva = 0x4000000000000000L | va;
                        break;
                    case 2: // XPhysical (Segment 10)
                        xva = (0x8000000000000000L | (cca << 59) | va);
                        break;
                    case 3: // Kernel (Segment 11)
                        long bit47 = ((ad >> 47) & 1);
                        // When bit 47 and the error bit are both 1, the upper 16 bits become ones,
                        // giving 0xFFFF... kernel addresses.
                        if (bit47 == 1 && err == bit47) { // err == ad[47] and sign extended
                            xerr = 0xFFFF000000000000L;
                        }
                        xva = (0xC000000000000000L | xerr | va);
                        break;
                }
                ad = xva;
            }
        }
    }

    /**
     * The base has no text of its own; TF3 overrides both outputs.
     */
    @Override
    public String getTmOutput() {
        return null;
    }

    @Override
    public String getTerseTmOutput() {
        return null;
    }

    public void addDataOutput(StringBuilder sb, String label) {
        sb.append(" ");
        sb.append(label);
        sb.append("[");
        sb.append(String.format("%1$02d", adWidth));
        sb.append("]=");
        if (!virtual) {
            // Example: a 32-bit AD prints as 0x plus 8 digits, and with a widest AD of 48 bits it
            // is right-aligned in 2 + 2 × 8 = 18 columns so the lines align.
            int nibbles = (adWidth + 3) / 4;
            int maxWidth = 2 + (((maxAdWidth + 31) / 32) * 8);
            String fmt = "0x%1$0" + nibbles + "X";
            String fmt2 = "%1$" + maxWidth + "s";
            String tmp = String.format(fmt, ad);
            if (tmp.length() > maxWidth) {
            }
            sb.append(String.format(fmt2, tmp));
        } else {
            sb.append("------------------");
        }
    }
}
