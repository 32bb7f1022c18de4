package com.selnerel.trace.dq.instinfo;

/**
 * Computes information about an instruction.
 */
public class InstructionInfoMips32R6 extends InstructionInfoMips3264R6 {

	public InstructionInfoMips32R6(long instruction, long addr, boolean computeCycles) {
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
		
		// The major opcode is bits 31..26 and drs is bits 25..21. Both are read before anything
		// else because compact-branch detection needs only these two fields.
		major = (int) ((instruction >> 26) & 0x0000003FL);
		drs = (int) ((instruction >> 21) & 0x0000001FL);
		// Compact branches are fully handled by this check. Returning here skips the delay-slot
		// flag and the length assignment below.
		if (checkForCompactBranch(major, drs)) {
			return;
		}
		// Every remaining instruction starts out with a delay slot. The flag is cleared at the end
		// if the instruction turns out not to be a branch.
		hasBranchDelaySlot = true;
		immediate = instruction & 0x0000FFFF;
		rt = (instruction >> 16) & 0x0000001F;
		dFunct = instruction & 0x0000003F;

		// Test if the instruction itself is a branch instruction.
		if ((instruction & 0xFFFF0000L) == 0x10000000) {
			isBranchInstruction = true;
			isTargetAddressKnowable = true;
			branchTargetAddress = addr + 4 + sex(18, immediate << 2);
		} else {
			if (major == SPL0) {
				// JR and JALR jump to an address held in a register, so the target cannot be known
				// from the instruction alone.
				if ((dFunct == JR) || (dFunct == JALR)) {
					isTargetAddressKnowable = false;
					isBranchInstruction = true;
				}
			} else if (major == RGIM) {
				// rt selects the REGIMM sub-operation, so RegimmParams needs 32 entries.
				dParams = RegimmParams[(int) rt];
			} else if (major == COP0) {
				// Bit 4 of rs is the CO bit. ERET and DERET return to a register-held address, so
				// they are treated as branches with an unknown target.
				if ((drs & 0x10) == 16) { // CO bit set
					if ((dFunct == ERET) || (dFunct == DERET)) {
						isTargetAddressKnowable = false;
						isBranchInstruction = true;
					}
				}
			} else if (major == COP1) { // TODO add branch delay slot detection for COP1
				// When rs is below 0x10, COP1Params is indexed by rs (0..15). Otherwise CP1Params
				// is indexed by the function field (0..63).
				if ((drs & 0x10) == 0x0) {
					dParams = COP1Params[drs];
				} else {
					dParams = CP1Params[(int) dFunct];
				}
			} else if (major == COP2) {
				dParams = COP2Params[drs];
			} else if (major == 0x1E)
			{
				// dq MSA instructions here
				DecodeMSA((int)instruction, this);
				// DecodeMSA sets dataCycleSize. Sizes other than 1, 2, 4 and 8 leave dParams as
				// "\0", and none of these suffixes contains b, B or g.
				switch(dataCycleSize)
				{
				case 1: dParams = ".B"; break;
				case 2: dParams = ".H"; break;
				case 4: dParams = ".W"; break;
				case 8: dParams = ".D"; break;
				}
			}
			else {
				// OpcodeParams and OpcodeDsize must each have 64 entries, one per major opcode.
				dParams = OpcodeParams[major];
				dataCycleSize = OpcodeDsize[major];
			}

			// Check if this is a conditional branch
			if (dParams.contains("b") || dParams.contains("B")){
				isBranchInstruction = true;
				isTargetAddressKnowable = true;
				branchTargetAddress = (addr + 4) + ((short) immediate << 2);
                branchTargetAddress = (addr + 4) + (sex(18, immediate << 2));
			}
			// Check if this branch is unconditional
			else if (dParams.contains("g")) {
				isBranchInstruction = true;
				isTargetAddressKnowable = true;
				branchTargetAddress = ((addr + 4) & 0xf0000000) | ((instruction &
						0x03ffffff) << 2);
			}
		} // if ((instruction & 0xffff0000L) == 0x10000000)...else...
		length = 4;
		// A non-branch has no delay slot, so the flag set at the start is undone here.
		if (!isBranchInstruction) {
			hasBranchDelaySlot = false;
		}
	} // public void computeInfo()...
} // public class InstructionInfoMips32R6
