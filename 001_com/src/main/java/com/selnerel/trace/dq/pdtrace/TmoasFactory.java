/*
 * Picks the TMOAS layout for a device. A device with no core type or a TCB revision below 6 gets
 * Tmoas; revision 6 and above get Tmoas2.
 */
package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.DeviceConfiguration;

/**
 * TMOAS/TMOAS2 object factory
 */
public class TmoasFactory {
    public static ITmoas create(final DeviceConfiguration deviceConfig, final long ad) {
        if (deviceConfig.mipsCore == null) {
            return new Tmoas(ad);
        }

        if (deviceConfig.tcbRev >= 6) {
            return new Tmoas2(ad);
        } else {
            return new Tmoas(ad);
        }
    }
}
