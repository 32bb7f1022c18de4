/*
 * Decodes one MIPS32 R2 word into the branch, branch-target, data-size and isMsa fields of
 * InstructionInfo. computeInfo splits out the opcode, rs, rt, funct and immediate fields. It
 * checks special cases (unconditional BEQ, a masked macro pattern, JR/JALR, COP0 system
 * operations, COP1 branches, MSA) before falling back to the per-opcode tables of
 * InstructionInfoMips3264. The chosen params string is then scanned for branch letters to compute
 * the target.
 */
package com.selnerel.trace.dq.instinfo;

/**
 * MIPS32 R2 Instruction Info Parser
 *
 */
public class InstructionInfoMips32R2 extends InstructionInfoMips3264 {


  /** Instantiates a new instruction info mips32 r2 and parses it.
    * @param instruction the instruction int value
    * @param addr        the instruction's address
    * @param compute     true to compute the instruction info
    *
    */
   public InstructionInfoMips32R2(long instruction, long addr, boolean compute)
   {
     super (instruction, addr, compute);
   }

  @Override
  public void computeInfo()
  {
    // Delay slot is assumed by default; it is cleared at the end for non-branches.
    hasBranchDelaySlot = true;

    long dImm = (instruction & 0xffff) >>> 0;
    long dOpCode = (instruction >> 26) & 0x3f;
    long drs = (instruction >> 21) & 0x1f;
    long drt = (instruction >> 16) & 0x1f;
    long dFunct = instruction & 0x3f;

    // "\0" contains no b, B or g, so paths that never set params get no target computed at the
    // end.
    String params = "\0";
    // Matches BEQ with rs and rt both zero, an always-taken branch. The target is addr + 4 plus
    // the sign-extended offset times 4; e.g. addr 0x1000 with offset 0xffff gives 0x1000.
    if ((instruction & 0xFFFF0000L) == 0x10000000L) {
        isBranchInstruction = true;
        isTargetAddressKnowable = true;
        branchTargetAddress = addr + 4 + (((short)(int)dImm) << 2);
    }
    // 0111 0000 0000 0000 0000 0000 0001 1111
    else if ((instruction & 0x7000001fL) == 0x7000001fL) {
    	dataCycleSize = 4;
    	macro = true;
    }
    else if (dOpCode == SPL0) {
      if (dFunct == JR || dFunct == JALR) {
        isTargetAddressKnowable = false;
        isBranchInstruction = true;
      }
    } else if (dOpCode == RGIM) {
      params = RegimmParams[(int)drt];
    } else if (dOpCode == COP0) {
        // Bit 4 of rs set selects the funct-coded COP0 operations, and the listed ones are
        // explicitly marked as non-branches.
        if((drs & 0x10) == 0x10L) {
            if( (dFunct == ERET)  || (dFunct == DERET) || (dFunct == TLBINV) || (dFunct ==  TLBINVF) ||
                    (dFunct ==   TLBP) || (dFunct ==  TLBR) || (dFunct ==  TLBWI) || (dFunct == TLBWR) ||
                    (dFunct ==  WAIT)) {
                isTargetAddressKnowable = false;
                isBranchInstruction = false;
            }
        }else {
            if( (drs == MFMC0) || (drs == MF) || (drs == MFH) || (drs == MT) || (drs == MTH) || (drs == RDPBPR) || (drs ==  WRPGPR)) {
                isTargetAddressKnowable = false;
                isBranchInstruction = false;
            }

        }
    } else if (dOpCode == COP1) {
        // rs 9 and 13 are decoded as branches here; COP1Params holds "w" at those positions, so
        // the later scan adds nothing.
        if(drs == BC1EQZ || drs == BC1NEZ){
            isTargetAddressKnowable = true;
            isBranchInstruction = true;
            branchTargetAddress = addr + 4 + (((short)(int)dImm) << 2);

        }
      if ((drs & 0x10) == 0) {
        params = COP1Params[(int)drs];
      } else {
        params = CP1Params[(int)dFunct];
      }
    } else if (dOpCode == COP2) {
      params = COP2Params[(int)drs];
    } else if (dOpCode == 0x1e) {

    	DecodeMSA((int)instruction, this);
    	// Turns the MSA element size into a suffix string; 0, -1 and other values leave params as
    	// "\0".
    	switch(dataCycleSize) {
	    	case 1: params=".B";break;
	    	case 2: params=".H";break;
	    	case 4: params=".W";break;
	    	case 8: params=".D";break;
	    	default:
	    		break;
    	}
    } else {
      // E.g. opcode 0x23 gives "to" with a 4-byte data cycle, and opcode 2 gives "g", a jump.
      params = OpcodeParams[(int)dOpCode];
      dataCycleSize = OpcodeDsize[(int)dOpCode];
    }
    if (params.contains("b") || params.contains("B")) {
      isBranchInstruction = true;
      isTargetAddressKnowable = true;
      branchTargetAddress = addr + 4 + (((short)(int)dImm) << 2);
    } else if (params.contains("g")) {
      isBranchInstruction = true;
      isTargetAddressKnowable = true;
      // Keeps the top 4 bits of addr + 4 and replaces the rest with the 26-bit index times 4; e.g.
      // addr 0x80001000 with index 0x10 gives 0x80000040.
      branchTargetAddress = ((addr + 4) 
		    & 0xfffffffff0000000L) | ((instruction
		    & 0x03ffffff) << 2);
	
    }
    if (!isBranchInstruction) {
      hasBranchDelaySlot = false;
    }
    length = 4;
  }
}
