/*
 * Sets branch properties for a microMIPS R2 instruction from the major opcode in bits 15:10,
 * reading 32-bit immediates from bits 31:16. Each recognised case sets isBranchInstruction and
 * hasBranchDelaySlot, and where the target can be worked out from the instruction alone it also
 * sets isTargetAddressKnowable and branchTargetAddress. Any other opcode leaves the fields at
 * their defaults, so it is not treated as a branch.
 */
package com.selnerel.trace.dq.instinfo;

/**
 * Class on information about microMips instructions.  
 */
public class InstructionInfoMicroMipsR2
	extends InstructionInfoMicroMips
{
	
	public InstructionInfoMicroMipsR2( long instruction, long addr, boolean computeInfo )
	{
		super(instruction, addr, computeInfo);
		
	}
	
	

	/**
	 * Implemented here because they differ between R2 and R6.
	 */
	@Override
	public void computeInfo()
	{
		long major = ((instruction >> 10) & 0x3f);
		
		switch ((int)major)
		{
			case 0x00:                               // POOL32A
				// These register jumps are matched on the upper halfword and leave
				// isTargetAddressKnowable false, so their targets are not known.
				long func = ((instruction >> 16) & 0xFFFF);
				
				if ( func == 0x4F3C )
				{
					isBranchInstruction = true;
					hasBranchDelaySlot = true;
				}
				else if ( func == 0x5F3C )
				{
					isBranchInstruction = true;
					hasBranchDelaySlot = true;
				}
				else if ( func == 0xE37C )
				{
					isBranchInstruction = true;
					hasBranchDelaySlot = false;
				}
				else if ( func == 0xF37C )
				{
					isBranchInstruction = true;
					hasBranchDelaySlot = false;
				}
				else if ( func == 0x0F3C )
				{
					isBranchInstruction = true;
					hasBranchDelaySlot = true;
				}
				else if ( func == 0x1F3C )
				{
					isBranchInstruction = true;
					hasBranchDelaySlot = true;
				}
				else if ((instruction & ~0x1FL) == 0x0F3C0000L)
				{
					isBranchInstruction = true;
					hasBranchDelaySlot = true;
				}
				else if ((instruction & ~0x1FL) == 0x1F3C0000L)
				{
					isBranchInstruction = true;
					hasBranchDelaySlot = true;
				}
				break;
				
				
			// Branches here are field values 0x0C to 0x0F, where only 0x0D has no delay slot, and
			// 0x18, which has no delay slot.
			case 0x11:
				// microMIPS 16-bit register jumps
				long op25_21 = (instruction >> 5) & 0x1f;
				
				if ( ((op25_21 & 0x1C) >> 2) == 0x3 )
				{
					isBranchInstruction = true;
					hasBranchDelaySlot = (op25_21 != 0x0D);
				}
				else if (op25_21 == 0x18)
				{
					isBranchInstruction = true;
					hasBranchDelaySlot = false;
				}
				break;
		    case 0x10:
		        // microMIPS Specific CP0, HAZARD,  and CP1 Branch Instructions
		        long op21_25 = (instruction >> 5) & 0x1f;
                // Only values 0 to 7 and 0x14, 0x15, 0x1C and 0x1D count as branches; any other
                // value leaves the defaults.
                if ((op21_25 > 0x7) && (op21_25 !=0x14) && (op21_25 != 0x15) && (op21_25 != 0x1C) && (op21_25 != 0x1D))
                    break;
		        
	            isBranchInstruction = true;
	            isTargetAddressKnowable = true;
	            // For example, an offset of 0xFFFF shifts to 0x1FFFE, sign-extends to -2, and
	            // gives a target of addr + 2.
	            branchTargetAddress = addr + 0x4L + sex(17, ((instruction >> 16) & 0xFFFF) << 1);  // 16-bit offset shifted left by 1 and sign extended
	            // Only values 5 and 7 satisfy (op & 0x1D) == 5, so only they have no delay slot.
	            hasBranchDelaySlot = ((op21_25 & 0x1D) != 0x5);
		        break;
				
		        
			case 0x1D:				// JALS32
			case 0x35:				// J32
			case 0x3D:				// JAL32
				isBranchInstruction = true;
				isTargetAddressKnowable = true;
				hasBranchDelaySlot = true;
				// The + binds before &, and & before |, so the bits of addr + 4 above bit 26 stay,
				// bits 9:0 of the first halfword go to 26:17, and the second halfword goes to
				// 16:1.
				branchTargetAddress = addr + 0x4L & ~0x7FFFFFFL |((instruction & 0x3ffL) << 17)| ((instruction & ~0xFFFFL) >> 15);
				
				break;
				
			case 0x23:				// BEQZ16
			case 0x2B:				// BNEZ16
				isBranchInstruction = true;
				isTargetAddressKnowable = true;
				hasBranchDelaySlot = true;
				// For example, the field value 0x7F doubles to 0xFE, sign-extends at 8 bits to -2,
				// and gives a target equal to addr.
				branchTargetAddress = addr + 0x2L + sex(8, ((instruction & 0x7fL) << 1));		// 7-bit offset shifted left by 1 and sign extended
				
				break;
			
			case 0x25:				// BEQ32
			case 0x2D:				// BNE32
				isBranchInstruction = true;
				isTargetAddressKnowable = true;
				hasBranchDelaySlot = true;
				branchTargetAddress = addr + 0x4L + sex(17, ((instruction >> 16) & 0xFFFF) << 1);  // 16-bit offset shifted left by 1 and sign extended
				
				break;
				
			case 0x33:				// B16
				isBranchInstruction = true;
				isTargetAddressKnowable = true;
				hasBranchDelaySlot = true;
				// The 10-bit field doubles to 11 bits, so offsets run from -1024 to +1022 bytes
				// from addr + 2.
				branchTargetAddress = addr + 0x2L + sex(11, ((instruction & 0x3ffL) << 1));		// 10-bit offset shifted left by 1 and sign extended
				
				break;
			
			case 0x3C:				// JALX32
				isBranchInstruction = true;
				isTargetAddressKnowable = true;
				hasBranchDelaySlot = true;
				// Unlike J32, every field shifts one place further and only the bits of addr + 4
				// above bit 27 stay, so the target is word aligned.
				branchTargetAddress = addr + 0x4L & ~0xFFFFFFFL |((instruction & 0x3ffL) << 18)| ((instruction & ~0xFFFFL) >> 14);
				
				break;

			default:
				break;

		}
	}


}
