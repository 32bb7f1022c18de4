/*
 * Decodes a MIPS16 instruction to find its length, whether it branches and to where, and how wide
 * its data accesses are. The 5-bit opcode in bits 15..11 indexes op16Format; the EXT entry marks a
 * 32-bit extended form whose real opcode and wider immediate come from the second halfword. The
 * format, plus a second table lookup for RI and I8 forms, decides which fields computeInfo sets.
 * getInstructionLength repeats only the length part of that decode, so the two must agree.
 */
package com.selnerel.trace.dq.instinfo;

import com.selnerel.trace.dq.core.DeviceConfiguration;

public class InstructionInfoMips16 extends InstructionInfo {

    public InstructionInfoMips16(DeviceConfiguration deviceConfig, long instruction, long addr, boolean compute) {
        super(deviceConfig, instruction, addr, compute);
    }
    
    /**
     * Tags used both as instruction formats in op16Format and as operand kinds in op16Params and
     * op16I8Params.
     */
    enum OP16_FORMAT {
        OP16_I,
        OP16_RI,
        OP16_RR,
        OP16_RRI,
        OP16_RRR,
        OP16_RRIA,
        OP16_SHIFT,
        OP16_I8,
        OP16_I8S,
        OP16_I8M,
        OP16_I64,
        OP16_RI64,
        OP16_JAL,
        OP16_ASMACRO,
        OP16_EXT,
        OP16_NONE,
        OP16_SP,
        OP16_PC,
        OP16_OFF1,
        OP16_SEX,
        OP16_IMM,
        OP16_IMMX,
        OP16_OFF0,
        OP16_OFF2,
        OP16_R32,
        OP16_32R,
        OP16_SVRS,
        OP16_JR,
        OP16_RX, 
        OP16_RXY,
        OP16_RYX,
        OP16_CNVT,
        OP16_RASP,
        OP16_BRK,
        OP16_RA,
        OP16_RARX
    }
    
    /**
     * Indexed by the 5-bit major opcode. Only entry 30 is EXT and only entry 3 is JAL, and these
     * are the two 4-byte cases.
     */
    static OP16_FORMAT[] op16Format = new OP16_FORMAT[] {
        /* 00 */ OP16_FORMAT.OP16_RI, OP16_FORMAT.OP16_RI,  OP16_FORMAT.OP16_I, OP16_FORMAT.OP16_JAL, 
        /* 04 */ OP16_FORMAT.OP16_RI, OP16_FORMAT.OP16_RI,   OP16_FORMAT.OP16_SHIFT, OP16_FORMAT.OP16_NONE, 
        /* 08 */ OP16_FORMAT.OP16_RRIA,OP16_FORMAT.OP16_RI, OP16_FORMAT.OP16_RI, OP16_FORMAT.OP16_RI, 
        /* 12 */ OP16_FORMAT.OP16_I8, OP16_FORMAT.OP16_RI,    OP16_FORMAT.OP16_RI, OP16_FORMAT.OP16_NONE,
        /* 16 */ OP16_FORMAT.OP16_RRI, OP16_FORMAT.OP16_RRI, OP16_FORMAT.OP16_RRI,  OP16_FORMAT.OP16_RRI,
        /* 20 */ OP16_FORMAT.OP16_RRI, OP16_FORMAT.OP16_RRI, OP16_FORMAT.OP16_RRI,  OP16_FORMAT.OP16_NONE,
        /* 24 */ OP16_FORMAT.OP16_RRI,OP16_FORMAT.OP16_RRI,  OP16_FORMAT.OP16_RRI,  OP16_FORMAT.OP16_RRI,
        /* 28 */ OP16_FORMAT.OP16_RRR,OP16_FORMAT.OP16_RR,  OP16_FORMAT.OP16_EXT, OP16_FORMAT.OP16_NONE 
    };
    
