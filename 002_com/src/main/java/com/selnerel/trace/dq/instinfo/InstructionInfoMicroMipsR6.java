/*
 * Computes branch information for microMIPS Release 6 compact branches, which have no delay slot.
 * computeInfo reads the major opcode from bits 15..10 and asks getCompactBranchOffset for the
 * width of that opcode's offset field. If the opcode is not a compact branch, it stops there.
 * Otherwise it fills the branch fields inherited from InstructionInfoMicroMips and derives the
 * target from the offset field.
 */
package com.selnerel.trace.dq.instinfo;

import com.selnerel.trace.dq.core.DeviceConfiguration;

public class InstructionInfoMicroMipsR6 extends InstructionInfoMicroMips {
    
    /**
     * Major-opcode values that getCompactBranchOffset compares against bits 15..10 of the
     * instruction.
     */
    private static final long POP66 = 54L;
    private static final long POP76 = 62L;
    private static final long BC = 50L;
    private static final long BC16 = 51L;
    private static final long BALC = 58L;
    private static final long POP35 = 29L;
    private static final long POP37 = 31L;
    private static final long POP40 = 32L;
    private static final long POP50 = 40L;
    private static final long POP60 = 48L;
    private static final long POP65 = 53L;
    private static final long POP70 = 56L;
    private static final long POP75 = 61L;
    
    public InstructionInfoMicroMipsR6(DeviceConfiguration deviceConfig, long instruction, long addr, boolean compute) {
        super(deviceConfig, instruction, addr, compute);
    }
    
    @Override
    public void computeInfo() {
        hasBranchDelaySlot = false;
        // The first halfword sits in bits 15..0 and the second in bits 31..16, so op0_15 is the
        // second halfword, while op0_6 and op0_9 read fields of a 16-bit form.
        long major   = (instruction >> 10) & 0x3f;
        long op0_15  = (instruction >> 16) & 0xffff;
        long op0_6   = instruction & 0x7f;
        long op0_9   = instruction & 0x3ff;
        
        int length = MM_OPCODE_INSTR_LENGTH[(int)major];
        int branchCode = getCompactBranchOffset(major);
        // Any other opcode returns here with only hasBranchDelaySlot cleared, so the length,
        // branch and data fields keep whatever values they already had.
        if (branchCode == -1)
            return;
        
        dataCycleSize          = 4;
        isBranchInstruction    = true;
        isTargetAddressKnowable= true;
        hasBranchDelaySlot     = false;
        this.length            = length;
        
        // The case value is the offset field width in bits; the shift left by one adds a bit, and
        // that wider value is the width passed to sex. Example: for 26, the low 10 bits of the
        // first halfword go above the 16-bit second halfword, giving a 26-bit field that becomes
        // 27 bits.
        switch (branchCode) {
        case 16:
            branchTargetAddress = addr + 4 + sex(17, op0_15 << 1);
            break;
        case 26:
            branchTargetAddress = addr + 4 + sex(27, (((instruction & 0x3ff) << 16) | op0_15) << 1);
            break;
        case 21:
            branchTargetAddress = addr + 4 + sex(22, (((instruction & 0x1f) << 16) | op0_15) << 1);
            break;
        case 10:
            // The 16-bit forms count from addr + 2 rather than addr + 4.
            branchTargetAddress = addr + 2 + sex(11, op0_9 << 1);
            break;
        case 7:
            branchTargetAddress = addr + 2 + sex(8, op0_6 << 1);
            break;
        }
            
    }
    
    /**
     * Returns the offset field width for a compact-branch major opcode, or -1 when the opcode is
     * not one.
     */
    private static int getCompactBranchOffset(long instr) {
        if (instr == BALC || instr == BC)
            return 26;
        else if (    instr == POP35 ||
                     instr == POP37 ||
                     instr == POP40 ||
                     instr == POP50 ||
                     instr == POP60 ||
                     instr == POP70 ||
                     instr == POP65 ||
                     instr == POP75 ||
                     instr == 37 ||
                     instr == 45
               )
            return 16;
        else if (instr == BC16)
            return 10;
        else if (instr == POP66 ||
                 instr == POP76)
            return 21;
        else if (instr == 35 ||
                 instr == 43)
            return 7;
        return -1;
    }

}
