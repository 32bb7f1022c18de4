/*
 * Holds a PC address and a mode number for one stack entry. toString prints the address in the
 * device's virtual-address format and then the mode in decimal.
 */
package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.MipsDequeEngine;

public class StackInstruction {
    public int         mode        = 0;
    public long        pcAddr      = 0;
    
    public StackInstruction(int mode, long pcAddr) {
        this.mode   = mode;
        this.pcAddr = pcAddr;
    }
    
    @Override
    public String toString() {
        return String.format(MipsDequeEngine.deviceConfiguration.virtualAddressFormat + " %2$d", pcAddr, mode);
    }
}
