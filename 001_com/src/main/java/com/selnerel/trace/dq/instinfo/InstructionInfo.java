package com.selnerel.trace.dq.instinfo;

import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

/**
 * Base class for getting info about a mips instruction that is useful for the MipsDequeEngine to deconstruct the trace.
 * <p>
 * Note that any methods that must be overridden by sub-classes is delcared in the IInstructionInfo interface. This is to necessitate
 * implementing all implementing subclass methods being implemented in all subclasses.  
 * <p>
 * Determination of a specific instruction of mode is done using the InstructionInfoFactory class.
 * 
 *
 */
public class InstructionInfo implements IInstructionInfo 
{

    /**
     * These are the inputs read by computeInfo and are assigned before it runs.
     */
    public long instruction;
    public long addr;
    
	/**
	 * Boolean to indicate if the target address is 'knowable' from analysis of the instruction alone. False
	 * indicates the target cannot be known without returned to the MipsDequeEngine via the TPC
	 */
	public boolean isTargetAddressKnowable = false;	
	/**
	 * Boolean that indicates if the represented instruction is a branch.
	 */
	public boolean isBranchInstruction = false;
	/**
	 * The size of the DTM data OP capture (data request or data ack) 
	 * known from the instruction alone. 0 indicates the instruction does not require a DTM data op.  
	 */
	public int dataCycleSize = 0;
	/**
	 * The target of the branch
	 */
	public long branchTargetAddress = -1;
	/**
	 * Indicates whether or not this instruction has a branch delay slot. (defaults to false)
	 */
	public boolean hasBranchDelaySlot = false;
	/**
	 * Flag for macro type instructions (defaults to false)
	 */
	public boolean macro = false;
	/**
	 * Instruction length (value * 16 b)
	 */
	public int length = 0;
	
	/*
	 * field with information about misaligned load (LWL/LWR, LDL/LDR)
	 * 2 = MISALIGNED, 1 = FIRST, 0 = SECOND, -1 = NA
	 */
	public long misaligned = 0;
	
	/**
	 * Number of data operations as a result of this instruction, 0 if none, 1 if one
	 */
	public long numberOfDataOps = 0;
	
	/**
	 * Indicates if this instruction is a copy (HCP/BCP) instruction
	 */
	public boolean isCopyInst = false;

	/**
	 * Indicates if this instruction is a misaligned copy (MHCP/MBCP) instruction
	 */
	public boolean isMisalignedCopyInst = false;
	
	
	protected boolean isMsa;
	
	public static final int MSA = 30;
	

	/**
	 * Prints the address, followed by branch details only for branches. A non-branch gives the
	 * address alone.
	 */
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("Address: ");
		sb.append(String.format(MipsDequeEngine.deviceConfiguration.virtualAddressFormat, this.addr));
		
