package com.melradex.ics.hdi.model;

public interface IMipsCpuInfo
{
    Type getCpuCore();

    int getCpuType();

    CpuVendor getVendor();

    CpuInstructionSet getInstructionSet();

    int getPrid();
    int getNumRegs();
    int getNumInstBkpts();
    int getNumDataBkpts();
    int getNumTcbTrig();
    boolean isPdtrace();
    boolean isAsidInstBkpts();
    boolean isAsidDataBkpts();
    boolean isSharedInstBkpts();
    boolean isSharedDataBkpts();
    boolean isArmedInstBkpts();
    boolean isArmedDataBkpts();
    /**
     * This returns an int, not a boolean like its neighbours, so treat it as a value, not just a
     * present/absent flag.
     */
    int getBkptRangePresent();
    int getTcbrev();
    int getTcbCpuBits();
    int getTcbVmodes();
    boolean isPcTraceForcedOn();
    boolean isMtase();
    boolean isDspase();
    boolean isSmase();
    boolean isM16ase();
    boolean isMicromipsase();
    boolean isVzase();
    boolean hasVzGuestId();
    boolean isProfiling();
    boolean isFpuPresent();
    boolean isPcSampSupported();
    boolean isDataAddressSampSupported();

    /**
     * The cpuid can exceed 32, so it cannot index a 32-bit mask.
     */
    int getCpuid(); // OCP cpuid, may be greater than 32
    int getVpeid(); // OCP vpeid
    int getNumtc(); // OCP
    int getNumvpe(); // OCP
    int getNumitc(); // OCP.  Only present when ITC is present
    boolean isOffchip(); // OCP.
    boolean isOnchip(); // OCP.
    boolean isHwOffchip(); // OCP.  Only present when off chip hardware is present
    boolean isHwOnchip(); // OCP.  Only present when on chip hardware is present
    boolean isIFlowtrace(); // OCP.
    boolean isCbtrig(); // OCP
    /**
     * These four apply only when isCbtrig reports the trigger block.
     */
    boolean isCbtrigPassCounters(); // OCP.  Only meaningful when Cbtrigger block is present.
    boolean isCbtrigTuples(); // OCP.  Only meaningful when Cbtrigger block is present.
    boolean isCbtrigDataQualifiers(); // OCP.  Only meaningful when Cbtrigger block is present.
    boolean isCbtrigPrimedBreaks(); // OCP.  Only meaningful when Cbtrigger block is present.
    boolean isCbtrigStopWatch(); // OCP
    boolean isCbtrigNot(); // OCP
    boolean isPmtrace();
    int getAdsize();
    CpuEjtagVersion getEjtagVersion();

    boolean isEvaPresent();
    boolean isSystemTracePresent();

    /**
     * The PROAPTIV_CM and INTERAPTIV_CM entries are coherency managers, not CPU cores. Code that
     * lists CPUs may need to skip them, and PCs are guaranteed only for CPUs.
     */
    public static enum Type
    {
        HDI_MIPS_4Kc,
        HDI_MIPS_4Km,
        HDI_MIPS_4Kp,
        HDI_MIPS_4KEc,
        HDI_MIPS_4KEm,
        HDI_MIPS_4KEp,
        HDI_MIPS_4KSc,
        HDI_MIPS_4KSd,
        HDI_MIPS_M4K,
        HDI_MIPS_24Kc,
        HDI_MIPS_24Kf,
        HDI_MIPS_24KEc,
        HDI_MIPS_24KEf,
        HDI_MIPS_34Kc,
        HDI_MIPS_34Kf,
        HDI_MIPS_5Kc,
        HDI_MIPS_5Kf,
        HDI_MIPS_5KEc,
        HDI_MIPS_5KEf,
        HDI_MIPS_20Kc,
        HDI_MIPS_25Kf,
        HDI_MIPS_AU1000,
        HDI_MIPS_AU1100,
        HDI_MIPS_AU1200,
        HDI_MIPS_AU1500,
        HDI_MIPS_AU1550,
        HDI_MIPS_74Kc,
        HDI_MIPS_74Kf,
        HDI_MIPS_84Kc,
        HDI_MIPS_84Kf,
        HDI_MIPS_BCM,
        HDI_MIPS_1004Kc,
        HDI_MIPS_1004Kf,
        HDI_MIPS_1074Kc,
        HDI_MIPS_1074Kf,
        HDI_MIPS_M14Kc,
        HDI_MIPS_M14K,
        HDI_MIPS_M14Kf,
        HDI_MIPS_MP32,
        HDI_MIPS_M14KE,
        HDI_MIPS_M14KEc,
        HDI_MIPS_PROAPTIV,
        HDI_MIPS_PROAPTIV_CM, //  Coherency Manager only on appropriate cores
        HDI_MIPS_INTERAPTIV,
        HDI_MIPS_INTERAPTIV_CM, //  CM only on apropriate cores
        HDI_MIPS_M14KEf,
        HDI_MIPS_M14KEcf,
        HDI_MIPS_M5100,
        HDI_MIPS_M5150,
        HDI_MIPS_P5600,
        HDI_MIPS_I5500,
        HDI_MIPS_INGENIC_XBURST
    };

    public static enum CpuVendor
    {
        HDI_MIPS_CORE,
        HDI_ALCHEMY_CORE,
        HDI_BROADCOM_CORE,
        HDI_ALTERA_CORE,
        HDI_INGENIC_CORE
    };

    /**
     * Micro-only cores reject the mips16 command. The last two entries tell which ISA is active at
     * reset.
     */
    public static enum CpuInstructionSet
    {
        HDI_MIPS16,
        HDI_MIPS32,
        HDI_MIPS64,
        // New instruction set types for MIPS ISA 32 Revision 5
        // Processors that do not have MIPS16e are classified as
        // microMIPs only and HDI will not allow the "mips16"
        // command to be executed. MIPS32 and microMIPS ISAs may
        // be switched between via the "minst {m32 | micro)" command,
        // just as the MIPS16e & MIPS32 parts are switched between
        // using the mips16 command.
        HDI_MICROMIPS_ONLY,
        HDI_MIPS32_AT_RESET_AND_MICROMIPS,
        HDI_MICROMIPS_AT_RESET_AND_MIPS32
    };

    /**
     * Known versions are declared oldest first, so compareTo orders them. HDI_EJTAG_VER_UNKNOWN
     * sorts below 2.0, so check for it before any "at least" test, or an unknown version counts as
     * the oldest.
     */
    static enum CpuEjtagVersion
    {
        HDI_EJTAG_VER_UNKNOWN, //  version unavailable or not properly interpreted
        HDI_EJTAG_2_0,
        HDI_EJTAG_2_5,
        HDI_EJTAG_2_6,
        HDI_EJTAG_3_1,
        HDI_EJTAG_4_0,
        HDI_EJTAG_5_0,
        HDI_EJTAG_6_0
    }
}
