package com.selnerel.trace.dq.instinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnerel.trace.dq.core.DeviceConfiguration;

import org.junit.Test;

/**
 * microMIPS decoding through InstructionInfoFactory as the decoder calls it (cpu mode 2). A word
 * holds the first halfword in bits 15..0 and the second halfword in bits 31..16.
 * <p>
 * R2 encodings: Debian binutils-mips-linux-gnu, {@code mips-linux-gnu-as -mmicromips -mips32r2}
 * (linked at 0x80001000). R6 encodings (binutils has no
 * microMIPS R6): {@code llvm-mc -triple=mips -mattr=+micromips -mcpu=mips32r6 -show-encoding}.
 */
public class InstructionInfoMicroMipsTest {

    private static IInstructionInfo decode(long release, long word, long addr) {
        DeviceConfiguration config = new DeviceConfiguration(false);
        config.config_AR = release;
        return InstructionInfoFactory.makeInstructionInfo(config, word, addr, 2);
    }

    private static IInstructionInfo r2(long word, long addr) {
        return decode(1, word, addr);
    }

    private static IInstructionInfo r6(long word, long addr) {
        return decode(2, word, addr);
    }

    private static void assertNotBranch(IInstructionInfo info, int length, int dataSize) {
        assertFalse(info.isBranchInstruction());
        assertEquals(length, info.getInstructionLength());
        assertEquals(dataSize, info.getDataCycleSize());
    }

    private static void assertBranch(IInstructionInfo info, int length, boolean delaySlot, long target) {
        assertTrue(info.isBranchInstruction());
        assertEquals(length, info.getInstructionLength());
        assertEquals(delaySlot, info.hasBranchDelaySlot());
        assertEquals(target != -1, info.isTargetAddressKnowable());
        if (target != -1)
            assertEquals(target, info.getBranchTargetAddress());
    }

    @Test
    public void release2() {
        assertNotBranch(r2(0x30430546L, 0x80001000L), 2, 0);            // addu16 v0,v1,a0
        assertNotBranch(r2(0x00643043L, 0x80001002L), 4, 0);            // addiu v0,v1,100
        assertBranch(r2(0x000640e2L, 0x80001006L), 4, false, 0x80001016L); // beqzc v0,80001016
        assertBranch(r2(0x00049462L, 0x8000100aL), 4, true, 0x80001016L);  // beq v0,v1,80001016
        assertBranch(r2(0x0800d400L, 0x8000101aL), 4, true, 0x80001000L);  // j 80001000
        assertBranch(r2(0x0c004582L, 0x80001016L), 2, true, -1);        // jr16 v0
        assertNotBranch(r2(0x18436931L, 0x80001010L), 2, 4);            // lw16 v0,4(v1)
        assertNotBranch(r2(0x03e81843L, 0x80001012L), 4, 1);            // sb v0,1000(v1)
    }

    @Test
    public void release6() {
        assertNotBranch(r6(0x000005c4L, 0x1000L), 2, 0);                // addu16 $2,$3,$4
        assertNotBranch(r6(0x11500083L, 0x1000L), 4, 0);                // addu $2,$3,$4
        assertBranch(r6(0x0000cc03L, 0x1000L), 2, false, 0x1008L);      // bc16 .+8
        assertBranch(r6(0x0f3c03e3L, 0x1000L), 4, false, -1);           // jalrc $3
        assertNotBranch(r6(0x03e8fc43L, 0x1000L), 4, 4);                // lw $2,1000($3)
        assertNotBranch(r6(0x03e81843L, 0x1000L), 4, 1);                // sb $2,1000($3)
    }
}
