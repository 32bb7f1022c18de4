/*
 * Decodes one MIPS64 R6 instruction word at a known address and fills the inherited fields: branch
 * flag, whether the target is knowable, the target address, the delay-slot flag, the data size and
 * the length. computeInfo first hands the major opcode and rs field to checkForCompactBranch and
 * stops if that call returns true. Otherwise it classifies the word by major opcode and parameter
 * tables. Any parameter string containing "b" or "B" is treated as a PC-relative branch, and any
 * containing "g" as a region jump.
 */
package com.selnerel.trace.dq.instinfo;

/**
 * Computes information about an instruction.
 */
public class InstructionInfoMips64R6 extends InstructionInfoMips3264R6 {

	public InstructionInfoMips64R6(long instruction, long addr, boolean computeCycles) {
		super(instruction, addr, computeCycles);
	}

	/**
	 * See {@link InstructionInfo#computeInfo()}.
	 */
	@Override public void computeInfo() {
		long immediate;
		long rt;
		long dFunct;
		int major;
		int drs;
		String dParams = "\0";
		
		// The major opcode is bits 31..26 and rs is bits 25..21, so 0x10000000 gives major 4 and
		// rs 0.
		major = (int) ((instruction >> 26) & 0x0000003FL);
		drs = (int) ((instruction >> 21) & 0x0000001FL);
		if (checkForCompactBranch(major, drs)) {
			return;
		}
		// A delay slot is assumed here and cleared at the end unless a branch was found.
		hasBranchDelaySlot = true;
		immediate = instruction & 0x0000FFFF;
		rt = (instruction >> 16) & 0x0000001F;
		dFunct = instruction & 0x0000003F;

		// Test if the instruction itself is a branch instruction.
		if ((instruction & 0xFFFF0000L) == 0x10000000) {
			// The upper half 0x1000 means major 4 with rs and rt both zero.
			isBranchInstruction = true;
			isTargetAddressKnowable = true;
			// The 16-bit offset is shifted left by two and passed through sex with width 18;
			// immediate 0x0010 gives an offset of 0x40.
			branchTargetAddress = addr + 4 + sex(18, immediate << 2);
		} else {
			if (major == 0x36 && (drs == 0))
			{
				isTargetAddressKnowable = false;
				isBranchInstruction = true;
				// The target is unknown and there is no delay slot; isBranchInstruction stays
				// true, so the final check does not touch this flag.
				hasBranchDelaySlot = false;
			}
			else if (major == SPL0) {
				if ((dFunct == JR) || (dFunct == JALR)) {
					isTargetAddressKnowable = false;
					isBranchInstruction = true;
				}
			} else if (major == RGIM) {
				// The REGIMM table is indexed by rt, so it takes values 0 to 31.
				dParams = RegimmParams[(int) rt];
			} else if (major == COP0) {
				if ((drs & 0x10) == 16) { // CO bit set
					if ((dFunct == ERET) || (dFunct == DERET)) {
						isTargetAddressKnowable = false;
						isBranchInstruction = true;
					}
				}
			} else if (major == COP1) { // TODO add branch delay slot detection for COP1
				if ((drs & 0x10) == 0x0) {
					dParams = COP1Params[drs];
				} else {
					dParams = CP1Params[(int) dFunct];
				}
				// The target is set here, and the table check below may set it again.
				if (drs == BC1EQZ || drs == BC1NEZ) {
					isTargetAddressKnowable = true;
					isBranchInstruction = true;
					branchTargetAddress = (addr + 4) + sex(18, (immediate <<
							2));
				}
			} else if (major == COP2) {
				dParams = COP2Params[drs];
			} else if (major == 0x1E)
			{
				// dq MSA instructions here
				DecodeMSA((int)instruction, this);
				switch(dataCycleSize)
				{
				case 1: dParams = ".B"; break;
				case 2: dParams = ".H"; break;
				case 4: dParams = ".W"; break;
				case 8: dParams = ".D"; break;
				}
			}
			else {
				dParams = OpcodeParams[major];
				dataCycleSize = OpcodeDsize[major];
			}

			// Check if this is a conditional branch
			if (dParams.contains("b") || dParams.contains("B")){
				isBranchInstruction = true;
				isTargetAddressKnowable = true;
				branchTargetAddress = (addr + 4) + (sex(18, immediate << 2));
			}
			// Check if this branch is unconditional
			else if (dParams.contains("g")) {
				isBranchInstruction = true;
				isTargetAddressKnowable = true;
				// The upper four bits come from addr+4 and the 26-bit index is shifted by two, so
				// addr 0x80001000 with index 0x100 gives 0x80000400.
				branchTargetAddress = ((addr + 4) & 0xf0000000) | ((instruction &
						0x03ffffff) << 2);
			}
		} // if ((instruction & 0xffff0000L) == 0x10000000)...else...
		length = 4;
		// Only branches keep the delay-slot flag.
		if (!isBranchInstruction) {
			hasBranchDelaySlot = false;
		}
	} // public void computeInfo()...
	
} // public class InstructionInfoMips64R6