    /**
     * Operand kind for each major opcode, consulted only for RI formats, where OFF1 at opcodes 4
     * and 5 marks a PC-relative branch.
     */
    static OP16_FORMAT[] op16Params = new OP16_FORMAT[]{
        OP16_FORMAT.OP16_SP, OP16_FORMAT.OP16_PC,             OP16_FORMAT.OP16_NONE,      OP16_FORMAT.OP16_NONE,      /* 00 (move,lead sp/pc) */
        OP16_FORMAT.OP16_OFF1,OP16_FORMAT.OP16_OFF1,          OP16_FORMAT.OP16_NONE,      OP16_FORMAT.OP16_NONE,
        OP16_FORMAT.OP16_NONE,OP16_FORMAT.OP16_SEX,           OP16_FORMAT.OP16_IMMX,      OP16_FORMAT.OP16_IMMX,
        OP16_FORMAT.OP16_NONE, OP16_FORMAT.OP16_IMM,          OP16_FORMAT.OP16_IMM,       OP16_FORMAT.OP16_NONE,
        OP16_FORMAT.OP16_OFF0, OP16_FORMAT.OP16_OFF1,         OP16_FORMAT.OP16_SP,        OP16_FORMAT.OP16_OFF2,
        OP16_FORMAT.OP16_OFF0, OP16_FORMAT.OP16_OFF1,         OP16_FORMAT.OP16_PC,        OP16_FORMAT.OP16_NONE,
        OP16_FORMAT.OP16_OFF0, OP16_FORMAT.OP16_OFF1,         OP16_FORMAT.OP16_SP,        OP16_FORMAT.OP16_OFF2,
        OP16_FORMAT.OP16_NONE, OP16_FORMAT.OP16_NONE,         OP16_FORMAT.OP16_NONE,      OP16_FORMAT.OP16_NONE  };
    
    /**
     * Indexed by bits 10..8 of an I8 instruction: entries 0 and 1 are branches, entry 4 (SVRS) is
     * a macro with 4-byte cycles, and entries 2 (RASP) and 3 (SP) set a data cycle size of 2.
     */
    static OP16_FORMAT[] op16I8Params = new OP16_FORMAT[]{
        OP16_FORMAT.OP16_OFF1, OP16_FORMAT.OP16_OFF1,         OP16_FORMAT.OP16_RASP,      OP16_FORMAT.OP16_SP,
        OP16_FORMAT.OP16_SVRS, OP16_FORMAT.OP16_32R,          OP16_FORMAT.OP16_NONE,      OP16_FORMAT.OP16_R32 };
    
