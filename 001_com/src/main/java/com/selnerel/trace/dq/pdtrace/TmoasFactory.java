package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.MipsDequeEngine;

/**
 * TMOAS/TMOAS2 object factory
 */
public class TmoasFactory {
    /**
     * With no core type, the TMOAS layout is used. TCB revision 6 and above use TMOAS2.
     */
    public static ITmoas create(final long ad) {
        if (MipsDequeEngine.deviceConfiguration.mipsCore == null) {
            return new Tmoas(ad);
        }

        if (MipsDequeEngine.deviceConfiguration.tcbRev >= 6) {
            return new Tmoas2(ad);
        } else {
            return new Tmoas(ad);
        }
    }
}
