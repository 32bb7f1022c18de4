package com.selnerel.trace.dq.instinfo;

import com.selnerel.trace.dq.core.DeviceConfiguration;

/**
 * Common base of the microMIPS decoders. The instruction word holds the first halfword in bits
 * 15..0 and, for a 32-bit instruction, the second halfword in bits 31..16, so the major opcode is
 * always bits 15..10.
 * <p>
 * The R2 and R6 subclasses decode branches in computeInfo. After it has run, this class sets what
 * they leave: the data size of loads and stores and, for R6 (no delay slots), the register jumps
 * and exception returns.
 */
public class InstructionInfoMicroMips extends InstructionInfo {

    /**
     * Instruction length in bytes, indexed by the 6-bit major opcode: major opcodes whose low
     * three bits are 1, 2 or 3 are 16-bit instructions, all others 32-bit.
     */
    protected static final int[] MM_OPCODE_INSTR_LENGTH = {
        // x0 x1 x2 x3 x4 x5 x6 x7
           4, 2, 2, 2, 4, 4, 4, 4,   // 0x00
           4, 2, 2, 2, 4, 4, 4, 4,   // 0x08
           4, 2, 2, 2, 4, 4, 4, 4,   // 0x10
           4, 2, 2, 2, 4, 4, 4, 4,   // 0x18
           4, 2, 2, 2, 4, 4, 4, 4,   // 0x20
           4, 2, 2, 2, 4, 4, 4, 4,   // 0x28
           4, 2, 2, 2, 4, 4, 4, 4,   // 0x30
           4, 2, 2, 2, 4, 4, 4, 4    // 0x38
    };

    /**
     * Data size in bytes of the loads and stores that have a major opcode of their own:
     * LBU16 0x02, LBU32 0x05, SB32 0x06, LB32 0x07, LHU16 0x0A, LHU32 0x0D, SH32 0x0E, LH32 0x0F,
     * LWSP16 0x12, LWGP16 0x19, LW16 0x1A, SB16 0x22, SWC1 0x26, LWC1 0x27, SH16 0x2A, SDC1 0x2E,
     * LDC1 0x2F, SWSP16 0x32, SD 0x36, LD 0x37, SW16 0x3A, SW32 0x3E, LW32 0x3F.
     */
    private static final int[] MM_OPCODE_DSIZE = {
           0, 0, 1, 0, 0, 1, 1, 1,   // 0x00
           0, 0, 2, 0, 0, 2, 2, 2,   // 0x08
           0, 0, 4, 0, 0, 0, 0, 0,   // 0x10
           0, 4, 4, 0, 0, 0, 0, 0,   // 0x18
           0, 0, 1, 0, 0, 0, 4, 4,   // 0x20
           0, 0, 2, 0, 0, 0, 8, 8,   // 0x28
           0, 0, 4, 0, 0, 0, 8, 8,   // 0x30
           0, 0, 4, 0, 0, 0, 4, 4    // 0x38
    };

    /**
     * POOL32B (major 0x08) data sizes, indexed by bits 15..12 of the second halfword: LWC2, LWP,
     * LDC2, -, LDP, LWM32, CACHE, LDM, SWC2, SWP, SDC2, -, SDP, SWM32, -, SDM.
     */
    private static final int[] POOL32B_DSIZE = { 4, 4, 8, 0, 8, 4, 0, 8, 4, 4, 8, 0, 8, 4, 0, 8 };

    /**
     * POOL32C (major 0x18) data sizes, indexed by bits 15..12 of the second halfword: LWL, LWR,
     * PREF, LL, LDL, LDR, (EVA loads), LLD, SWL, SWR, (EVA stores), SC, SDL, SDR, LWU, SCD.
     */
    private static final int[] POOL32C_DSIZE = { 4, 4, 0, 4, 8, 8, 0, 8, 4, 4, 0, 4, 8, 8, 4, 8 };