		if (isBranchInstruction)
		{
			sb.append("Is a branch ");
			
			if (isTargetAddressKnowable)
			{
				sb.append("with a destination address of: ");
				sb.append(String.format(MipsDequeEngine.deviceConfiguration.virtualAddressFormat, this.branchTargetAddress));
			}
			else
			{
				sb.append("with an unknown destination (needs TPC)");
			}

			sb.append("\nThis branch ");
			sb.append((hasBranchDelaySlot) ? "has a delay slot" : "does not have a delay slot");
			

		}
		
		
		return sb.toString();
	}

	/**
	 * Constructor required by ALL sub-classes. The primary purpose for this is 
	 * to ensure concrete subclasses define this (otherwise the super constructor with be called with no args causing 
	 * a compiler error since that doesn't exist. 
	 * @param instruction the instruction to be represented by this InstructioNInfo
	 * @param addr address of the instruction
	 * @param compute Setting this is false will cause this constructor to NOT compute the instruction info. This is
	 * useful when doing something like analyzing object code.
	 */
	public InstructionInfo(long instruction, long addr, boolean compute)
	{
		// computeInfo runs inside this constructor, before subclass field initializers and
		// constructor bodies. A subclass initializer on a field that computeInfo sets would
		// therefore overwrite the computed value.
		this.instruction = instruction;
		this.addr = addr;
		if (compute)
    		computeInfo();
	}

	public InstructionInfo(DeviceConfiguration deviceConfig, long instruction, long addr, boolean compute)
	{
		this(instruction, addr, compute);
	}
	
	/**
	 * Returns true if the target address is 'knowable' from analysis of the instruction alone. False
	 * indicates the target cannot be known without returned to the MipsDequeEngine via the TPC
	 * @return isTargetAddressKnowable
	 */
	@Override
	public boolean isTargetAddressKnowable() 
	{
		return isTargetAddressKnowable;
	}

	/**
	 * Sets isTargetAddressKnowable
	 * @param isTargetAddressKnowable
	 */
	@Override
	public void setTargetAddressKnowable(boolean isTargetAddressKnowable) 
	{
		this.isTargetAddressKnowable = isTargetAddressKnowable;
	}

	/**
	 * Returns true if the Instruction is a branch.
	 * @return isBranchInstruction
	 */
	@Override
	public boolean isBranchInstruction() 
	{
		return isBranchInstruction;
	}

	/**
	 * Sets isBranchInstruction .
	 * @param isBranchInstruction
	 */
	@Override
	public void setBranchInstruction(boolean isBranchInstruction) 
	{
		this.isBranchInstruction = isBranchInstruction;
	}

	/**
	 * The size of the DTM data OP capture (data request or data ack) known from the instruction alone.
	 * @return dataCycleSize
	 */
	@Override
	public int getDataCycleSize() 
	{
		return dataCycleSize;
	}

	/**
	 * Set the int value that represents the size of the DTM data OP capture (data request or data ack)
	 * @param dataCycleSize The size of the DCycles to set
	 */
	@Override
	public void setDataCycleSize(int dataCycleSize) 
	{
		this.dataCycleSize = dataCycleSize;
	}

	

	/**
	 * The target of the branch
	 * @return branchTargetAddress
	 */
	@Override
	public long getBranchTargetAddress() 
	{
		return branchTargetAddress;
	}

	/**
	 * Sets the target of the branch
	 * @param branchTargetAddress the branchTargetAddress to set
	 */
	@Override
	public void setBranchTargetAddress(long branchTargetAddress) 
	{
		this.branchTargetAddress = branchTargetAddress;
	}

	/**
	 * Returns the delay slot capability of the branch. This is only valid if the instruction
	 * is a branch (see #isBranchInstruction())
	 * @return hasBranchDelay
	 */
	@Override
	public boolean hasBranchDelaySlot() 
	{
		return hasBranchDelaySlot;
	}

	/**
	 * Sets the branch delay slot variable
	 * @param isBranchDelaySlot the hasBranchDelaySlot to set
	 */
	@Override
	public void setBranchDelaySlot(boolean isBranchDelaySlot) 
	{
		this.hasBranchDelaySlot = isBranchDelaySlot;
	}

	/**
	 * Gets the macro variable
	 * @return macro value
	 */
	@Override
	public boolean isMacro() 
	{
		return macro;
	}

	/**
	 * Gets misaligned value: 2 = MISALIGNED, 1 = FIRST, 0 = SECOND, -1 = NA
	 * @return misaligned value
	 */
	@Override
	public long getMisaligned() 
	{
		return misaligned;
	}
	
	@Override
	public boolean isCopyInst()
	{
		return isCopyInst;
	}

	@Override
	public boolean isMisalignedCopyInst()
	{
		return isMisalignedCopyInst;
	}

	/**
	 * Gets instruction length in # of 16 bit words.
	 * @return 1
	 */
	@Override
	public int getInstructionLength()
	{
		// Always returns 1, whatever the length field holds.
		return 1;
	}
	
    /**
     * Sign extends a value based on the bit to be used as sign
     * @param pos indicates the bit count; bit (pos-1) is used as the sign
     * @param instruction the value to be sign extended
     * @return sgn_extd value
     */
    public static long sex( int pos, long instruction ) 
    {
       // pos must be 1 to 31, because 1 << pos is an int shift. When the sign bit is clear the
       // value is returned unchanged, so bits above pos-1 must already be zero. sex(17, 0x1FFFC)
       // gives -4; sex(8, 0x7E) gives 0x7E.
       if ( ((instruction >> (pos-1) ) & 0x01 ) == 0x01)
       {
          return ( (instruction | (~( (1 << pos) - 1)) ) );
       }
       else
       {
          return instruction;
       }
    }


	/**
	 * This is a no-op, so a plain InstructionInfo keeps every default and is never a branch.
	 */
	@Override
	public void computeInfo() {	}
	
	@Override
	public boolean isMsa() 
	{
		return isMsa;
	}

}
