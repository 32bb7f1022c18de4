package com.selnerel.trace.dq.instinfo;

/**
 * MIPS32/64 R6 Instruction Info Parser
 *
 */
public class InstructionInfoMips3264R6 extends InstructionInfoMips3264 {

  /** Instantiates a new instruction info mips32 r6 and parses it.
    * @param instruction the instruction int value
    * @param addr        the instruction's address
    * @param compute     true to compute the instruction info
    *
    */
   public InstructionInfoMips3264R6(long instruction, long addr, boolean compute)
   {
     super (instruction, addr, compute);
   }

  // Checks for all new R6 compact branches, which do not have a delay slot.
  protected boolean checkForCompactBranch(int major, int rs)
  {
    // hi is the width of the offset field; -1 means the major opcode is not a compact branch.
    int hi = -1;
    int address_scale = 2;
    int extra = 4;
    switch(major) {
    case 0x06:
    case 0x07:
        if (((instruction >> 16) & 0x1f) == 0) {
            // rt of zero is an ordinary BLEZ/BGTZ with a delay slot.
            break;
        }
    case 0x08:
    case 0x16:
    case 0x17:
    case 0x18:
        isTargetAddressKnowable = true;
        hi = 16;
        break;
    case 0x32:
    case 0x3a:
        isTargetAddressKnowable = true;
        hi = 26;
        break;
    case 0x36:
    case 0x3e:
        switch(rs) {
        case 0x00:
            // This path does not set isTargetAddressKnowable, so the target is computed only if it
            // was already true.
            extra = address_scale = 0;
            hi = 16;
            break;
        default:
            isTargetAddressKnowable = true;
            hi = 21;
            break;
        }
        break;
    default:
        break;
    }
    if (hi != -1) {
        // A compact branch is marked as a 4-byte, 4-byte-data-cycle branch without a delay slot.
        dataCycleSize = 4;
        isBranchInstruction = true;
        hasBranchDelaySlot = false;
        length = 4;
        if (isTargetAddressKnowable) {
            // E.g. hi 16 with field 0x0003 gives offset 12, so the target is addr + 4 + sex(18,
            // 12).
            long offset = (instruction & ((1 << hi) - 1)) << address_scale;
            branchTargetAddress = addr + extra + sex(hi + address_scale, offset);
        }
        return true;
    }
    return false;
  }
}