    @Override
    public void computeInfo() {

        // The NOP encoding returns early with a 2-byte length and leaves every branch field
        // unchanged.
        if ((instruction & 0xffff) == 0x6500) { //NOP
            length = 2;
            dataCycleSize = 4;
            return;
        }
        
        long opcode;
        long f10_8;
        long imm, offset11, offset8, ImmZ;
        boolean extend = false;
        
        opcode     = (instruction >> 11) & 0x1f;
        
        if (op16Format[(int)opcode] == OP16_FORMAT.OP16_EXT) {
            
            /* Get second half of the instruction */
            extend = true;
            // In the extended form, the opcode and the bits 10..8 field are read from the second
            // halfword, bits 31..16.
            opcode = (instruction >> 27) & 0x1f;
            f10_8  = (instruction >> 24) & 0x07;
            // The 16-bit immediate joins three fields: bits 20..16 become bits 4..0, bits 10..5
            // stay in place, and bits 4..0 move to bits 15..11. Both offsets are that value
            // doubled and passed to sex at width 17, so the two branch kinds share one range.
            imm    = ((instruction >> 16) & 0x001f) |
                     (instruction & 0x07e0) |
                     ((instruction << 11) & 0xf800);
            offset11 = sex(17, imm << 1);
            offset8  = sex(17, imm << 1);
            // ImmZ gathers a 26-bit jump field: the second halfword becomes bits 15..0, bits 9..5
            // become bits 20..16, and bits 4..0 become bits 25..21.
            ImmZ   = ((instruction >> 16) & 0xffff) | ((instruction << 11) & 0x001f0000) | ((instruction << 21) & 0x03e00000);
        }
        else
        {
            f10_8  = (instruction >> 8) & 0x07; 
            imm    = instruction & 0xff;
            // Unextended offsets are doubled too: the 11-bit field becomes 12 bits and the 8-bit
            // imm becomes 9 bits, which are the widths passed to sex.
            offset11 = sex(12, (instruction & 0x7ff) << 1);
            offset8  = sex(9, imm << 1);
            ImmZ   = ((instruction >> 16) & 0xffff) | ((instruction << 11) & 0x001f0000) | ((instruction << 21) & 0x03e00000);
        }
        
        // For an extended instruction this lookup uses the opcode from the second halfword, so it
        // is classified by its real format and not by EXT.
        switch (op16Format[(int)opcode]) {
        case OP16_I:
            isBranchInstruction = true;
            isTargetAddressKnowable = true;
            // Targets count from the address after the first halfword, plus 2 more when the
            // extended form takes 4 bytes.
            branchTargetAddress = addr + 2 + offset11 + ((extend) ? 2 : 0);
            hasBranchDelaySlot = false;
            break;
        case OP16_RI:
            switch (op16Params[(int)opcode]) {
            case OP16_OFF1:
                isBranchInstruction = true;
                isTargetAddressKnowable = true;
                branchTargetAddress = addr + 2 + offset8 + ((extend) ? 2 : 0);
                hasBranchDelaySlot = false;
                break;
            }
            break;
        case OP16_I8:
            switch (op16I8Params[(int)f10_8]) {
            case OP16_OFF1:
                isBranchInstruction = true;
                isTargetAddressKnowable = true;
                branchTargetAddress = addr + 2 + offset8 + ((extend) ? 2 : 0);
                hasBranchDelaySlot = false;
                break;
            case OP16_SVRS:
                dataCycleSize = 4;
                macro = true;
                break;
            case OP16_SP:
                dataCycleSize = 2;
                break;
            case OP16_RASP:
                dataCycleSize = 2;
                break;
            }
            break;
        case OP16_JAL:
            // JAL/JALX is always a 32-bit instruction
            extend = true;
            isBranchInstruction = true;
            isTargetAddressKnowable = true;
            // Keeps the top 4 bits of the current address and fills the rest with ImmZ times four,
            // so the target stays within the same 256 MB region.
            branchTargetAddress = (addr & 0xf0000000) | (ImmZ << 2);
            hasBranchDelaySlot = true;
            break;
        case OP16_RRI: /* regular loads stores */
            // Indexed by the low 3 bits of the opcode. Example: opcode 19 has low bits 3, giving
            // 4, and opcode 20 has low bits 4, giving 1.
            int[] sizeTable = new int[] {1, 2, 4, 4, 1, 2, 4, -1};
            dataCycleSize = sizeTable[(int)opcode & 7];
            break;
        case OP16_RRR:
            // Only the extended form is a copy macro; bits 17..16 give one to four data
            // operations, and a clear bit 5 marks a misaligned copy.
            if (extend) {
                dataCycleSize = 4;
                macro = true;
                numberOfDataOps = (int)((instruction >> 16) & 0x3) + 1;
                isMisalignedCopyInst = ((int)(instruction >> 5) & 0x1) == 0;
                isCopyInst = true;
            }
            break;
        }
        // JAL set extend in its case above, so it also gets length 4 here.
        length = (extend) ? 4 : 2;
    }
    
    @Override
    public int getInstructionLength() {
        return getInstructionLength(instruction);
    }
    
    /**
     * Needs only the first halfword, and returns 4 for exactly the EXT and JAL opcodes that
     * computeInfo treats as 4 bytes.
     */
    public static int getInstructionLength(long instruction) {
        if ((instruction & 0xffff) == 0x6500) /* NOP */
            return 2;
        int opcode = (int)(instruction >> 11) & 0x1f;
        if (op16Format[opcode] == OP16_FORMAT.OP16_EXT || op16Format[opcode] == OP16_FORMAT.OP16_JAL)
            return 4;
        return 2;
    }

}
