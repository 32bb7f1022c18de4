package com.melradex.ics.hdi.model;

/**
 * The cop fields are read only for coprocessor register types and can be left alone for the other
 * types.
 */
public class BulkRegisterReadInfo {
    public Type type;
    public IMipsDevice.DataSize dataSize;
    public int count;
    public IMipsDevice.HdiRegister startIndex;

    /*
     * Used for coprocessor register type
     */
    public int copNumber;

    /*
     * Used for coprocessor register type. Register identifier within coprocessor.
     */
    public int copIndex;

    /*
     * Used for coprocessor register type. Register select within coprocessor.
     */
    public int copSelect;


    /**
     * The numbers in the comments match the declaration order. Inserting or reordering entries
     * moves every value after that point.
     */
    public static enum Type {
        HDI_GPR_REG,                // 0 : General purpose registers
        HDI_COP_REG,                // 1 : Coprocessor registers
        HDI_COP_CONTROL_REG,        // 2 : Coprocessor control registers (FCR for CP1; CP2CR for CP2)
        HDI_HW_REG,                 // 3 : HW Registers
        HDI_SHADOW_REG,             // 4 : Shadow Registers
        HDI_FP_REG                  // 5 : FP Registers
    }

}
