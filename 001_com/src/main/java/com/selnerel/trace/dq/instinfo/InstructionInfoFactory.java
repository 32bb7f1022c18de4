package com.selnerel.trace.dq.instinfo;

import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;

/**
 * Factory object for creating specific InstructionInfo objects.
 *
 * Target device's architectural capabilities should be set as part of the MipsDequeEngine. 
 * 
 */
public class InstructionInfoFactory
{

    
    /**
     * This overload always computes info. A release value of exactly 2 selects the R6 classes; any
     * other value selects R2.
     */
    public static IInstructionInfo makeInstructionInfo(long instruction, long addr, int cpuMode)
    {
        return makeInstructionInfo(MipsDequeEngine.deviceConfiguration, instruction, addr, cpuMode);
    }

    public static IInstructionInfo makeInstructionInfo(DeviceConfiguration deviceConfig, long instruction, long addr, int cpuMode)
    {
        if (deviceConfig.config_AR == 2)
            return makeInstructionInfoR6(deviceConfig, instruction, addr, cpuMode, true);
        else
            return makeInstructionInfoR2(deviceConfig, instruction, addr, cpuMode, true);
    }

    /**
     * Creates a InstructionInfo object based on instruction/cpuMode specified. Target device's architectural capabilities
     * should be set as part of the MipsDequeEngine. 
     * 
     * @param instruction
     * @param addr
     * @param cpuMode (0: Mips32, 1: Mips16, 2: MicroMips (R2), MicroMipsR6, 3: Mips64)
     * @param computeInfo a boolean indicating whether the object created should be computed/populated with instruction info
     * @return the InstructionInfo object for the instruction
     */
    public static IInstructionInfo makeInstructionInfo(long instruction, long addr, int cpuMode, boolean computeInfo)
    {
        
        if (MipsDequeEngine.deviceConfiguration.config_AR == 2)
            return makeInstructionInfoR6(MipsDequeEngine.deviceConfiguration, instruction, addr, cpuMode, computeInfo);
        else
            return makeInstructionInfoR2(MipsDequeEngine.deviceConfiguration, instruction, addr, cpuMode, computeInfo);

    }
    
    /**
     * cpuMode must be 0 to 3; any other value throws UnsupportedOperationException. Mode 1 builds
     * the same Mips16 class under both R6 and R2.
     */
    public static IInstructionInfo makeInstructionInfoR6(DeviceConfiguration deviceConfig, long instruction, long addr, int cpuMode, boolean computeInfo)
    {
        // switch on the cpuMode
        switch (cpuMode)
        {
            case 0:     // Mips32
                return new InstructionInfoMips32R6(instruction, addr, computeInfo);
            case 1:     // Mips16
                return new InstructionInfoMips16(deviceConfig, instruction, addr, computeInfo);
            case 2:     // MicroMipsR6
                return new InstructionInfoMicroMipsR6(deviceConfig, instruction, addr, computeInfo);
            case 3:     // Mips64
                return new InstructionInfoMips64R6(instruction, addr, computeInfo);
            default:
                throw new UnsupportedOperationException("Don't know how to make InstructionInfo for cpuMode " + cpuMode);
        }
    }
    
    /**
     * Under R2, mode 3 builds InstructionInfoMips3264, not a 64-bit R6 class.
     */
    public static IInstructionInfo makeInstructionInfoR2(DeviceConfiguration deviceConfig, long instruction, long addr, int cpuMode, boolean computeInfo)
    {
        // switch on the cpuMode
        switch (cpuMode)
        {
            case 0:     // Mips32
                return new InstructionInfoMips32R2(instruction, addr, computeInfo);
            case 1:     // Mips16
                return new InstructionInfoMips16(deviceConfig, instruction, addr, computeInfo);
            case 2:     // MicroMips (R2)
                return new InstructionInfoMicroMipsR2(instruction, addr, computeInfo);
            case 3:     // MIPS3264
                return new InstructionInfoMips3264(instruction, addr, computeInfo);
            default:
                throw new UnsupportedOperationException("Don't know how to make InstructionInfo for cpuMode " + cpuMode);
        }
    }

}
