package com.selnerel.trace.dq.instinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnerel.trace.dq.core.DeviceConfiguration;

import org.junit.Test;

/**
 * MIPS32/MIPS64 decoding through InstructionInfoFactory as the decoder calls it (cpu mode 0 for
 * MIPS32, 3 for MIPS64). Encodings: Debian binutils-mips-linux-gnu, {@code mips-linux-gnu-as
 * -mips32r6} / {@code -mips64r6 -mabi=64} linked at 0x80001000, and {@code -mips32r5 -mmsa} for MSA.
 */
public class InstructionInfoMipsTest {

    private static IInstructionInfo decode(long release, int cpuMode, long word, long addr) {
        DeviceConfiguration config = new DeviceConfiguration(false);
        config.config_AR = release;
        return InstructionInfoFactory.makeInstructionInfo(config, word, addr, cpuMode);
    }

    private static void assertBranch(IInstructionInfo info, boolean delaySlot, long target) {
        assertTrue(info.isBranchInstruction());
        assertEquals(delaySlot, info.hasBranchDelaySlot());
        assertTrue(info.isTargetAddressKnowable());
        assertEquals(target, info.getBranchTargetAddress());
    }

    /** Offsets of 0x2000 words or more: the shifted offset has bit 15 set but is positive. */
    @Test
    public void release6BranchTargets() {
        assertBranch(decode(2, 0, 0x10432005L, 0x80001010L), true, 0x80009028L);  // beq v0,v1,80009028
        assertBranch(decode(2, 0, 0x20432003L, 0x80001018L), false, 0x80009028L); // beqc v0,v1,80009028
    }

    /** BLEZ and BGTZ (rt 0) keep their R6 delay slot; the compact branches share their majors. */
    @Test
    public void release6BlezBgtz() {
        assertBranch(decode(2, 0, 0x1840000bL, 0x80001000L), true, 0x80001030L);  // blez v0,80001030
        assertBranch(decode(2, 0, 0x1c600009L, 0x80001008L), true, 0x80001030L);  // bgtz v1,80001030
    }

    @Test
    public void mips64Release6Cop1() {
        assertFalse(decode(2, 3, 0x46020800L, 0x8000102cL).isBranchInstruction()); // add.s $f0,$f1,$f2
        assertBranch(decode(2, 3, 0x45220002L, 0x80001024L), true, 0x80001030L);  // bc1eqz $f2,80001030
    }

    /** Element sizes of MSA instructions of each minor-opcode group (R2, cpu mode 0). */
    @Test
    public void msaDataSizes() {
        assertEquals(2, decode(1, 0, 0x7a231046L, 0).getDataCycleSize());  // mini_s.h $w1,$w2,3
        assertEquals(8, decode(1, 0, 0x7be31055L, 0).getDataCycleSize());  // hsub_u.d $w1,$w2,$w3
        assertEquals(1, decode(1, 0, 0x78731049L, 0).getDataCycleSize());  // slli.b $w1,$w2,0x3
        assertEquals(8, decode(1, 0, 0x7b831049L, 0).getDataCycleSize());  // binsri.d $w1,$w2,0x3
        assertEquals(4, decode(1, 0, 0x7bc3105aL, 0).getDataCycleSize());  // fsule.w $w1,$w2,$w3
        assertEquals(2, decode(1, 0, 0x7983105cL, 0).getDataCycleSize());  // msub_q.h $w1,$w2,$w3
        assertEquals(2, decode(1, 0, 0x7b83105cL, 0).getDataCycleSize());  // msubr_q.h $w1,$w2,$w3
        assertEquals(8, decode(1, 0, 0x78391059L, 0).getDataCycleSize());  // sldi.d $w1,$w2[1]
        assertEquals(4, decode(1, 0, 0x7b06105eL, 0).getDataCycleSize());  // pcnt.w $w1,$w2
        assertEquals(8, decode(1, 0, 0x7b23105eL, 0).getDataCycleSize());  // ftrunc_s.d $w1,$w2
    }
}
