/*
 * Builds the decoding settings for one traced core, or for the CM section when the core number is
 * 15, from a map of named trace-control and CPU configuration register values. Values arrive
 * either through the long constructor, which initializes at once, or as parsed TCF section values,
 * after which init() checks the required registers for the file version and then runs
 * initialize(). initialize() picks the core type from PRID, derives many public flags and widths
 * from register bits, and applies static name=value overrides by reflection. For core 0 only, it
 * also sets engine-wide statics and configures the trace-frame decoders. The object can also print
 * its settings and write its registers in save-file form.
 */
package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.model.ITraceSource;
import com.selnerel.trace.dq.pdtrace.PerfCounterTracker;
import com.selnerel.trace.dq.pdtrace.Tmoas;
import com.selnerel.trace.dq.pdtrace.Tmoas2;
import com.selnerel.trace.dq.pdtrace.cm35.CM35_TF1;
import com.selnerel.trace.dq.pdtrace.cm35.CM35_TF2;
import com.selnerel.trace.dq.pdtrace.cm35.CM35_TF3;
import com.selnerel.trace.dq.pdtrace.cm35.CM35_TF4;
import com.selnerel.trace.dq.pdtrace.cm35.CM35_TF5;
import com.selnerel.trace.dq.pdtrace.cm35.CM35_TF6;
import com.selnerel.trace.dq.pdtrace.tfm.TF2;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TF4;
import com.selnerel.trace.dq.pdtrace.tfm.TF5;
import com.selnerel.trace.dq.pdtrace.tfm.TF6;
import com.selnerel.trace.dq.pdtrace.tfm.TF8;
import com.selnerel.trace.dq.pdtrace.tfm.TF8SDBID;
import com.selnerel.trace.dq.util.dasm.DaTinyDasm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class DeviceConfiguration {

    /**
     * Map keys for the section's core number and TCF file version. isValid reads the version key,
     * and it is never required or reported as an extra register.
     */
    static final String TCF_CORE = "core";
    static final String TCF_VERSION = "version";

    private static final String REG_TCBCONTROLA = "tcbcontrola";
    private static final String REG_TCBCONTROLB = "tcbcontrolb";
    private static final String REG_TCBCONTROLC = "tcbcontrolc";
    private static final String REG_TCBCONTROLD = "tcbcontrold";
    private static final String REG_TCBCONTROLE = "tcbcontrole";
    private static final String REG_TCBCONFIG = "tcbconfig";
    private static final String REG_CONFIG = "config";
    private static final String REG_CONFIG1 = "config1";
    private static final String REG_CONFIG3 = "config3";
    private static final String REG_PRID = "prid";
    private static final String REG_IFCTL = "ifctl";
    private static final String REG_TCBSYS = "tcbsys";
    private static final String REG_GUESTIDBITWIDTH = "guestidbitwidth";
    private static final String REG_CONFIG4 = "config4";
    private static final String REG_IFCTL2 = "ifctl2";
    private static final String REG_TFCONFIG = "tfconfig";
    private static final String REG_TFCONTROL = "tfcontrol";
    private static final String REG_CONFIG5 = "config5";
    private static final String REG_CONFIG6 = "config6";
    private static final String REG_CONFIG7 = "config7";
    private static final String REG_GCR_CL_SDB_CONFIG = "gcr_cl_sdb_config";
    private static final String REG_GCR_SDB_CONFIG = "gcr_sdb_config";
    private static final String REG_GCR_CO_SDB_CONFIG = "gcr_co_sdb_config";
    private static final String REG_GCR_DB_TCBCONTROLD = "gcr_db_tcbcontrold";
    private static final String REG_GCR_DB_TCBCONTROLE = "gcr_db_tcbcontrole";
    private static final String REG_GCR_DB_TCBPERFCNTR = "gcr_db_tcbperfcntr";
    private static final String REG_GCR_CONFIG = "gcr_config";

    /**
     * Every register name a section may supply. createRegisterMap seeds each name with zero, and
     * both constructors use this list to set the parsed flags. The version key is not in it, so it
     * is never seeded.
     */
    private static final String[] COMPLETE_REGISTER_LIST = {
        TCF_CORE,
        REG_TCBCONTROLA,
        REG_TCBCONTROLB,
        REG_TCBCONTROLC,
        REG_TCBCONTROLD,
        REG_TCBCONTROLE,
        REG_TCBCONFIG,
        REG_CONFIG,
        REG_CONFIG1,
        REG_CONFIG3,
        REG_PRID,
        REG_IFCTL,
        REG_TCBSYS,
        REG_GUESTIDBITWIDTH,
        REG_CONFIG4,
        REG_IFCTL2,
        REG_TFCONFIG,
        REG_TFCONTROL,
        REG_CONFIG5,
        REG_CONFIG7,
        REG_GCR_CL_SDB_CONFIG,
        REG_GCR_SDB_CONFIG,
        REG_GCR_CO_SDB_CONFIG,
        REG_GCR_DB_TCBCONTROLD,
        REG_GCR_DB_TCBCONTROLE,
        REG_GCR_DB_TCBPERFCNTR,
        REG_GCR_CONFIG
    };

    /**
     * Registers a CM section (core 15) must supply for TCF versions 2 to 4, as REQUIRED_REGISTERS
     * indexes them.
     */
    private static final String[] CM_VER1_NAMES = {
        TCF_CORE,
        REG_TCBCONTROLB,
        REG_TCBCONTROLD,
        REG_TCBCONTROLE,
        REG_TCBCONFIG
    };

    /**
     * CM requirement for TCF version 5. It adds the TF and GCR registers that initializeCm and
     * getCmRegister read.
     */
    private static final String[] CM_VER5_NAMES = {
        TCF_CORE,
        REG_TCBCONTROLB,
        REG_TCBCONTROLD,
        REG_TCBCONTROLE,
        REG_TCBCONFIG,
        REG_TFCONFIG,
        REG_TFCONTROL,
        REG_GCR_SDB_CONFIG,
        REG_GCR_DB_TCBCONTROLD,
        REG_GCR_DB_TCBCONTROLE,
        REG_GCR_DB_TCBPERFCNTR,
        REG_GCR_CONFIG
    };

    /**
     * Core requirement for TCF version 1. Each later CORE_VERn list repeats the one before it and
     * appends newer registers.
     */
    private static final String[] CORE_VER1_NAMES = {
        TCF_CORE,
        REG_TCBCONTROLA,
        REG_TCBCONTROLB,
        REG_TCBCONTROLC,
        REG_TCBCONTROLD,
        REG_TCBCONTROLE,
        REG_TCBCONFIG,
        REG_CONFIG,
        REG_CONFIG1,
        REG_CONFIG3,
        REG_PRID,
        REG_IFCTL,
        REG_TCBSYS,
    };

    private static final String[] CORE_VER2_NAMES = {
        TCF_CORE,
        REG_TCBCONTROLA,
        REG_TCBCONTROLB,
        REG_TCBCONTROLC,
        REG_TCBCONTROLD,
        REG_TCBCONTROLE,
        REG_TCBCONFIG,
        REG_CONFIG,
        REG_CONFIG1,
        REG_CONFIG3,
        REG_PRID,
        REG_IFCTL,
        REG_TCBSYS,
        REG_GUESTIDBITWIDTH,
        REG_CONFIG4,
    };

    private static final String[] CORE_VER3_NAMES = {
        TCF_CORE,
        REG_TCBCONTROLA,
        REG_TCBCONTROLB,
        REG_TCBCONTROLC,
        REG_TCBCONTROLD,
        REG_TCBCONTROLE,
        REG_TCBCONFIG,
        REG_CONFIG,
        REG_CONFIG1,
        REG_CONFIG3,
        REG_PRID,
        REG_IFCTL,
        REG_TCBSYS,
        REG_GUESTIDBITWIDTH,
        REG_CONFIG4,
        REG_IFCTL2
    };

    private static final String[] CORE_VER4_NAMES = {
        TCF_CORE,
        REG_TCBCONTROLA,
        REG_TCBCONTROLB,
        REG_TCBCONTROLC,
        REG_TCBCONTROLD,
        REG_TCBCONTROLE,
        REG_TCBCONFIG,
        REG_CONFIG,
        REG_CONFIG1,
        REG_CONFIG3,
        REG_PRID,
        REG_IFCTL,
        REG_TCBSYS,
        REG_GUESTIDBITWIDTH,
        REG_CONFIG4,
        REG_IFCTL2,
        REG_CONFIG5,
        REG_CONFIG7
    };
    /**
     * Core requirement for TCF version 5, which is also the version toSaveFileString writes.
     */
    private static final String[] CORE_VER5_NAMES = {
        TCF_CORE,
        REG_TCBCONTROLA,
        REG_TCBCONTROLB,
        REG_TCBCONTROLC,
        REG_TCBCONTROLD,
        REG_TCBCONTROLE,
        REG_TCBCONFIG,
        REG_CONFIG,
        REG_CONFIG1,
        REG_CONFIG3,
        REG_PRID,
        REG_IFCTL,
        REG_TCBSYS,
        REG_GUESTIDBITWIDTH,
        REG_CONFIG4,
        REG_IFCTL2,
        REG_CONFIG5,
        REG_CONFIG7,
        REG_GCR_CL_SDB_CONFIG
    };

    /**
     * Core models decodeCPUType can return. initialize folds them into the private isCPU flags,
     * and those flags select most derived settings.
     */
    public enum CoreType {
        CORE_TYPE_4KC, CORE_TYPE_4KM, CORE_TYPE_4KP, CORE_TYPE_4KEC
        , CORE_TYPE_4KEM, CORE_TYPE_4KEP, CORE_TYPE_4KSC, CORE_TYPE_4KSD
        , CORE_TYPE_M4K
        , CORE_TYPE_24KC, CORE_TYPE_24KF, CORE_TYPE_24KEC, CORE_TYPE_24KEF
        , CORE_TYPE_34KC, CORE_TYPE_34KF
        , CORE_TYPE_5KC, CORE_TYPE_5KF
        , CORE_TYPE_20KC
        , CORE_TYPE_25KF
        , CORE_TYPE_AU1000, CORE_TYPE_AU1100, CORE_TYPE_AU1200, CORE_TYPE_AU1500
        , CORE_TYPE_AU1550
        , CORE_TYPE_74KC, CORE_TYPE_74KF
        , CORE_TYPE_84KC, CORE_TYPE_84KF
        , CORE_TYPE_BCM
        , CORE_TYPE_1004KC, CORE_TYPE_1004KF
        , CORE_TYPE_1074KC, CORE_TYPE_1074KF
        , CORE_TYPE_M14KC, CORE_TYPE_M14K, CORE_TYPE_M14KF
        , CORE_TYPE_MP32
        , CORE_TYPE_M14KE, CORE_TYPE_M14KEC
        , CORE_TYPE_PROAPTIV, CORE_TYPE_PROAPTIV_CM
        , CORE_TYPE_INTERAPTIV, CORE_TYPE_INTERAPTIV_CM
        , CORE_TYPE_P5600, CORE_TYPE_I6400, CORE_TYPE_P6600
        , CORE_TYPE_I6500
    }

    // data order field widths, indexed by the TCBCONTROLC data order length
    private static final int DO_WIDTHS[]  = {4, 5, 6, 8};

    /**
     * Set by initialize from the method of the same name, and used to choose the TMO and TPC
     * look-ahead limits.
     */
    public boolean hasExtendedTraceStartLookahead = false;

    /**
     * Register values keyed by the lower-case names above. Reads unbox the stored Long, so a name
     * missing from the map throws a NullPointerException when read as a long.
     */
    private HashMap<String, Long> dqRegisters = new HashMap<>();
    /**
     * Records whether each register name came from input rather than from the zero seed.
     * getCmRegister refuses any register marked false.
     */
    private HashMap<String, Boolean> parsedDqRegisters = new HashMap<>();
    /**
     * Performance counter control values, keyed first by context number and then by counter
     * number. The counter list and the save-file writer both read it.
     */
    private HashMap<Long, HashMap<Integer, Long>> pcRegisters = new HashMap<>();

    /**
     * Set in initialize from CONFIG3 bits 10, 28 and 1 in that order.
     */
    public boolean isDspAse;
    public boolean isMsa;
    public boolean isSmart;
    public String contextIdDisplayString;

    /**
     * Default divisor, replaced by the long constructor's argument.
     */
    public int traceCycleCounterDivisor = 2;
    public boolean traceHasFlags = false;
    /**
     * Starts from the engine's command-line version setting.
     */
    public int Version = MipsDequeEngine.vers;
    public boolean hasLsmBit = false;
    public long coreNumber = 0;
    /**
     * Bit counts for the trace-frame decoders. calculateTfShifts and calculateCmTfShifts raise the
     * first three to 22, 53 and 29 when CM trace is on.
     */
    public int TF1_CM_BITCNT = 14;
    public int TF2_CM_BITCNT = 45;
    public int TF3_CM_BITCNT = 18;
    public int TF4_CM_BITCNT = 4;
    public boolean noUpperData;
    public boolean isPerfCounterTracingEnabled;

    private boolean isPerformanceCounterDataEnabled;

    public boolean mtTraceTypeCoarse;
    public int contextIdBitMask;
    protected boolean helpOnly;

    /**
     * Low four bits of TCBCONFIG, set first in initialize, and -1 before that. Below 2,
     * TCBCONTROLD is read as zero; below 3, TCBCONTROLE is too.
     */
    public int tcbRev = -1;

    // These variables are derived from register values
    public CoreType mipsCore;

    /**
     * Comes from CONFIG3 bit 2 in initialize.
     */
    public boolean isMtAse = false;
    public boolean enhancedInsComp = false;
    public String insCompWidthFormat = "%3s";
    public boolean cycleAccurateTrace = false;
    public boolean isTmFuncCallReturn = false;
    public boolean traceInstructionMisses = false;
    public boolean traceLoadStoreMisses = false;
    public boolean allLoadStoresAreMisses = false;
    public boolean isFilteredDataTrace = false;
    public boolean traceCapturedLoadAddress = false;
    public boolean traceCapturedLoadData = false;
    public boolean traceCapturedStoreAddress = false;
    public boolean traceCapturedStoreData = false;
    public boolean traceCapturedLoadStoreAddressData = false;
    public boolean traceCapturedLoadTpc = false;
    public boolean traceCapturedStoreTpc = false;
    public boolean traceCapturedPC = false;
    public boolean useCmBitForLSMCacheMiss = false;
    public boolean traceIncludesContextId = false;
    public boolean traceContainsPerformanceCounterData = false;
    public boolean isTracePerfCounterOnIPC = false;
    public boolean utmEnabled = false;
    /**
     * Instruction-completion mask. initialize widens it to 0xF on cores that take the wider field.
     */
    public int insCompMask = 0x7;
    public int contextIdBitCount = -1;
    /**
     * IFCTL2 bits 10-11 when iflow trace is on, otherwise left at 0.
     */
    public long deltaCycleDivide = 0;
    public long numberClockTicks = 1;
    /**
     * Set by calculateDoWidth to 4, 5, 6 or 8 bits.
     */
    public int dataOrderFieldWidth = 0;
    public boolean adwBit = false;
    public int adwBits = 0;
    public int adwUnits = 0;
    public int cmTraceLevel = 0;
    public boolean hasCmTrace = false;
    public int tmSyncPeriodFieldValue = 0;
    public int tmSyncPeriodExtFieldValue = 0;
    /**
     * Derived in initialize as 2 to the power (5 + ext*8 + field) from two TCBCONTROLA fields.
     */
    public long syncPeriodCycles;
    public boolean tmIflowEst = false;
    public boolean tmIflowCyc = false;

    public boolean isIflowTrace = false;
    public boolean isMicromipsAse = false;
    public boolean isBigEndian = false;

    /**
     * Raw PRID value copied in initialize. isCPU1004KMr2 reads bits 2 to 4 of it.
     */
    private int prid = 0;
    public long release = 1; //assume release one until we know differently
    /**
     * The possible values of CONFIG bits 13-14 that initialize stores in archType. Any value other
     * than ARCH_MIPS32 selects 64-bit address masks and formats.
     */
    public static final int ARCH_MIPS32 = 0;
    public static final int ARCH_MIPS6432 = 1;
    public static final int ARCH_MIPS64 = 2;

    public long archType;
    public long virtualAddressMask;
    public String virtualAddressFormat;
    public int asidMask;
    public String asidFormat;
    public long virtualAddressFormatWidth;
    public long signed16BitAdMask;
    public long signed8BitAdMask;
    public long isam;
    public long payLoadMask = 0;

    public static final long SAMURAI_VA_LENGTH = 56;
    public static final long SUPERVISOR_BASE = 0x4000000000000000L;
    public static final long XPHYSICAL_BASE = 0x8000000000000000L;
    public static final long XPHYSICAL_OFFSET = 59;
    public static final long SAMURAI_SEG_SHIFT = 54;
    public static final long SAMURAI_CCA_SHIFT = 51;
    public static final long SAMURAI_ERR_SHIFT = 50;
    public static final long SAMURAI_BIT47_SHIFT = 47;

    public long trace_contexts = 8;
    public boolean isVzAse = false;
    public int guestIDBitCount = 0;
    public int guestIdBitMask = 0;
    public boolean isMmuTlb = false;
    public boolean extendAsidTo10bits = false;

    public int iflowTraceRevision = 1;

    /**
     * Set by init only after isValid and initialize both finish without throwing.
     */
    public boolean isFileParseSucessful = false;
    /**
     * Holds the reportMissing text when required registers are missing; empty otherwise.
     */
    private String parseError = "";
    boolean haveValidTarget;
    public boolean vcidPresent;
    public boolean canHaveSignExtended16BitAd;
    public boolean canHaveSignExtended8BitAd;
    public boolean reportSlotInformation;

    public int tmoLookAheadLimit;
    public int tpcLookAheadLimit;
    public boolean useExtendedIBInscomp = false;
    public boolean tmoasHasIbt = false;
    public boolean tmoasHasVpId = false;
    public boolean supportsUpr128 = false;
    public boolean supportsMsa = false;

    public boolean tf8HasTraceFlags = false;
    public boolean supportsTf8 = false;
    public boolean isPdtXicAvailable = false;

    /**
     * Section core number taken from the parsed 'core' entry. 15 selects the CM path and 0 runs
     * the engine-wide setup in initialize. The long constructor never sets it, so it stays 0
     * there.
     */
    int targetCore;

    public boolean traceContainsPerformanceCounterCounter;
    public boolean traceVpValid;
    public int tracedVp = -1;

    public boolean isDualIssuePipelineCpu;
    public boolean alternateTsaTla;
    public boolean mips16variantE2;

    public String dasmModeMips16;
    public String dasmModeMicromips = "micromips";
    public String dasmModeMips32 = "mips32";
    public String dasmModeMips64 = "mips64";

    public boolean supportsCopywUcopyw;
    public boolean supportsMips16e2SaveRestore;
    public boolean traceAllBranches;
    public boolean perfCountersStartInOrder = false;

    private boolean isCPU1004K;
    private boolean isCPUP5600;
    private boolean isCPUP6600;
    private boolean isCPUProAptiv;
    private boolean isCPUI6400;
    private boolean isCPUI6500;
    private boolean isCPU74K;
    private boolean isCPUInteraptivCm;
    private boolean isCPU1074K;
    private boolean isCPU84K;
    private boolean isCPU34K;
    public boolean isCPUMultiTc;
    public boolean isCPUMultiCore;
    public boolean autoConsumeFirstTpc;
    public boolean unsupportedCoreType;
    /**
     * Set in initialize only for cores that take the delta-2 instruction-completion branch.
     */
    public boolean hasCmBit = false;
    public boolean hasUpper128 = false;
    public boolean useSamuraiClassAddressReconstruction = false;
    /**
     * Extra data-order width from 0 to 3, which calculateDoWidth sets only for the listed core
     * flags.
     */
    public int dataOrderWidthDelta = 0;
    public boolean isIflowV2 = false;
    public boolean isIflowV3 = false;

    /**
     * Extra instruction-completion bits beyond the 3-bit default, from 0 to 2.
     */
    public int enhancedInscompDelta = 0;
    /**
     * Section 3 text handed to the parsed-values constructor; this class stores it without reading
     * it.
     */
    public StringBuilder section3Content;

    public boolean traceHasCid = false;
    public boolean msaDataTraceEnabled;
    public boolean msaDataTraceCapable;

    /**
     * getCmRegister uses it to reach the core-15 configuration. On core 0, initialize also records
     * the CM version and off-chip trace in it.
     */
    private TargetConfiguration targetConfiguration;
    /**
     * Raw parsed values, kept so isValid can compare the keys actually supplied with the required
     * list, without counting the zero seeds.
     */
    private HashMap<String, Long> parsedRegs;

    /**
     * Leaves helpOnly false; every public constructor chains here first.
     */
    protected DeviceConfiguration() {
        helpOnly = false;
    }

    /**
     * Builds an uninitialized instance whose toString lists field names and type codes without
     * values. The argument is not read.
     */
    public DeviceConfiguration(boolean help) {

        this();
        helpOnly = true;
    }

    /**
     * Takes each core register as its own argument, marks every complete-list name as parsed, and
     * runs initialize at once, skipping the isValid check. The core number is never set, so
     * targetCore stays 0 and the engine-wide setup runs.
     */
    public DeviceConfiguration(long registerTcbControlA,
            long registerTcbControlB,
            long registerTcbControlC,
            long registerTcbControlD,
            long registerTcbControlE,
            long registerTcbConfig,
            long registerConfig,
            long registerConfig1,
            long registerConfig3,
            long registerConfig4,
            long guestIDBitCount,
            long registerPrid,
            long registerIflowControl,
            HashMap<Long, HashMap<Integer, Long>> perfCtrlRegsMap,
            int traceCycleCounterDivisor,
            long registerTcbSys,
            long registerIflowControl2,
            long tfconfig,
            long tfcontrol,
            long config5,
            long config6,
            long config7) {

        this();
        dqRegisters.put(REG_TCBCONTROLA, registerTcbControlA);
        dqRegisters.put(REG_TCBCONTROLB, registerTcbControlB);
        dqRegisters.put(REG_TCBCONTROLC, registerTcbControlC);
        dqRegisters.put(REG_TCBCONTROLD, registerTcbControlD);
        dqRegisters.put(REG_TCBCONTROLE, registerTcbControlE);
        dqRegisters.put(REG_TCBCONFIG, registerTcbConfig);
        dqRegisters.put(REG_CONFIG, registerConfig);
        dqRegisters.put(REG_CONFIG1, registerConfig1);
        dqRegisters.put(REG_CONFIG3, registerConfig3);
        dqRegisters.put(REG_CONFIG4, registerConfig4);
        dqRegisters.put(REG_GUESTIDBITWIDTH, guestIDBitCount);
        dqRegisters.put(REG_PRID, registerPrid);
        dqRegisters.put(REG_IFCTL, registerIflowControl);
        dqRegisters.put(REG_TCBSYS, registerTcbSys);
        dqRegisters.put(REG_IFCTL2, registerIflowControl2);
        dqRegisters.put(REG_TFCONFIG, tfconfig);
        dqRegisters.put(REG_TFCONTROL, tfcontrol);
        dqRegisters.put(REG_CONFIG5, config5);
        dqRegisters.put(REG_CONFIG6, config6);
        dqRegisters.put(REG_CONFIG7, config7);

        for (String r : COMPLETE_REGISTER_LIST) {
            parsedDqRegisters.put(r, true);
        }

        // This stores a reference to the caller's map, so later changes the caller makes to it
        // show up here.
        pcRegisters = perfCtrlRegsMap;
        this.traceCycleCounterDivisor = traceCycleCounterDivisor;
        initialize();
    }

    /**
     * Stores parsed section values over a zero-seeded map and marks as parsed only the keys
     * present in the input. It does not initialize, so callers must call init() afterwards.
     */
    public DeviceConfiguration(HashMap<String, Long> s1ParsedValues,
            HashMap<Long, HashMap<Integer, Long>> perfCounterRegs,
            StringBuilder section3Content,
            TargetConfiguration targetConfiguration) {
        this();

        this.targetConfiguration = targetConfiguration;
        parsedRegs = s1ParsedValues;
        // The zero seed lets initialize read any listed register without a null check. The parsed
        // flags still show which registers were really supplied.
        dqRegisters = createRegisterMap();
        for (String r : COMPLETE_REGISTER_LIST) {
            parsedDqRegisters.put(r, false);
        }
        dqRegisters.putAll(s1ParsedValues);
        for (String r : s1ParsedValues.keySet()) {
            parsedDqRegisters.put(r, true);
        }
        pcRegisters = perfCounterRegs;
        this.section3Content = section3Content;
        // A section with no core entry keeps the zero seed and is treated as core 0.
        targetCore = dqRegisters.get(TCF_CORE).intValue();
        haveValidTarget = true;
    }

    /**
     * Returns a fixed message when parseError is null. An empty string means no missing-register
     * report was made.
     */
    public String getParserError() {
        if (parseError == null) {
            return "unknown error";
        } else {
            return parseError;
        }
    }

    /**
     * Reads the two-bit data order length at TCBCONTROLC bits 28-29 and looks up its width;
     * 0x20000000 gives length 2 and width 6. It reads the isCPU flags, so initialize must call it
     * after setting them.
     */
    private void calculateDoWidth() {
        long doLength = (dqRegisters.get(REG_TCBCONTROLC) >> 28) & 3;
        if (doLength < DO_WIDTHS.length) {
            dataOrderFieldWidth = DO_WIDTHS[(int) doLength];
        } else {
            dataOrderFieldWidth = 0;
        }

        // On the listed core flags the delta follows the width: 4 gives 0, 5 gives 1, 6 gives 2
        // and 8 gives 3. All other cores keep 0.
        dataOrderWidthDelta = 0;
        if ( isCPU74K
                || isCPU1074K
                || isCPUProAptiv
                || isCPUInteraptivCm
                || isCPUP5600
                || isCPUP6600
                ) {
            switch ( dataOrderFieldWidth ) {
                case 5:
                    dataOrderWidthDelta = 1;
                    break;
                case 6:
                    dataOrderWidthDelta = 2;
                    break;
                case 8:
                    dataOrderWidthDelta = 3;
                    break;
            }
        }
    }

    /**
     * Returns the source field width in bits. With isCPUI6500 it reads CM TFCONFIG bits 21-23 plus
     * one, so a missing CM section throws; with isCPUI6400 it is 3. Other cores double TCBCONTROLB
     * bits 26-27, so a field value of 2 gives 4 bits and 0 gives none.
     */
    public int getSrcFieldBitCount() {
        if (isCPUI6500) {
            return (int) ((getCmRegister(REG_TFCONFIG) >> 21) & 7) + 1;
        } else if (isCPUI6400) {
            return 3;
        } else {
            return (int) ((dqRegisters.get(REG_TCBCONTROLB) >> 26) & 3) * 2;
        }

    }

    /**
     * Pushes the tag, data and source widths into the trace source. Data width is 256 on
     * isCPUI6400 or isCPUI6500, 128 on isCPUP6600 and 64 otherwise. The last value passed is the
     * bit count left after the tag and source bits, for example 64 - (4 + 4) = 56.
     */
    public void calculateSrcFieldItems(ITraceSource ts) {
        int tagWidth;
        int _srcDataWidth = isCPUI6400 || isCPUI6500 ? 256: 64;
        _srcDataWidth = isCPUP6600 ? 128 : _srcDataWidth;

        if ( isCPUI6400 || isCPUI6500)  {
            // Tag width is CM TFCONFIG bits 24-25 plus five, which gives 5 to 8. This read also
            // throws when there is no CM section.
            tagWidth = (int) (((getCmRegister(REG_TFCONFIG) >> 24) & 3) + 5);
        } else if (isCPUP6600) {
            tagWidth = 5;
        } else {
            tagWidth = 4;
        }

        ts.setTagWidth(tagWidth);
        ts.setSrcDataWidth(_srcDataWidth);

        int srcBits = getSrcFieldBitCount();
        ts.setSrcFieldBitCount(srcBits);
        ts.setTfDataMask(_srcDataWidth - (tagWidth + srcBits));
    }

    /**
     * Static name-to-value pairs from targetconfig: arguments. Every instance shares them until
     * reset() replaces the map.
     */
    private static HashMap<String, String> overrideMap = new HashMap<>();

    /**
     * Applies each override to the public field of the same name. Names that match no public field
     * are skipped without a message.
     */
    private void applyOverrides() {
        for (String name : overrideMap.keySet()) {
            String value = overrideMap.get(name);
            Field f = getField(name);
            if (f == null) {
                continue;
            }
            setOverrideValue(f, value);
        }

    }

    /**
     * Converts the text by the field's declared type. An int uses parseInt; a long takes decimal
     * or 0x-prefixed hex; a boolean is true only for 'true' in any case; a String is stored as
     * given. Fields of other types are left unchanged but are still logged.
     */
    private void setOverrideValue(Field f, String value) {
        try {
            if (f.getType().getSimpleName().contentEquals("int")
                    || f.getType().getSimpleName().contentEquals("Integer")) {
                // parseInt accepts decimal only. A hex value for an int field throws
                // NumberFormatException, a subclass of IllegalArgumentException, so the catch
                // below prints it and the field keeps its value.
                f.set(this, Integer.parseInt(value));
            } else if (f.getType().getSimpleName().contentEquals("long")
                    || f.getType().getSimpleName().contentEquals("Long")) {
                long l;
                // Hex is parsed through BigInteger, so a full 64-bit value such as
                // 0xFFFFFFFFFFFFFFFF is accepted and becomes -1 in longValue. Long.parseLong with
                // radix 16 would reject that value.
                if (value.toLowerCase().startsWith("0x")) {
                    BigInteger b = new BigInteger(value.substring(2), 16);
                    l = b.longValue();
                } else {
                    l = Long.parseLong(value);
                }

                f.set(this, l);
            } else if (f.getType().getSimpleName().contentEquals("boolean")
                    || f.getType().getSimpleName().contentEquals("Boolean")) {
                f.setBoolean(this, value.compareToIgnoreCase("true") == 0);
            } else if (f.getType().getSimpleName().contentEquals("String")) {
                f.set(this, value);
            }

            MipsDequeEngine.debug(3, "override target configuration: " + f.getName() + " = " + value);

        } catch (IllegalArgumentException | IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Class.getField finds only public fields, inherited ones included. Any lookup failure returns
     * null.
     */
    private Field getField(String name) {
        String n = name;
        try {
            Field f = this.getClass().getField(n);
            return f;
        } catch (NoSuchFieldException | SecurityException e) {
            //ignore
            return null;
        }
    }

    /**
     * Lists every non-final declared field with a one-letter type code and '*' when an override
     * exists. In help mode only names are printed. Otherwise longs print as unsigned hex, the
     * other listed types through toString, and any other type as '?'.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Start of Target Configuration Settings: \n");
        sb.append("Note: Override any of these using: targetconfig:<name>=<value>\n");
        sb.append("Note: b=boolean, i=integer, l=long, s=string, '*' indicates override\n");
        ArrayList<String> l = new ArrayList<>();
        for (Field f : this.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            String type = f.getType().getSimpleName();
            // typ is the lower-case first letter of the type name plus '*' or a space, so an
            // overridden boolean becomes 'b*'.
            String typ = type.toLowerCase().substring(0, 1) + (hasOverride(f.getName()) ? "*" : " ");
            if (!Modifier.isFinal(f.getModifiers())) {
                if (type.contentEquals("boolean")
                        || type.contentEquals("int")
                        || type.contentEquals("long")
                        || type.contentEquals("String")) {
                    try {
                        if (helpOnly) {
                            l.add("    " + typ + " " + f.getName() + "\n");
                        } else {
                            String value;
                            if (type.contentEquals("long")) {
                                // Negative longs are moved into the unsigned range first, so -1
                                // prints as 0xFFFFFFFFFFFFFFFF.
                                BigInteger bi = parseBigIntegerPositive(Long.toString(f.getLong(this)), 64);
                                value = "0x" + bi.toString(16).toUpperCase();
                            } else {
                                f.setAccessible(true);
                                value = f.get(this) == null ? "(null)" : f.get(this).toString();
                            }

                            l.add("    " + typ + " " + f.getName() + "="
                                    + value + "\n");
                        }

                    } catch (IllegalArgumentException | IllegalAccessException ex) {
                        l.add("    " + typ + " " + f.getType().getName() + ": " + f.getName() + "=" + ex.getMessage() + "\n");
                    }
                } else {
                    l.add("    " + typ + " " + f.getName() + "="
                            + "?" + "\n");
                }
            }
        }
        // Every line starts with four spaces, two type characters and a space. Skipping those
        // seven characters sorts the lines by field name, ignoring case.
        Collections.sort(l, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.toLowerCase().substring(7).compareTo(o2.toLowerCase().substring(7));
            }
        });

        for (String s : l) {
            sb.append(s);
        }
        sb.append("End of Target Configuration Settings\n\n");
        return sb.toString();
    }

    private boolean hasOverride(String name) {
        return overrideMap.containsKey(name);
    }

    /**
     * Adds 2^bitlen to a negative value to get its unsigned form; non-negative values come back
     * unchanged. For example, '-2' with 64 bits becomes 2^64 - 2.
     */
    public static BigInteger parseBigIntegerPositive(String num, int bitlen) {
        BigInteger b = new BigInteger(num);
        if (b.compareTo(BigInteger.ZERO) < 0) {
            b = b.add(BigInteger.ONE.shiftLeft(bitlen));
        }
        return b;
    }

    private static HashMap<String, Long> createRegisterMap() {

        HashMap<String, Long> newMap = new HashMap<>();
        for (String r : COMPLETE_REGISTER_LIST) {
            newMap.put(r, 0L);
        }

        return newMap;
    }

    /**
     * Sorted, comma-separated names from the last satifies call that are neither in the required
     * list nor the version key.
     */
    String extraRegisters = "";

    /**
     * Counts supplied names that appear in the required list and collects the rest as extras. It
     * returns true only when that count equals the required length. Key-set input has unique
     * names, so that means every required name is present.
     */
    private boolean satifies(Iterator<String> haves, String[] needs) {
        ArrayList<String> n = new ArrayList<>(Arrays.asList(needs));
        ArrayList<String> extras = new ArrayList<>();
        int haveCount = 0;
        String have;
        while (haves.hasNext()) {
            have = haves.next();
            if (n.contains(have)) {
                haveCount++;
            } else if (!have.equals(TCF_VERSION)) {
                extras.add(have);
            }
        }

        //report extra TCF registers
        Collections.sort(extras);
        StringBuilder sb = new StringBuilder();

        for (String e : extras) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(e);
        }
        extraRegisters = sb.toString();

        return (haveCount == needs.length);
    }

    /**
     * Indexed first by section kind (0 for a core, 1 for CM) and then by TCF version. A null entry
     * means nothing is checked; this covers version 0 for both kinds and version 1 for CM.
     */
    private final static String[][][] REQUIRED_REGISTERS = new String[][][]{{
        null,
        CORE_VER1_NAMES,
        CORE_VER2_NAMES,
        CORE_VER3_NAMES,
        CORE_VER4_NAMES,
        CORE_VER5_NAMES},

        {null, null, CM_VER1_NAMES, CM_VER1_NAMES, CM_VER1_NAMES, CM_VER5_NAMES}
    };

    /*
     * Check for any required registers missing for the target core, using the
     * TCF version from the registers map (or the version given on the command line).
     */
    private boolean isValid(int targetCore) {
        // The map needs a version entry; without one, intValue on the missing value throws a
        // NullPointerException.
        int tcfFileVersion = dqRegisters.get(TCF_VERSION).intValue();
        int list = (targetCore == 15) ? 1 : 0;
        // A non-zero engine version overrides the file's. A version above 5 indexes past the table
        // and throws.
        tcfFileVersion = (MipsDequeEngine.vers != 0) ? MipsDequeEngine.vers : tcfFileVersion;

        String[] requiredRegisters = REQUIRED_REGISTERS[list][tcfFileVersion];
        if (requiredRegisters == null) {
            // no register list for this version; assume valid
            return true;
        }

        // When fail-on-tcf-errors is present, a missing or unrecognized register throws. Otherwise
        // both are printed and the section is still accepted, since every path that does not throw
        // returns true.
        boolean failOnError = CmdLineArgs.argIsPresent("fail-on-tcf-errors");

        if (!satifies(parsedRegs.keySet().iterator(),
                requiredRegisters)) {
            parseError = reportMissing(tcfFileVersion,
                    parsedRegs.keySet().iterator(),
                    requiredRegisters);

            if (failOnError) {
                throw new RuntimeException(parseError);
            }

            ConsoleOut.println(parseError);
        }

        // satifies fills extraRegisters as a side effect, so this check must come after that call.
        if (!extraRegisters.isEmpty()) {
            if (failOnError) {
                throw new RuntimeException("Unrecognized registers detected: " + extraRegisters);
            }
            ConsoleOut.println(extraRegisters);
        }
        return true;
    }

    /**
     * Removes each supplied name from a copy of the required list and reports what is left, each
     * name followed by a space. With the CM version 5 list and only 'core' supplied, the message
     * lists the other eleven names.
     */
    private String reportMissing(int version,
            Iterator<String> haves,
            String[] needs) {

        ArrayList<String> n = new ArrayList<>(Arrays.asList(needs));
        String have;
        while (haves.hasNext()) {
            have = haves.next();
            n.remove(have);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("TCF Version ");
        sb.append(version);
        sb.append(" data is missing the following: ");
        for (String need : n) {
            sb.append(need);
            sb.append(" ");
        }

        return sb.toString();
    }

    /**
     * Reads a register from the core-15 section held by the target configuration. It throws when
     * there is no target configuration, no CM section, or when the CM section did not supply the
     * register.
     */
    private long getCmRegister(String register) {
        if ( targetConfiguration != null ) {

            DeviceConfiguration d = targetConfiguration.getDeviceConfiguration(15);
            if ( d != null) {
                if (d.parsedDqRegisters.get(register)) {
                    return d.dqRegisters.get(register);
                } else {
                    throw new RuntimeException("Missing required CM register:" + register);
                }
            }
        }
        throw new RuntimeException("Missing CORE=CM section");
    }


    /**
     * Decodes a CM TCBCONTROLD value. It reads single bits 0-2, a two-bit level at bits 3-4, flags
     * at bits 5 and 7, and a 4-bit value at bits 8-11. Eight 2-bit port fields follow, port i at
     * bits 16+2i, so port 3 is bits 22-23.
     */
    public class CM35_TCBCONTROLD {

        public final boolean CM_TC_EN;
        public final boolean GLBL_CM_TC_EN;
        public final boolean AE;
        public final int T_LEVEL;
        public final boolean IO;
        public final boolean WB;
        public final int TW_SRC_VAL;
        public final int PORTS = 8;
        public final int[] PX_CTL = new int[PORTS];

        public CM35_TCBCONTROLD(long val) {
            CM_TC_EN = bitSet(val, 0);
            GLBL_CM_TC_EN = bitSet(val, 1);
            AE = bitSet(val, 2);
            T_LEVEL = (int) ((val >> 3) & 3);
            IO = bitSet(val, 5);
            WB = bitSet(val, 7);
            TW_SRC_VAL = (int) ((val >> 8) & 0xf);
            for (int i = 0; i < PORTS; i++) {
                PX_CTL[i] = (int) ((val >> (16 + i * 2)) & 3);
            }
        }
    }

    /**
     * Decodes bits 0 and 8 of a CM TCBCONTROLE value.
     */
    public class CM35_TCBCONTROLE {

        public final boolean PERFC_TC_IMPL;
        public final boolean CM_TC_IDLE;

        public CM35_TCBCONTROLE(long val) {
            PERFC_TC_IMPL = bitSet(val, 0);
            CM_TC_IDLE = bitSet(val, 8);
        }

    }

    /**
     * Decodes bits 0 and 10 of a CM TCBPERFCNTR value.
     */
    public class CM35_TCBPERFCNTR {

        public final boolean PERFC_TC_EN;
        public final boolean PERFC_TC_DELAY;

        public CM35_TCBPERFCNTR(long val) {

            PERFC_TC_EN = bitSet(val, 0);
            PERFC_TC_DELAY = bitSet(val, 10);
        }

    }

    /**
     * Splits a GCR config value into its low byte and the four bits above it.
     */
    public class CM35_GCRCONFIG {

        public final int pcores;
        public final int numiocus;

        public CM35_GCRCONFIG(long val) {
            pcores = (int) (val & 0xff);
            numiocus = (int) ((val >> 8) & 0xf);
        }
    }

    /**
     * Decoded views of the CM registers, null until initializeCm runs for core 15.
     */
    public CM35_TCBCONTROLD cmTcbControlD = null;
    public CM35_TCBCONTROLE cmTcbControlE = null;
    public CM35_TCBPERFCNTR cmTcbPerfCntr = null;
    public CM35_GCRCONFIG cmGcrConfig = null;

    /**
     * CM path of initialize. It takes the trace level and the decoded register views from the
     * GCR_DB registers rather than the core TCBCONTROLD, then configures the CM frame decoders.
     * Each register it reads must be in the map, which the zero seed of the parsed-values
     * constructor provides.
     */
    private void initializeCm() {

        long registerTcbControlD = dqRegisters.get(REG_GCR_DB_TCBCONTROLD);

        cmTraceLevel = (int) ((registerTcbControlD >> 3) & 3);
        hasCmTrace = cmTraceLevel > 0;
        cmTcbControlD = new CM35_TCBCONTROLD(registerTcbControlD);
        cmTcbControlE = new CM35_TCBCONTROLE(dqRegisters.get(REG_GCR_DB_TCBCONTROLE));
        cmTcbPerfCntr = new CM35_TCBPERFCNTR(dqRegisters.get(REG_GCR_DB_TCBPERFCNTR));
        cmGcrConfig = new CM35_GCRCONFIG(dqRegisters.get(REG_GCR_CONFIG));

        calculateCmTfShifts();
    }

    /**
     * Derives every setting from the register map, so the order of steps matters. The core type is
     * decoded before the isCPU flags are set, and the flags before calculateDoWidth and the source
     * field lookup. The iflow revision comes before the version checks, and overrides after all
     * derivation but before the core-0 setup and the debug dump.
     */
    void initialize() {
        tcbRev = (int) (dqRegisters.get(REG_TCBCONFIG) & 0xF);
        // Core 15 is the CM section. It uses its own registers and skips all CPU derivation.
        if (targetCore == 15) {
            initializeCm();
            return;
        }

        // Null for a PRID that decodeCPUType does not match; every isCPU flag below is then false.
        mipsCore = decodeCPUType();

        long registerConfig = dqRegisters.get(REG_CONFIG);
        long registerConfig3 = dqRegisters.get(REG_CONFIG3);
        long registerConfig4 = dqRegisters.get(REG_CONFIG4);

        long registerTcbControlA = dqRegisters.get(REG_TCBCONTROLA);
        long registerTcbControlB = dqRegisters.get(REG_TCBCONTROLB);
        long registerTcbControlC = dqRegisters.get(REG_TCBCONTROLC);

        // Older trace block revisions lack TCBCONTROLD and TCBCONTROLE, so these read as zero and
        // every flag taken from them is false.
        long registerTcbControlD = tcbRev >= 2 ? dqRegisters.get(REG_TCBCONTROLD) : 0;
        long registerTcbControlE = tcbRev >= 3 ? dqRegisters.get(REG_TCBCONTROLE) : 0;

        isIflowTrace = bitSet(registerConfig3, 8);

        // The IFCTL registers are read only when CONFIG3 bit 8 reports iflow trace; otherwise they
        // count as zero.
        long registerIflowControl = isIflowTrace ? dqRegisters.get(REG_IFCTL) : 0;
        long registerIflowControl2 = isIflowTrace ? dqRegisters.get(REG_IFCTL2) : 0;

        // An all-ones CONFIG4 is treated as zero, so bit 28 does not set extendAsidTo10bits.
        if (registerConfig4 == 0xFFFFFFFFL) {
            registerConfig4 = 0;
        }

        // commonly checked CPUs
        isCPUProAptiv = mipsCore == CoreType.CORE_TYPE_PROAPTIV
                || mipsCore == CoreType.CORE_TYPE_PROAPTIV_CM;

        isCPUP5600 = mipsCore == CoreType.CORE_TYPE_P5600;
        isCPUP6600 = mipsCore == CoreType.CORE_TYPE_P6600;

        isCPU1004K = mipsCore == CoreType.CORE_TYPE_1004KC
                || mipsCore == CoreType.CORE_TYPE_1004KF;

        isCPUI6400 = mipsCore == CoreType.CORE_TYPE_I6400;
        isCPUI6500 = mipsCore == CoreType.CORE_TYPE_I6500;

        isCPU74K = mipsCore == CoreType.CORE_TYPE_74KC
                || mipsCore == CoreType.CORE_TYPE_74KF;

        isCPUInteraptivCm = mipsCore == CoreType.CORE_TYPE_INTERAPTIV_CM;

        isCPU1074K = mipsCore == CoreType.CORE_TYPE_1074KF
                || mipsCore == CoreType.CORE_TYPE_1074KC;

        isCPU84K = mipsCore == CoreType.CORE_TYPE_84KC
                || mipsCore == CoreType.CORE_TYPE_84KF;

        isCPU34K = mipsCore == CoreType.CORE_TYPE_34KC
                || mipsCore == CoreType.CORE_TYPE_34KF;

        // CM revision
        if (isCPUI6500) {
            // This engine-wide value is written on every call, so the last section initialized
            // decides it.
            MipsDequeEngine.cmRev = 35;
        } else {
            MipsDequeEngine.cmRev = 20;
        }

        autoConsumeFirstTpc = isCPU74K
                || isCPU1074K
                || isCPUProAptiv;

        unsupportedCoreType = (mipsCore == CoreType.CORE_TYPE_4KC)
                || (mipsCore == CoreType.CORE_TYPE_4KM)
                || (mipsCore == CoreType.CORE_TYPE_4KP)
                || (mipsCore == CoreType.CORE_TYPE_4KEC)
                || (mipsCore == CoreType.CORE_TYPE_4KEM)
                || (mipsCore == CoreType.CORE_TYPE_4KEP)
                || (mipsCore == CoreType.CORE_TYPE_4KSC)
                || (mipsCore == CoreType.CORE_TYPE_4KSD);

        isCPUMultiTc = isCPU1004K
                || isCPUInteraptivCm
                || isCPU34K || mipsCore == CoreType.CORE_TYPE_INTERAPTIV;

        isCPUMultiCore = isCPU1004K
                || isCPU1074K
                || isCPUProAptiv
                || isCPUInteraptivCm
                || mipsCore == CoreType.CORE_TYPE_INTERAPTIV;

        isBigEndian = bitSet(registerConfig, 15);
        // Set if either CONFIG3 bit 14 or bit 15 is set.
        isMicromipsAse = ((registerConfig3 >> 14) & 3) > 0;
        isVzAse = bitSet(registerConfig3, 23);
        // isMmuTlb is false only when CONFIG bits 7-9 equal 3.
        isMmuTlb = ((registerConfig >> 7) & 7) != 3;
        extendAsidTo10bits = bitSet(registerConfig4, 28);

        // Only isCPUI6400 or isCPUI6500 cores read the low two bits of TCBCONTROLC; any non-zero
        // value sets vcidPresent.
        vcidPresent = (isCPUI6400 || isCPUI6500) ? (registerTcbControlC & 3) != 0 : false;

        isMtAse = (registerConfig3 & 0x4) == 0x4;
        // isCPUI6400 and isCPUI6500 cores label contexts 'vp'; all others use 'tc'.
        contextIdDisplayString = (isCPUI6400 || isCPUI6500) ? "vp" : "tc";

        isDspAse = (registerConfig3 & 0x400) == 0x400;
        isMsa = (registerConfig3 & 0x10000000) == 0x10000000;
        isSmart = (registerConfig3 & 0x2) == 0x2;

        // TCBCONTROLA bit 28 has two uses, depending on the core. It enables enhanced instruction
        // completion on the 1004K, 1074K and 74K flags, and the context id in the trace on
        // isCPUI6400 or isCPUI6500.
        enhancedInsComp = (isCPU1004K || isCPU1074K || isCPU74K)
                && bitSet(registerTcbControlA, 28);

        traceHasCid = (isCPUI6400 || isCPUI6500)
                && bitSet(registerTcbControlA, 28);

        enhancedInscompDelta = 0;
        // Picks the instruction-completion width. && binds tighter than ||, so the second test is
        // (enhanced and isCPU74K) or CORE_TYPE_PROAPTIV, and the third is (enhanced and
        // isCPU1074K) or one of the listed types. CORE_TYPE_P5600 gets mask 0xF, delta 2 and the
        // CM bit; a 1074K without the enable keeps mask 0x7 with delta 1.
        if (!enhancedInsComp && isCPU1074K) {
            // without IC enabled in TCBCONTROLA, 1074K traces four bits instead of three
            enhancedInscompDelta = 1;
            insCompWidthFormat = "%4s";
        } else if (enhancedInsComp && isCPU74K || mipsCore == CoreType.CORE_TYPE_PROAPTIV) {
            insCompMask = 0xF;
            enhancedInscompDelta = 1;
            insCompWidthFormat = "%4s";
        } else if (enhancedInsComp && isCPU1074K
                || mipsCore == CoreType.CORE_TYPE_PROAPTIV_CM
                || mipsCore == CoreType.CORE_TYPE_P5600
                || mipsCore == CoreType.CORE_TYPE_I6400
                || mipsCore == CoreType.CORE_TYPE_I6500
                || mipsCore == CoreType.CORE_TYPE_P6600) {
            insCompMask = 0xF;
            enhancedInscompDelta = 2;
            insCompWidthFormat = "%4s";
            hasCmBit = true;
        }

        hasUpper128 = isCPUP5600;
        canHaveSignExtended16BitAd = isCPUP6600
                || isCPUP5600
                || isCPU74K
                || isCPUProAptiv
                || isCPU1074K
                || isCPUI6400
                || isCPUI6500;
        canHaveSignExtended8BitAd = isCPUI6400 || isCPUI6500;

        // TCBCONTROLB bit 11 gates all three flag kinds, and TCBCONTROLA bits 3, 1 and 2 pick each
        // one. traceHasFlags is set when any of them is on.
        cycleAccurateTrace = bitSet(registerTcbControlB, 2);
        isTmFuncCallReturn = bitSet(registerTcbControlB, 11) & bitSet(registerTcbControlA, 3);
        traceInstructionMisses = bitSet(registerTcbControlB, 11) & bitSet(registerTcbControlA, 1);
        traceLoadStoreMisses = bitSet(registerTcbControlB, 11) & bitSet(registerTcbControlA, 2);
        traceHasFlags = isTmFuncCallReturn || traceInstructionMisses || traceLoadStoreMisses;

        // Iflow trace takes the filtered-data bit, the cycle divide and the UTM enable from IFCTL
        // and IFCTL2. Other trace takes the filter bit from TCBCONTROLB bit 17.
        if (isIflowTrace) {
            isFilteredDataTrace = bitSet(registerIflowControl, 13);
            deltaCycleDivide = (registerIflowControl2 >> 10) & 3;
            utmEnabled = bitSet(registerIflowControl2, 9);
        } else {
            isFilteredDataTrace = bitSet(registerTcbControlB, 17);
        }
        traceCapturedPC = bitSet(registerTcbControlC, 23);
        traceCapturedLoadAddress = bitSet(registerTcbControlC, 24);
        traceCapturedStoreAddress = bitSet(registerTcbControlC, 25);
        // Load or store data counts as captured only when TCBCONTROLA bits 24-25 equal 2 and
        // TCBCONTROLC bit 26 (loads) or 27 (stores) is set.
        traceCapturedLoadData = fieldIs(registerTcbControlA, 24, 3, 2)
                && bitSet(registerTcbControlC, 26);
        traceCapturedStoreData = fieldIs(registerTcbControlA, 24, 3, 2)
                && bitSet(registerTcbControlC, 27);
        // This is computed before the miss-tracing block below forces address flags on, so
        // allLoadStoresAreMisses sees only the register bits.
        traceCapturedLoadStoreAddressData = traceCapturedLoadAddress || traceCapturedLoadData
                || traceCapturedStoreAddress || traceCapturedStoreData;
        useCmBitForLSMCacheMiss = isCPUI6500;

        // With miss tracing on and nothing captured that identifies a load (or store), the address
        // flag is forced on and the TPC flag is set. The TPC expression is true in this branch,
        // because its operands were just tested false.
        if (traceLoadStoreMisses) {
            if (!traceCapturedLoadAddress && !traceCapturedPC && !traceCapturedLoadData) {
                traceCapturedLoadTpc = !traceCapturedLoadData && !traceCapturedLoadAddress;
                traceCapturedLoadAddress = true;
            }
            if (!traceCapturedStoreAddress && !traceCapturedPC && !traceCapturedStoreData) {
                traceCapturedStoreTpc = !traceCapturedStoreData && !traceCapturedStoreAddress;
                traceCapturedStoreAddress = true;
            }
        }
        // with miss tracing and no address, data or PC capture, every traced load/store is a miss
        if (traceLoadStoreMisses
                && !traceCapturedLoadStoreAddressData
                && !traceCapturedPC) {
            allLoadStoresAreMisses = true;
        }

        traceIncludesContextId = bitSet(registerTcbControlC, 0);

        // When TCBCONTROLC bit 13 is set, the 8-bit field at bits 5-12 becomes the traced VP;
        // otherwise tracedVp keeps its -1 default.
        traceVpValid = bitSet(registerTcbControlC, 13);
        if (traceVpValid) {
            tracedVp = (int) ((registerTcbControlC >> 5) & 0xff);
        }

        // Performance counter data is in the trace only when TCBCONTROLE bit 1 is set and bits 2-5
        // are non-zero.
        isPerfCounterTracingEnabled = bitSet(registerTcbControlE, 1);
        isPerformanceCounterDataEnabled = ((registerTcbControlE >> 2) & 0xf) > 0;
        traceContainsPerformanceCounterData = isPerformanceCounterDataEnabled && isPerfCounterTracingEnabled;
        // The counter-counter needs trace block revision 3 or higher. It is off whenever
        // isCPUI6400, isCPUI6500, isCPU34K, isCPUInteraptivCm or isCPU1004K is set, or
        // isCPU1004KMr2 returns true.
        traceContainsPerformanceCounterCounter = tcbRev >= 3
                && !(isCPUI6400 || isCPUI6500)
                && !isCPU34K
                && !isCPUInteraptivCm
                && !isCPU1004K
                && !isCPU1004KMr2();

        isTracePerfCounterOnIPC = bitSet(registerTcbControlE, 2);

        //number of bits used to report context id (trace id or vp id)
        contextIdBitCount = 0;
        contextIdBitMask = 0;

        mtTraceTypeCoarse = bitSet(registerTcbControlC, 1);

        // A context id field is used when MT and context-id tracing are both on, or on
        // isCPUI6400/isCPUI6500 with context-id tracing and TCBCONTROLC bit 1 clear. Its width is
        // TCBCONTROLC bits 2-4 plus one, so 1 to 8 bits; a field value of 3 gives 4 bits and mask
        // 0xF.
        if ((isMtAse && traceIncludesContextId)
                || (((isCPUI6400 || isCPUI6500)
                & traceIncludesContextId
                & !mtTraceTypeCoarse))) {

            contextIdBitCount = (int) (((registerTcbControlC >> 2) & 7) + 1);
            contextIdBitMask = (1 << contextIdBitCount) - 1;
        }
        isDualIssuePipelineCpu = isCPUProAptiv
                || isCPU74K
                || isCPUI6400
                || isCPUI6500;

        calculateDoWidth();
        adwBit = bitSet(registerTcbControlA, 23);
        // Two-bit fields taken from TCBCONTROLE bits 11-12 and bits 9-10.
        adwBits = ((int) (registerTcbControlE >> 11)) & 0x3;
        adwUnits = ((int) (registerTcbControlE >> 9)) & 0x3;

        // Same bit layout as the CM path, but read from the core TCBCONTROLD, which is zero below
        // revision 2.
        cmTraceLevel = (int) ((registerTcbControlD >> 3) & 3);
        hasCmTrace = cmTraceLevel > 0;

        tmSyncPeriodFieldValue = (int) ((registerTcbControlA >> 20) & 7);

        tmSyncPeriodExtFieldValue = (int) ((registerTcbControlA >> 30) & 3);

        // The ext field supplies the high bits of the factor. Ext 1 with field 3 gives factor 11
        // and 2^16 = 65536 cycles. The largest pair, 3 and 7, gives 2^36, which still fits in a
        // long.
        int compositeSyncPeriodFactor = (tmSyncPeriodExtFieldValue << 3)
                + tmSyncPeriodFieldValue;
        syncPeriodCycles = 1L << (5 + compositeSyncPeriodFactor);

        if (isIflowTrace) {
            tmIflowEst = bitSet(registerIflowControl, 9);
            tmIflowCyc = bitSet(registerIflowControl, 14);

            // Non-zero IFCTL bits 16-17 give revision 3, otherwise 2. Without iflow trace the
            // field keeps its default of 1, which neither version check matches.
            iflowTraceRevision = ((int) ((registerIflowControl >> 16) & 3) > 0) ? 3 : 2;

        }

        // Both checks read iflowTraceRevision, so they must come after the block above.
        isIflowV2 = isIFLOW_VERSION2();
        isIflowV3 = isIFLOW_VERSION_3();
        prid = (int) (long) dqRegisters.get(REG_PRID);

        // these cpus use the source field for core number
        int sbc = getSrcFieldBitCount();
        // On cores with a source field, coreNumber is the low sbc bits of TCBCONTROLB from bit 3;
        // a 4-bit field takes bits 3-6. With isCPUI6500 this lookup needs the CM section, as in
        // getSrcFieldBitCount.
        if ( sbc > 0 ) {
            coreNumber = (int) ((registerTcbControlB >> 3) & ((1 << sbc) -1));
        }


        // MSA data trace needs both TCBCONTROLE enable bits
        msaDataTraceCapable = isCPUI6500;
        msaDataTraceEnabled = msaDataTraceCapable
                && bitSet(registerTcbControlE, 24)
                && bitSet(registerTcbControlE, 23);

        noUpperData = bitSet(registerTcbControlE, 25);
        // archType comes from CONFIG bits 13-14 and release from bits 10-12.
        archType = (registerConfig >> 13) & 0x3;
        release = (registerConfig >> 10) & 0x7;
        // Trace block revision 6 and later use 16-bit ASIDs printed as four hex digits. Earlier
        // revisions use 8 bits printed as two digits.
        if ( tcbRev >= 6) {
            asidMask = 0xffff;
            asidFormat = "0x%1$04X";
        } else {
            asidMask = 0xff;
            asidFormat = "0x%1$02X";
        }


        // Any archType other than 0 gets 64-bit masks and 16-digit formats. The signed masks cover
        // the bits above a sign-extended 16-bit or 8-bit address.
        if (archType == ARCH_MIPS32) {
            virtualAddressMask = 0xffffffffL;
            signed16BitAdMask = 0xffff0000L;
            signed8BitAdMask = 0xffffff00L;

            virtualAddressFormat = "0x%1$08X";
            virtualAddressFormatWidth = 8;
        } else {

            virtualAddressMask = 0xffffffffffffffffL;
            signed16BitAdMask = 0xffffffffffff0000L;
            signed8BitAdMask = 0xffffffffffffff00L;
            virtualAddressFormat = "0x%1$016X";
            virtualAddressFormatWidth = 16;
        }

        hasLsmBit = isCPU1004K
                || isCPUInteraptivCm;

        guestIDBitCount = dqRegisters.get(REG_GUESTIDBITWIDTH).intValue();
        // A width of 0 gives mask 0, and a width of 8 gives 0xFF.
        guestIdBitMask = (1 << guestIDBitCount) - 1;

        reportSlotInformation = isCPU74K || isCPU1074K;
        // The method of the same name reads the isCPU flags, so this must come after they are set.
        hasExtendedTraceStartLookahead = hasExtendedTraceStartLookahead();
        // Cores with extended look-ahead use 5 frames for both limits, or 7 on
        // isCPUI6400/isCPUI6500. All other cores use 12 for TMO and 2 for TPC.
        tmoLookAheadLimit = hasExtendedTraceStartLookahead
                ? (!(isCPUI6400 || isCPUI6500) ? 4 + 1 : 6 + 1) : 12;
        tpcLookAheadLimit = hasExtendedTraceStartLookahead
                ? (!(isCPUI6400 || isCPUI6500) ? 4 + 1 : 6 + 1) : 2;

        // addressing
        useSamuraiClassAddressReconstruction = isCPUI6400 || isCPUP6600 || isCPUI6500;

        // TMOAS
        useExtendedIBInscomp = isCPUI6400 || isCPUI6500;
        tmoasHasIbt = isCPUI6400 || isCPUI6500;
        tmoasHasVpId = isCPUI6400 || isCPUI6500;

        supportsUpr128 = isCPUProAptiv || isCPUP5600|| isCPUP6600 || isCPUI6400 || isCPUI6500;
        supportsMsa = isCPUProAptiv || isCPUP5600 || isCPUP6600
                || isCPUI6400 ;

        tf8HasTraceFlags = isCPUProAptiv || isCPU1074K || isCPUP5600 || isCPUP6600;
        supportsTf8 = isCPUProAptiv || isCPU1074K || isCPUI6500;
        isPdtXicAvailable = isCPU74K || isCPU84K || isCPU1074K || isCPUProAptiv;

        alternateTsaTla = isCPU1004KMr2();

        mips16variantE2 = isCPUInteraptivMr2();
        dasmModeMips16 = mips16variantE2 ? "mips16e2" : "mips16";

        // CONFIG7 bits 22 and 23 count only when isCPUInteraptivMr2 is true.
        supportsCopywUcopyw = mips16variantE2 && bitSet(dqRegisters.get(REG_CONFIG7), 22);
        supportsMips16e2SaveRestore = mips16variantE2 && bitSet(dqRegisters.get(REG_CONFIG7), 23);

        traceAllBranches = bitSet(registerTcbControlA, 19);
        perfCountersStartInOrder = isCPUI6400 || isCPUI6500;

        // Overrides come after all derivation above, so any derived field can be forced. They come
        // before the core-0 block, so forced values reach the decoders configured there. Values
        // derived earlier from a forced field are not recomputed.
        applyOverrides();

        // Only core 0 sets the engine-wide frame, prestart and target configuration values. The
        // frame range is multiplied in place, so this block must run once per run, or the range is
        // scaled again. targetConfiguration is updated here when one is present.
        if (targetCore == 0) {
            // isCPUI6400, isCPUI6500 and isCPUP6600 cores use a multiplier of 1000 with three
            // decimals; all others use 100 with two.
            MipsDequeEngine.frameMultiplier = (isCPUI6400 || isCPUI6500 || isCPUP6600) ? 1000 : 100;
            MipsDequeEngine.frameFormatter = MipsDequeEngine.frameMultiplier == 100 ? "%9.2f" : "%10.3f";
            MipsDequeEngine.frameCommaFormatter = MipsDequeEngine.frameMultiplier == 100 ? "%,9.2f" : "%,10.3f";
            // For example, a requested range of 5 to 10 becomes 500 to 1000 when the multiplier is
            // 100.
            if (MipsDequeEngine.argFrameRange != null) {
                MipsDequeEngine.argFrameRange.startFrame *= MipsDequeEngine.frameMultiplier;
                MipsDequeEngine.argFrameRange.endFrame *= MipsDequeEngine.frameMultiplier;
            }
            // A negative prestart value from the arguments is replaced by 1000.
            MipsDequeEngine.prestart = CmdLineArgs.getIntArgument("prestart");
            MipsDequeEngine.prestart = MipsDequeEngine.prestart < 0 ? 1000 : MipsDequeEngine.prestart;

            if (targetConfiguration != null) {
                // cmVersion is 3 when isCPUI6500 is set and -1 otherwise. TCBCONTROLB bit 1 sets
                // isOffChipTrace.
                targetConfiguration.cmVersion = isCPUI6500 ? 3 : -1;
                targetConfiguration.isOffChipTrace = bitSet(registerTcbControlB, 1);
            }

            // Called with this object once overrides are applied, and before the frame decoders
            // are configured.
            DaTinyDasm.determineIsaExtras( this );

            calculateTfShifts();
        }

        MipsDequeEngine.debug(3, this.toString());
    }

    /**
     * True when the field at shift, after masking, equals value. For example, shift 24, mask 3 and
     * value 2 tests bits 24-25 for binary 10.
     */
    private boolean fieldIs(long register, int shift, int mask, int value) {
        return ((register >> shift) & mask) == value;
    }

    /**
     * Only the two 1004K core types can qualify. For those, PRID bits 2-4 at or below 2 return
     * true, using the prid field that initialize copies from the register.
     */
    private boolean isCPU1004KMr2() {
        if (mipsCore != CoreType.CORE_TYPE_1004KC
                && mipsCore != CoreType.CORE_TYPE_1004KF) {

            return false;
        }
        int minor_ = (prid >>> 2) & 0x7;
        return minor_ <= 2;
    }

    /**
     * True only for the two INTERAPTIV types with CONFIG5 bit 14 set. The result selects the
     * mips16e2 disassembly mode and gates the CONFIG7 extras.
     */
    private boolean isCPUInteraptivMr2() {
        if (mipsCore != CoreType.CORE_TYPE_INTERAPTIV
                && mipsCore != CoreType.CORE_TYPE_INTERAPTIV_CM) {

            return false;
        }
        return ((dqRegisters.get(REG_CONFIG5) >> 14) & 1) == 1;
    }

    /**
     * Moves the bit to position 0 and tests only that bit, so the int cast loses nothing the test
     * needs.
     */
    private boolean bitSet(long reg, int bit) {
        return ((int) (reg >> bit) & 1) == 1;
    }

    /**
     * Configures the core trace-frame decoders with this object; initialize calls it only for core
     * 0. When CM trace is on, the CM bit counts are raised after the decoders are configured.
     */
    private void calculateTfShifts() {
        Tmoas.configure(this);
        Tmoas2.configure(this);
        TF2.configure(this);
        TF3.configure(this);
        TF4.configure(this);
        TF5.configure(this);
        TF6.configure(this);

        TF8.configure(this);
        TF8SDBID.configure(this);

        if (hasCmTrace) {
            TF1_CM_BITCNT = 22;
            TF2_CM_BITCNT = 53;
            TF3_CM_BITCNT = 29;
            TF4_CM_BITCNT = 4;
        }
    }

    /**
     * CM counterpart. When CM trace is on it sets the CM bit counts first, then configures the
     * CM35 frame decoders.
     */
    private void calculateCmTfShifts() {

        if (hasCmTrace) {
            TF1_CM_BITCNT = 22;
            TF2_CM_BITCNT = 53;
            TF3_CM_BITCNT = 29;
            TF4_CM_BITCNT = 4;
        }

        CM35_TF1.configure(this);
        CM35_TF2.configure(this);
        CM35_TF3.configure(this);
        CM35_TF4.configure(this);
        CM35_TF5.configure(this);
        CM35_TF6.configure(this);

        // TODO: calculate CM tf8 shifts: SDBID 
    }

    /**
     * Chooses the core type from PRID. Bits 16-23 select a branch; one branch maps bits 24-31 to a
     * type, and otherwise bits 8-15 pick the core. CONFIG1 bit 0 or CONFIG bit 20 chooses between
     * paired variants, and unmatched values return null. PRID 0x00019700 with CONFIG1 bit 0 set
     * gives CORE_TYPE_74KF.
     */
    private CoreType decodeCPUType() {
        HashMap<String, Long> cpRegs = dqRegisters;
        long registerPrid = cpRegs.get(REG_PRID);
        long registerConfig = cpRegs.get(REG_CONFIG);
        long registerConfig1 = cpRegs.get(REG_CONFIG1);

        boolean isFPU = (registerConfig1 & 1) == 1;
        boolean isMDU = ((registerConfig >> 20) & 1) == 1;

        if (((registerPrid >> 16) & 0xFF) == 0x10) {
            return CoreType.CORE_TYPE_MP32;
        } else if (((registerPrid >> 16) & 0xFF) == 0x02) {
            return CoreType.CORE_TYPE_BCM;
        } else if (((registerPrid >> 16) & 0xFF) == 0x03) {
            switch ((int) (registerPrid >> 24) & 0xFF) {
                case 0:
                    return CoreType.CORE_TYPE_AU1000;
                case 1:
                    return CoreType.CORE_TYPE_AU1500;
                case 2:
                    return CoreType.CORE_TYPE_AU1100;
                case 3:
                    return CoreType.CORE_TYPE_AU1550;
                case 4:
                    return CoreType.CORE_TYPE_AU1200;
                default:
                    return null;
            }
        } else {
            switch ((int) (registerPrid >> 8) & 0xFF) {
                case 0x80:
                    return CoreType.CORE_TYPE_4KC;
                case 0x81:
                    return isFPU ? CoreType.CORE_TYPE_5KF : CoreType.CORE_TYPE_5KC;
                case 0x82:
                    return CoreType.CORE_TYPE_20KC;
                case 0x83:
                    return isMDU ? CoreType.CORE_TYPE_4KP : CoreType.CORE_TYPE_4KM;
                case 0x84:
                    return CoreType.CORE_TYPE_4KEC;
                case 0x85:
                    return isMDU ? CoreType.CORE_TYPE_4KEP : CoreType.CORE_TYPE_4KEM;
                case 0x86:
                    return CoreType.CORE_TYPE_4KSC;
                case 0x87:
                    return CoreType.CORE_TYPE_M4K;
                case 0x88:
                    return CoreType.CORE_TYPE_25KF;
                case 0x90:
                    return CoreType.CORE_TYPE_4KEC;
                case 0x91:
                    return isMDU ? CoreType.CORE_TYPE_4KEP : CoreType.CORE_TYPE_4KEM;
                case 0x92:
                    return CoreType.CORE_TYPE_4KSD;
                case 0x93:
                    return isFPU ? CoreType.CORE_TYPE_24KF : CoreType.CORE_TYPE_24KC;
                case 0x95:
                    return isFPU ? CoreType.CORE_TYPE_34KF : CoreType.CORE_TYPE_34KC;
                case 0x96:
                    return isFPU ? CoreType.CORE_TYPE_24KEF : CoreType.CORE_TYPE_24KEC;
                case 0x97:
                    return isFPU ? CoreType.CORE_TYPE_74KF : CoreType.CORE_TYPE_74KC;
                case 0x98:
                    return isFPU ? CoreType.CORE_TYPE_84KF : CoreType.CORE_TYPE_84KC;
                case 0x99:
                    return isFPU ? CoreType.CORE_TYPE_1004KF : CoreType.CORE_TYPE_1004KC;
                case 0x9a:
                    return isFPU ? CoreType.CORE_TYPE_1074KF : CoreType.CORE_TYPE_1074KC;
                case 0x9b:
                    return CoreType.CORE_TYPE_M14K;
                case 0x9c:
                    return isFPU ? CoreType.CORE_TYPE_M14KF : CoreType.CORE_TYPE_M14KC;
                case 0x9d:
                    return CoreType.CORE_TYPE_M14KE;
                case 0x9e:
                    return CoreType.CORE_TYPE_M14KEC;
                case 0xa0:
                    return CoreType.CORE_TYPE_INTERAPTIV;
                case 0xa1:
                    return CoreType.CORE_TYPE_INTERAPTIV_CM;
                case 0xa2:
                    return CoreType.CORE_TYPE_PROAPTIV;
                case 0xa3:
                    return CoreType.CORE_TYPE_PROAPTIV_CM;
                case 0xa4:
                    return CoreType.CORE_TYPE_P6600;
                case 0xa8:
                    return CoreType.CORE_TYPE_P5600;
                case 0xa9:
                    return CoreType.CORE_TYPE_I6400;
                case 0xb0:
                    return CoreType.CORE_TYPE_I6500;
                default:
                    return null;
            }
        }

    }

    // This save file string does not necessarily match what is in the tcf file, it
    // will be formatted correctly independent of what is in the file, and could
    // include information that was not in the original file if the registers were
    // provided by the user on the command line as such.
    public String toSaveFileString() {
        // Writes section 1 as VERSION 5.0, followed by the core registers, or the CM set for core
        // 15. For non-CM sections the Core line shows coreNumber, taken from the source field, not
        // targetCore. Any exception, including one from a null counter map, is printed and null is
        // returned.
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("[section 1]\n");
            sb.append("VERSION" + "=5.0" + "\n");
            sb.append("Core" + "=" + (targetCore == 15 ? targetCore : coreNumber) + "\n");
            if (targetCore != 15) {
                sb.append("TCBCONTROLA" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TCBCONTROLA)) + "\n");
                sb.append("TCBCONTROLB" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TCBCONTROLB)) + "\n");
                sb.append("TCBCONTROLC" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TCBCONTROLC)) + "\n");
                sb.append("TCBCONTROLD" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TCBCONTROLD)) + "\n");
                sb.append("TCBCONTROLE" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TCBCONTROLE)) + "\n");
                sb.append("TCBCONFIG" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TCBCONFIG)) + "\n");
                sb.append("CONFIG" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_CONFIG)) + "\n");
                sb.append("CONFIG1" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_CONFIG1)) + "\n");
                sb.append("CONFIG3" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_CONFIG3)) + "\n");
                sb.append("PRID" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_PRID)) + "\n");
                sb.append("IFCTL" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_IFCTL)) + "\n");
                sb.append("TCBSYS" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TCBSYS)) + "\n");
                // The guest ID width is written in decimal, unlike the hex registers around it.
                sb.append("guestIDBitWidth" + "=" + dqRegisters.get(REG_GUESTIDBITWIDTH) + "\n");
                sb.append("CONFIG4" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_CONFIG4)) + "\n");
                sb.append("IFCTL2" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_IFCTL2)) + "\n");
                sb.append("CONFIG5" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_CONFIG5)) + "\n");
                sb.append("CONFIG7" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_CONFIG7)) + "\n");
                sb.append("GCR_CL_SDB_CONFIG" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_GCR_CL_SDB_CONFIG)) + "\n");
            } else {
                 sb.append("TCBCONTROLB"+ "=" + String.format("0x%1$08X",dqRegisters.get(REG_TCBCONTROLB)) + "\n");
                sb.append("TCBCONTROLD" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TCBCONTROLD)) + "\n");
                sb.append("TCBCONTROLE" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TCBCONTROLE)) + "\n");
                sb.append("TCBCONFIG" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TCBCONFIG)) + "\n");
                sb.append("TFCONFIG" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TFCONFIG)) + "\n");
                sb.append("TFCONTROL" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_TFCONTROL)) + "\n");
                sb.append("GCR_SDB_CONFIG" + "=" + String.format("0x%1$08X",dqRegisters.get(REG_GCR_SDB_CONFIG)) + "\n");
                sb.append("GCR_DB_TCBCONTROLD" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_GCR_DB_TCBCONTROLD)) + "\n");
                sb.append("GCR_DB_TCBCONTROLE" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_GCR_DB_TCBCONTROLE)) + "\n");
                sb.append("GCR_DB_TCBPERFCNTR" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_GCR_DB_TCBPERFCNTR)) + "\n");
                sb.append("GCR_CONFIG" + "=" + String.format("0x%1$08X", dqRegisters.get(REG_GCR_CONFIG)) + "\n");
           }
            sb.append("\n[section 2]\n");
            String ctrname;
            Iterator<Long> tcIter = pcRegisters.keySet().iterator();
            int sysCounterNumber = 0;
            // Counters get one running number across all contexts, in map iteration order. With
            // context 0 and counter 1 first, the first line is 'C0(pm0)0:1=0x...'.
            while (tcIter.hasNext()) {
                long tcVal = tcIter.next();
                HashMap<Integer, Long> map = pcRegisters.get(tcVal);
                Iterator<Integer> tcCounterIter = map.keySet().iterator();
                while (tcCounterIter.hasNext()) {
                    int tcCounterNum = tcCounterIter.next();
                    long regCtrlVal = map.get(tcCounterNum);
                    ctrname = "C" + sysCounterNumber + "(pm" + sysCounterNumber + ")" + tcVal + ":" + tcCounterNum;
                    sb.append(ctrname + "=" + String.format("0x%1$08X", regCtrlVal) + "\n");
                    sysCounterNumber++;
                }
            }

            sb.append("\n[section 3]\n");
            return sb.toString();

        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
        return null;

    }

    // True if we are using version 2 of the IFLOW trace
    private boolean isIFLOW_VERSION2() {
        // Version 2 needs iflow trace and revision 2, and never applies to CORE_TYPE_M4K.
        if (isIflowTrace) {
            if (mipsCore == CoreType.CORE_TYPE_M4K) {
                return false;
            } else {
                return iflowTraceRevision == 2;
            }
        } else {
            return false;
        }
    }

    private boolean isIFLOW_VERSION_3() {

        if (isIflowTrace) {
            return iflowTraceRevision == 3;
        } else {
            return false;
        }
    }

    /**
     * Returns the 7-bit event number at bits 5-11 of the counter's control value, or -1 when the
     * context or counter is missing. A control value of 0xA0 gives event 5.
     */
    private long getPMCounterEventNumber(long tcNum, int counterNumber) {
        HashMap<Integer, Long> tcCtrlRegs = pcRegisters.get(tcNum);
        if (tcCtrlRegs == null) {
            return -1;
        }
        if (tcCtrlRegs.containsKey(counterNumber)) {
            long regCtrlVal = tcCtrlRegs.get(counterNumber);
            return (regCtrlVal >> 5) & 0x7F;
        }
        return -1;
    }

    /**
     * Lists each counter whose control bit 15 is clear as 'C<n> (<event>)'. n counts every counter
     * seen, listed or not, so a skipped counter leaves a gap in the numbers. It appends 'Cks   '
     * when the counter-counter is present and stores the total in PerfCounterTracker.numCounter. A
     * null map returns an empty list and leaves that total unchanged.
     */
    public ArrayList<String> getEnabledPMCounterList() {
        ArrayList<String> enabledCounters = new ArrayList<>();

        if (pcRegisters == null) {
            return enabledCounters;
        }
        int pmNum = 0;
        String ctrname;
        Iterator<Long> tcIter = pcRegisters.keySet().iterator();

        while (tcIter.hasNext()) {
            long contextId = tcIter.next();
            HashMap<Integer, Long> map = pcRegisters.get(contextId);
            Iterator<Integer> counterIter = map.keySet().iterator();
            while (counterIter.hasNext()) {
                int counterNum = counterIter.next();
                long regCtrlVal = map.get(counterNum);
                if (((regCtrlVal >> 15) & 1) == 0) {
                    long event = getPMCounterEventNumber(contextId, counterNum);
                    ctrname = "C" + pmNum + " (" + event + ")";
                    enabledCounters.add(ctrname);
                }
                pmNum++;
            }
        }

        if (traceContainsPerformanceCounterCounter) {
            enabledCounters.add("Cks   ");
        }
        PerfCounterTracker.numCounter = enabledCounters.size();
        return enabledCounters;
    }

    /**
     * Core flags whose trace start gets the longer look-ahead limits set in initialize.
     */
    private boolean hasExtendedTraceStartLookahead() {
        return isCPUProAptiv
                || isCPU74K
                || isCPU1074K
                || isCPU1004K
                || isCPU34K
                || isCPUI6400
                || isCPUI6500;
    }

    /**
     * Replaces the static override map with an empty one. Later initialize calls then apply no
     * overrides until addTcOverride adds more.
     */
    public static void reset() {
        overrideMap = new HashMap<>();
    }

    /**
     * Parses 'name=value' and keeps it for later initialize calls; a later entry with the same
     * name replaces the earlier one. 'x=' splits into one part and reports a missing
     * <name>=<value>, and '=x' reports an empty name. Names are not checked here; applyOverrides
     * skips unknown ones.
     */
    public static void addTcOverride(String entry) throws Exception {
        String[] parts = entry.split("=");
        
        if ( parts.length < 2) {
            throw new Exception("Error parsing targetconfig:" + entry + ": no <name>=<value>");
        }
        if( parts[0]== null || parts[0].isEmpty()) {
            throw new Exception("Error parsing targetconfig:" + entry + ": no <name> specified");
        }
        
        if( parts[1]== null || parts[1].isEmpty()) {
            throw new Exception("Error parsing targetconfig:" + entry + ": no <value> specified");
        }
        
        overrideMap.put(parts[0],parts[1]);
    }

    /**
     * Returns the five-bit field at TCBCONTROLA bits 13-17.
     */
    public int getTraceModes() {
        return (int) (dqRegisters.get(REG_TCBCONTROLA) >> 13) & 0x1F;
    }

    /**
     * Entry point after the parsed-values constructor: checks the required registers, derives the
     * settings and marks success. isValid either returns true or throws, so the success flag stays
     * false only when an exception leaves this method.
     */
    public void init() {
        if (isValid(targetCore)) {
            initialize();
            isFileParseSucessful = true;
        }
    }
}