    /**
     * POOL32C EVA loads (bits 15..12 = 6), indexed by bits 11..9: LBUE, LHUE, LWLE, LWRE, LBE,
     * LHE, LLE, LWE.
     */
    private static final int[] POOL32C_EVA_LOAD_DSIZE = { 1, 2, 4, 4, 1, 2, 4, 4 };

    /**
     * POOL32C EVA stores (bits 15..12 = 0xA), indexed by bits 11..9: SWLE, SWRE, PREFE, CACHEE,
     * SBE, SHE, SCE, SWE.
     */
    private static final int[] POOL32C_EVA_STORE_DSIZE = { 4, 4, 0, 0, 1, 2, 4, 4 };

    private static final int POOL32A = 0x00;
    private static final int POOL32B = 0x08;
    private static final int POOL16C = 0x11;
    private static final int POOL32C = 0x18;

    /**
     * Constructor of the R2 decoder.
     * @param instruction the instruction, first halfword in bits 15..0
     * @param addr address of the instruction
     * @param compute false to leave the instruction undecoded
     */
    public InstructionInfoMicroMips(long instruction, long addr, boolean compute) {
        super(instruction, addr, compute);
        if (compute)
            computeMicroMipsInfo(false);
    }

    /**
     * Constructor of the R6 decoder. A device of architecture release 6 (Config.AR 2) has no
     * delay slots.
     * @param deviceConfig the configuration of the traced device
     * @param instruction the instruction, first halfword in bits 15..0
     * @param addr address of the instruction
     * @param compute false to leave the instruction undecoded
     */
    public InstructionInfoMicroMips(DeviceConfiguration deviceConfig, long instruction, long addr, boolean compute) {
        super(deviceConfig, instruction, addr, compute);
        if (compute)
            computeMicroMipsInfo(deviceConfig != null && deviceConfig.config_AR == 2);
    }

    @Override
    public int getInstructionLength() {
        return getInstructionLength(instruction);
    }

    /**
     * Returns the length in bytes (2 or 4) of the microMIPS instruction whose first halfword is
     * in bits 15..0.
     */
    public static int getInstructionLength(long instruction) {
        return MM_OPCODE_INSTR_LENGTH[(int) ((instruction >> 10) & 0x3f)];
    }

    /**
     * Sets what the subclass's computeInfo left unset: for an instruction it did not find to be a
     * branch, the register jumps of R6 and the data size of loads and stores.
     */
    private void computeMicroMipsInfo(boolean release6) {
        int major = (int) ((instruction >> 10) & 0x3f);

        if (isBranchInstruction)
            return;

        int second = (int) ((instruction >> 16) & 0xffff);

        if (release6 && major == POOL32A) {
            // JALRC, JALRC.HB and the exception returns ERET, ERETNC, DERET: the target comes
            // from a register, and nothing runs in a delay slot.
            if ((second == 0x0F3C) || (second == 0x1F3C) || (second == 0xF37C) || (second == 0xE37C)) {
                isBranchInstruction = true;
                isTargetAddressKnowable = false;
                hasBranchDelaySlot = false;
            }
            return;
        }

        if (dataCycleSize != 0)
            return;

        switch (major) {
            case POOL32B:
                dataCycleSize = POOL32B_DSIZE[second >> 12];
                break;
            case POOL32C:
                int minor = second >> 12;
                if (minor == 0x6)
                    dataCycleSize = POOL32C_EVA_LOAD_DSIZE[(second >> 9) & 0x7];
                else if (minor == 0xA)
                    dataCycleSize = POOL32C_EVA_STORE_DSIZE[(second >> 9) & 0x7];
                else
                    dataCycleSize = POOL32C_DSIZE[minor];
                break;
            case POOL16C:
                // LWM16 and SWM16 (bits 9..6 are 4 and 5); R6 encodes POOL16C differently.
                long minor16 = (instruction >> 6) & 0xf;
                if (!release6 && ((minor16 == 0x4) || (minor16 == 0x5)))
                    dataCycleSize = 4;
                break;
            default:
                dataCycleSize = MM_OPCODE_DSIZE[major];
                break;
        }
    }

}
