/*
 * Holds the register snapshot of one trace source, either a core or the coherence-manager section
 * numbered 15, and turns it into the public flags, masks and widths that the trace decoders read.
 * A device is built from parsed header values, after which init() checks the required registers
 * for the file version and runs initialize(), or from explicit register values, which runs
 * initialize() at once. initialize() decodes the core type from PRID, derives trace options,
 * applies name=value overrides by reflection, configures the packet-format classes once per run
 * and appends a readable summary. Statics here, in MipsDequeEngine and in the shared
 * TargetConfiguration make the order of device initialization matter.
 */
package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.datiny.DaTinyScript;
import com.selnerel.trace.dq.datiny.Disasm;
import com.selnerel.trace.dq.model.ITraceSource;
import com.selnerel.trace.dq.pdtrace.DataStreamProcessor;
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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Parses the TCF file header and creates a model to track state
 */
public class DeviceConfiguration
{
    /**
     * Key under which the parsed header stores the core number. The value 15 sends initialize()
     * down the coherence-manager path and selects the CM row in isValid() and the CM register
     * block in toSaveFileString().
     */
    static final String TCF_CORE = "core";
    /**
     * Key of the header's format version. isValid() reads it to pick the required register list,
     * and satifies() leaves it out of the unrecognized-register report because it is not a
     * register.
     */
    static final String TCF_VERSION = "version";

    /**
     * Every register name the device knows. createRegisterMap() seeds each one with 0, so a
     * register absent from the header reads as 0 rather than null. The explicit-value constructor
     * marks all of them as parsed.
     */
    private final static String[] COMPLETE_REGISTER_LIST = {
        TCF_CORE,
        "tcbcontrola", "tcbcontrolb",
        "tcbcontrolc", "tcbcontrold",
        "tcbcontrole", "tcbconfig",
        "config", "config1", "config3",
        "prid", "ifctl", "tcbsys",
        "guestidbitwidth", "config4",
        "ifctl2", "tfconfig", "tfcontrol",
        "config5", "config7", "gcr_cl_sdb_config",
        "gcr_sdb_config", "gcr_co_sdb_config",
        "gcr_db_tcbcontrold", "gcr_db_tcbcontrole",
        "gcr_db_tcbperfcntr","gcr_db_pc_ctl",
        "gcr_db_pc_event", "gcr_db_pc_qual0",
        "gcr_db_pc_qual1", "gcr_config",
    };

    /**
     * Registers required in a core-15 section for versions 2 to 4. REQUIRED_REGISTERS reuses this
     * one array in all three of those columns.
     */
    private static final String[] CM_VER1_NAMES = { TCF_CORE, "tcbcontrolb", "tcbcontrold","tcbcontrole","tcbconfig"};

    /**
     * Core-15 requirements from version 5 on: the earlier CM set plus the trace funnel registers
     * and the GCR debug registers that initializeCm() decodes.
     */
    private static final String[] CM_VER5_NAMES = { TCF_CORE, "tcbcontrolb", "tcbcontrold",
        "tcbcontrole", "tcbconfig", "tfconfig", "tfcontrol",
        "gcr_sdb_config", "gcr_db_tcbcontrold",  "gcr_db_tcbcontrole",
        "gcr_db_tcbperfcntr", "gcr_config","gcr_db_pc_ctl",
        "gcr_db_pc_event", "gcr_db_pc_qual0",
        "gcr_db_pc_qual1"};

    /**
     * Core requirements for version 1. Each later CORE_VERn_NAMES repeats the previous list and
     * appends the names that version added, so a header that satisfies version n also carries
     * every earlier name.
     */
    private static final String[] CORE_VER1_NAMES = { TCF_CORE, "tcbcontrola", "tcbcontrolb",
    "tcbcontrolc", "tcbcontrold", "tcbcontrole", "tcbconfig",
    "config", "config1", "config3", "prid", "ifctl", "tcbsys"};

private static final String[] CORE_VER2_NAMES = { TCF_CORE, "tcbcontrola", "tcbcontrolb",
    "tcbcontrolc", "tcbcontrold", "tcbcontrole", "tcbconfig",
    "config", "config1", "config3", "prid", "ifctl", "tcbsys",
    "guestidbitwidth", "config4"};

private static final String[] CORE_VER3_NAMES = { TCF_CORE, "tcbcontrola", "tcbcontrolb",
    "tcbcontrolc", "tcbcontrold", "tcbcontrole", "tcbconfig",
    "config", "config1", "config3", "prid", "ifctl", "tcbsys",
    "guestidbitwidth", "config4", "ifctl2"};

private static final String[] CORE_VER4_NAMES = { TCF_CORE, "tcbcontrola", "tcbcontrolb",
        "tcbcontrolc", "tcbcontrold", "tcbcontrole", "tcbconfig",
        "config", "config1", "config3", "prid", "ifctl", "tcbsys",
        "guestidbitwidth", "config4", "ifctl2", "config5", "config7"};

private static final String[] CORE_VER5_NAMES = { TCF_CORE, "tcbcontrola", "tcbcontrolb",
    "tcbcontrolc", "tcbcontrold", "tcbcontrole", "tcbconfig",
    "config", "config1", "config3", "prid", "ifctl", "tcbsys",
    "guestidbitwidth", "config4", "ifctl2", "config5", "config7",
    "gcr_cl_sdb_config"};


    /**
     * Data-order field widths in bits, indexed by TcbControlC bits 29:28. The two-bit index is 0
     * to 3, so it always selects one of the four entries; for example index 2 gives 6 bits.
     */
    private static final int DO_WIDTHS[] = { 4, 5, 6, 8 };

    /**
     * Core families that decodeCPUType() can return. A PRID it does not match leaves mipsCore
     * null, which makes every private isCPU flag false.
     */
    public enum CoreType
	{
		CORE_TYPE_4KC, CORE_TYPE_4KM, CORE_TYPE_4KP, CORE_TYPE_4KEC, CORE_TYPE_4KEM,
		CORE_TYPE_4KEP, CORE_TYPE_4KSC, CORE_TYPE_4KSD, CORE_TYPE_M4K, CORE_TYPE_24KC,
		CORE_TYPE_24KF, CORE_TYPE_24KEC, CORE_TYPE_24KEF, CORE_TYPE_34KC, CORE_TYPE_34KF,
		CORE_TYPE_5KC, CORE_TYPE_5KF, CORE_TYPE_20KC, CORE_TYPE_25KF, CORE_TYPE_AU1000,
		CORE_TYPE_AU1100, CORE_TYPE_AU1200, CORE_TYPE_AU1500, CORE_TYPE_AU1550, CORE_TYPE_74KC,
		CORE_TYPE_74KF, CORE_TYPE_84KC, CORE_TYPE_84KF, CORE_TYPE_BCM, CORE_TYPE_1004KC,
		CORE_TYPE_1004KF, CORE_TYPE_1074KC, CORE_TYPE_1074KF, CORE_TYPE_M14KC, CORE_TYPE_M14K,
		CORE_TYPE_M14KF, CORE_TYPE_MP32, CORE_TYPE_M14KE, CORE_TYPE_M14KEC, CORE_TYPE_PROAPTIV,
		CORE_TYPE_PROAPTIV_CM, CORE_TYPE_INTERAPTIV, CORE_TYPE_INTERAPTIV_CM, CORE_TYPE_P5600,
		CORE_TYPE_I6400, CORE_TYPE_P6600, CORE_TYPE_I6500,  CORE_TYPE_NINJA,
	}

	/**
	 * Copied from the private method of the same name near the end of initialize(). It then
	 * chooses between the 5/10 lookahead limits and the 12/2 defaults.
	 */
	public boolean hasExtendedTraceStartLookahead = false;
	public boolean isDspAse;
	public boolean isMsa;
	public boolean isSmart;
	/**
	 * Taken from the static MipsDequeEngine.vers at construction, so it reflects whatever that
	 * static holds when the device is created.
	 */
	public int Version = MipsDequeEngine.vers;
	public boolean hasLsmBit = false;
	public long srcId = -1L;

	/**
	 * Low four bits of TcbConfig, set first in initialize(). Below 2 TcbControlD is read as 0,
	 * below 3 TcbControlE is read as 0, and from 6 on the ASID mask widens from 8 to 16 bits.
	 */
	public int tcbRev = -1;
	public CoreType mipsCore;
	public boolean isMtAse = false;
	public boolean enhancedInsComp = false;
	/**
	 * Print width for the instruction-completion field. initialize() changes it to "%4s" for the
	 * core flags that also widen insCompMask or set enhancedInscompDelta.
	 */
	public String insCompWidthFormat = "%3s";
	public boolean cycleAccurateTrace = false;
	public boolean isTmFuncCallReturn = false;
	public boolean tlsif = false;
	public boolean traceInstructionMisses = false;
	public boolean traceLoadStoreMisses = false;
	public boolean allLoadStoresAreMisses = false;
	public boolean isFilteredDataTrace = false;
	public boolean traceCapturedLoadAddress = false;
	public boolean traceCapturedLoadAddressOnCacheMiss = false;
	public boolean traceCapturedLoadData = false;
	public boolean traceCapturedStoreAddress = false;
	public boolean traceCapturedStoreAddressOnCacheMiss = false;
	public boolean traceCapturedStoreData = false;
	public boolean traceCapturedLoadStoreAddressData = false;
	public boolean traceCapturedLoadTpc = false;
	public boolean traceCapturedStoreTpc = false;
	public boolean traceCapturedPC = false;
	public boolean useCmBitForLSMCacheMiss = false;
	public boolean traceIncludesContextId = false;
	public boolean utmEnabled = false;
	/**
	 * Mask for the instruction-completion field, three bits by default. initialize() raises it to
	 * 0xf only in its second and third inscomp branches.
	 */
	public int insCompMask = 7;
	public int contextIdBitCount = -1;
	/**
	 * Filled from IFCTL2 bits 11:10 only when the target uses iflow trace, so it stays 0 for other
	 * trace types.
	 */
	public long deltaCycleDivide = 0L;
	public long numberClockTicks = 1L;
	public boolean traceVpValid;
	/**
	 * Holds TcbControlC bits 12:5 only when traceVpValid is set; otherwise it keeps -1.
	 */
	public int tracedVp = -1;
	public boolean traceAllBranches;
	public boolean perfCountersStartInOrder = false;

	/**
	 * Core-family flags that computeIsCPUBools() sets from mipsCore. Most derived settings in
	 * initialize() and calculateSrcFieldItems() branch on them, so they must be computed before
	 * those steps.
	 */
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
	private boolean isCPUNinja;

	public boolean isNanoMIPS;
    /**
     * For multi-threaded cores.
     */
    public boolean isCPUMultiTc;
    public boolean isCPUMultiCore;
    /**
     * For ProAptiv / 74K / 1074K
     * the first TPC is automatically consumed.
     */
    public boolean autoConsumeFirstTpc;
    /**
     * True when mipsCore is one of the eight 4K-family constants listed in initialize(). It is
     * only assigned in this class.
     */
    public boolean unsupportedCoreType;

    public boolean hasCmBit = false;
    public boolean hasUpper128 = false;
    public boolean useSamuraiClassAddressReconstruction = false;
    /**
     * Extra data-order width, from 0 to 3, that calculateDoWidth() sets only for the core flags
     * listed there. For all other cores it stays 0.
     */
    public int dataOrderWidthDelta = 0;
	public boolean isIflowV2 = false;
	public boolean isIflowV3 = false;
	public int enhancedInscompDelta = 0;
	public StringBuilder section3Content;
	public boolean traceHasCid = false;
	public boolean msaDataTraceEnabled = true;
    public boolean msa20DataTraceCapable;
    /**
     * Shared by all devices of one target. initialize() writes isIflowTrace, cmVersion and
     * isOffChipTrace into it, and getCmRegister() uses it to find the core-15 device.
     */
    public TargetConfiguration targetConfiguration;



	/**
	 * Set from TcbControlE bits 5:2. It counts only together with bit 1 when initialize() computes
	 * traceContainsPerformanceCounterData.
	 */
	private boolean isPerformanceCounterDataEnabled;
	public boolean mtTraceTypeCoarse;
	/**
	 * Low-bit mask covering contextIdBitCount bits. It stays 0 when the trace carries no context
	 * id.
	 */
	public int contextIdBitMask;
	/**
	 * When set by the help constructor, toString() lists field names and type letters without
	 * reading any values.
	 */
	protected boolean helpOnly;

    /**
     * Sets the trace source's field widths from the core flags, so it must run after initialize().
     * The data width is 256 for the isCPUI6400 and isCPUI6500 flags, 128 for isCPUP6600 and 64
     * otherwise. The tag width and, for isCPUI6500, the src width come from the CM device's
     * tfconfig through getCmRegister(), which throws when no core-15 device with tfconfig exists.
     * What is left after the src and tag fields is passed to setTfDataMask.
     */
    public void calculateSrcFieldItems(ITraceSource ts)
	{
		int srcDataWidth = (isCPUI6400 || isCPUI6500) ? 256 : 64;
		if (isCPUP6600) {
		    srcDataWidth = 128; //static config
		}

		int tagWidth;
		if (isCPUI6400 || isCPUI6500) {
		    // The minimum tag width is 5 bits, plus tfconfig bits 25:24. For example, a field
		    // value of 2 gives a 7-bit tag.
		    tagWidth = (int) (5 /*min*/ + ((getCmRegister("tfconfig") >> 24) & 3));
	    } else if (isCPUP6600) {
		    tagWidth = 5; //static config
		} else if (isCPUNinja) {
		    tagWidth = 6; //static config
		} else {
		    tagWidth = 4;
		}
		// A positive override replaces the computed width. The default of -1 leaves the computed
		// value in place.
		if (ovrTagWidthBits > 0){
			tagWidth = ovrTagWidthBits;
			ConsoleOut.println("Forcing tagWidth to be " + tagWidth + " bits");
		}
		if (ovrSrcDataWidthBits > 0) {
			srcDataWidth = ovrSrcDataWidthBits;
			ConsoleOut.println("Forcing srcDataWidth to be " + srcDataWidth + " bits");
		}
		ts.setTagWidth(tagWidth);
		ts.setSrcDataWidth(srcDataWidth);
		int srcBits = getSrcFieldBitCount();
		ts.setSrcFieldBitCount(srcBits);
		// For example, a 64-bit word with a 2-bit src field and a 4-bit tag leaves 64 - (2 + 4) =
		// 58 bits.
		ts.setTfDataMask(srcDataWidth - (srcBits + tagWidth));
	}
	/**
	 * These are public so that a targetconfig:ovrTagWidthBits=<n> entry can set them through
	 * applyOverrides(). Only values above 0 take effect in calculateSrcFieldItems().
	 */
	public int ovrTagWidthBits = -1;
	public int ovrSrcDataWidthBits = -1;

	/**
	 * Writes each entry of the static overrideMap onto the public field of the same name. A name
	 * with no public field is reported on the console and skipped, so one bad name does not stop
	 * the others.
	 */
	private void applyOverrides() {
		for (String name: overrideMap.keySet()){
            String value = overrideMap.get(name);
            Field f = getField(name);
            if (f == null) {
                ConsoleOut.println("Unknown overide setting: " + name);
            }
            else{
                setOverrideValue(f, value);
            }
        }
    }

    /**
     * Converts the text to the field's type, chosen by the type's simple name. A field of any
     * other type is left unchanged, but the debug line is still written. A malformed number raises
     * NumberFormatException, which is an IllegalArgumentException, so it is caught here, printed
     * as a stack trace and the field keeps its old value.
     */
    private void setOverrideValue(Field f, String value) {
        try {
            if (f.getType().getSimpleName().contentEquals("int") ||
                    f.getType().getSimpleName().contentEquals("Integer")) {
                f.set(this, Integer.parseInt(value));
            } else if (f.getType().getSimpleName().contentEquals("long") ||
                       f.getType().getSimpleName().contentEquals("Long")) {
                long l;
                // Hex values go through BigInteger, and longValue() keeps the low 64 bits. For
                // example, 0xFFFFFFFFFFFFFFFF becomes -1, where Long.parseLong would reject the
                // value.
                if (value.toLowerCase().startsWith("0x")) {
                    BigInteger b = new BigInteger(value.substring(2), 16);
                    l = b.longValue();
                }
                else{
                    l = Long.parseLong(value);
                }
                f.set(this, l);
             }
             else if (f.getType().getSimpleName().contentEquals("boolean") ||
                       f.getType().getSimpleName().contentEquals("Boolean")) {
                // Only "true", in any letter case, sets the field. Every other text, such as "1"
                // or "yes", stores false.
                f.setBoolean(this, value.compareToIgnoreCase("true") == 0);
            }
            else if (f.getType().getSimpleName().contentEquals("String")){
                f.set(this, value);
            }
            MipsDequeEngine.debug(3, "override target configuration: " + f.getName() + " = " + value);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Class.getField finds public fields only, so private fields such as isCPUI6400 cannot be
     * overridden. Their names are reported as unknown.
     */
    private Field getField(String name) {
        try {
            return this.getClass().getField(name);
        } catch (NoSuchFieldException | SecurityException e) {
            return null;
        }
    }

    public String toConfigurationSummaryString(){
        return configSummary.toString();
    }


    /**
     * Lists every non-final field declared in this class with its current value, sorted by field
     * name. Long values are shown in hex, and types other than boolean, int, long and String are
     * shown as "?".
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("srcId=");
        sb.append(srcId);
        sb.append("\n");
        sb.append("Start of Target Configuration Settings: \n");
        sb.append("Note: Override any of these using: targetconfig:<name>=<value>\n");
        sb.append("Note: b=boolean, i=integer, l=long, s=string, '*' indicates override\n");

        ArrayList<String> l = new ArrayList<>();
        for (Field f : this.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            String type = f.getType().getSimpleName();
            // The type letter is the first letter of the simple type name in lower case, followed
            // by '*' if the field has an override. For example, an overridden boolean shows "b*"
            // and an int without one shows "i ".
            String typ = type.toLowerCase().substring(0, 1) + ((hasOverride(f.getName()))?"*":" ");
            if (!Modifier.isFinal(f.getModifiers())) {
                if (type.contentEquals("boolean") || type.contentEquals("int") || type.contentEquals("long")
                        || type.contentEquals("String")) {
                    try {
                        if (helpOnly) {
                            l.add("    " + typ + " " + f.getName() + "\n");
                        } else {
                            String value;
                            if (type.contentEquals("long")) {
                                BigInteger bi = BigIntegerFactory.makeBigInteger(f.getLong(this));
                                value = "0x" + bi.toString(16).toUpperCase();
                            } else {
                                f.setAccessible(true);
                                value = f.get(this) == null ? "(null)" : f.get(this).toString();
                            }
                            l.add("    " + typ + " " + f.getName() + "=" + value + "\n");
                        }
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        l.add("    " + typ + " " + f.getType().getName() + ": " + f.getName() + "=" + e.getMessage() + "\n");
                    }
                } else {
                    l.add("    " + typ + " " + f.getName() + "=" + "?" + "\n");
                }
            }
        }
        // Each entry starts with four spaces, two type characters and a space. substring(7)
        // therefore skips to the field name, and the list sorts case-insensitively by name
        // whatever the type or override mark.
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
	 * Static, so every device created afterwards receives the same overrides. Only reset() empties
	 * it.
	 */
	private static HashMap<String, String> overrideMap = new HashMap<String, String>();



	public String contextIdDisplayString;
	/**
	 * Register values by lower-case name. Every name in COMPLETE_REGISTER_LIST is present with 0
	 * as default, plus whatever the header or the explicit constructor adds.
	 */
	private HashMap<String, Long> dqRegisters;
    /**
     * The raw header values as passed in. isValid() checks this map, not dqRegisters, so the
     * seeded zero defaults do not count as present.
     */
    private HashMap<String, Long> parsedRegs;
	/**
	 * Records which names actually came from the source. getCmRegister() consults it so that a
	 * default 0 is never mistaken for a real register value.
	 */
	private HashMap<String, Boolean> parsedDqRegisters;
	/**
	 * Performance-counter control values keyed by context id, then by counter number.
	 * toSaveFileString() and getEnabledPMCounterList() walk it in the same order.
	 */
	private HashMap<Long, HashMap<Integer, Long>> pcRegisters;
	/**
	 * Defaults to 2. Only the explicit-value constructor replaces it.
	 */
	public int traceCycleCounterDivisor = 2;




    public boolean traceHasFlags = false;

	/**
	 * Creates empty maps. The public constructors then replace dqRegisters and fill
	 * parsedDqRegisters.
	 */
	protected DeviceConfiguration() {
        dqRegisters = new HashMap<String, Long>();
        parsedDqRegisters = new HashMap<String, Boolean>();
        pcRegisters = new HashMap<Long, HashMap<Integer, Long>>();
		helpOnly = false;
    }

    /**
     * Builds a device only for listing field names through toString(). No registers are loaded and
     * initialize() is not run.
     */
    public DeviceConfiguration(boolean help) {
        this();
		helpOnly = true;
	}

    /**
     * This path marks every known register as parsed and calls initialize() directly, without
     * isValid(). coreNumber stays 0, so the CM branch is never taken. The device gets a target
     * configuration of its own, holding just itself.
     */
    public DeviceConfiguration(long registerTcbControlA, long registerTcbControlB, long registerTcbControlC,
			long registerTcbControlD, long registerTcbControlE, long registerTcbConfig,
    		long registerConfig, long registerConfig1, long registerConfig3, long registerConfig4,
    		long guestIDBitCount, long registerPrid, long registerIflowControl,
    		HashMap<Long, HashMap<Integer, Long>> perfCtrlRegsMap, int traceCycleCounterDivisor,
    		long registerTcbSys, long registerIflowControl2, long tfconfig, long tfcontrol,
    		long config5, long config6, long config7) {
        this();

        // Replaces the empty map from this() with one seeded with zeros, so the puts below
        // overwrite defaults and any unset name still reads as 0.
        dqRegisters = createRegisterMap();
        dqRegisters.put("tcbcontrola", registerTcbControlA);
        dqRegisters.put("tcbcontrolb", registerTcbControlB);
        dqRegisters.put("tcbcontrolc", registerTcbControlC);
        dqRegisters.put("tcbcontrold", registerTcbControlD);
        dqRegisters.put("tcbcontrole", registerTcbControlE);
        dqRegisters.put("tcbconfig", registerTcbConfig);
        dqRegisters.put("config", registerConfig);
        dqRegisters.put("config1", registerConfig1);
        dqRegisters.put("config3", registerConfig3);
        dqRegisters.put("config4", registerConfig4);
        dqRegisters.put("guestidbitwidth", guestIDBitCount);
        dqRegisters.put("prid", registerPrid);
        dqRegisters.put("ifctl", registerIflowControl);
        dqRegisters.put("tcbsys", registerTcbSys);
        dqRegisters.put("ifctl2",registerIflowControl2);
        dqRegisters.put("tfconfig", tfconfig);
        dqRegisters.put("tfcontrol", tfcontrol);
        dqRegisters.put("config5", config5);
        dqRegisters.put("config6", config6);
        dqRegisters.put("config7", config7);

        for(String r: COMPLETE_REGISTER_LIST){
            parsedDqRegisters.put(r, true);
        }

        pcRegisters = perfCtrlRegsMap;
        this.traceCycleCounterDivisor = traceCycleCounterDivisor;

        targetConfiguration = new TargetConfiguration(this);
        initialize();
        // Must follow initialize(), because srcId is only derived there. For example, srcId 3 on
        // core 0 appends 0 to the list that the shared map keeps under key 3.
        targetConfiguration.srcIdMap.computeIfAbsent((int) srcId, k -> new ArrayList<Integer>()).add(coreNumber);
    }

    /**
     * Loads header values without decoding them, so callers must call init() afterwards before any
     * derived field is meaningful. Names from the header are marked parsed and all other known
     * names stay false.
     */
    public DeviceConfiguration(HashMap<String, Long> s1ParsedValues, HashMap<Long, HashMap<Integer, Long>> perfCounterRegs,
		StringBuilder section3Content, TargetConfiguration targetConfiguration) {
		this();
		this.targetConfiguration = targetConfiguration;
		parsedRegs = s1ParsedValues;
		dqRegisters = createRegisterMap();
        for(String r: COMPLETE_REGISTER_LIST){
            parsedDqRegisters.put(r, false);
        }
		dqRegisters.putAll(s1ParsedValues);
		for(String r: s1ParsedValues.keySet()){
            parsedDqRegisters.put(r, true);
        }
		pcRegisters = perfCounterRegs;
		this.section3Content = section3Content;
		// If the header lacks "core", the seeded default makes coreNumber 0 and the device is
		// treated as an ordinary core.
		coreNumber = dqRegisters.get(TCF_CORE).intValue();
		haveValidTarget = true;
	}

    /**
     * Returns a new map so that each device owns its register values.
     */
    private static HashMap<String, Long> createRegisterMap() {
        HashMap<String, Long> newMap = new HashMap<>();
        for (String r : COMPLETE_REGISTER_LIST) {
            newMap.put(r, 0L);
        }
        return newMap;
    }

    /**
     * Set only by the header constructor.
     */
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
	 * Copied from the "core" register. 15 selects the coherence-manager path in initialize(),
	 * isValid() and toSaveFileString().
	 */
	int coreNumber;
    public boolean isDualIssuePipelineCpu;
    public boolean alternateTsaTla;
	public boolean mips16variantE2;
	public String dasmModeMips16;
	/**
	 * Mode names handed to the disassembly code. initialize() only replaces the MIPS16 name, with
	 * "mips16e2" when isCPUInteraptivMr2() holds.
	 */
	public String dasmModeMicromips = "micromips", dasmModeMips32 = "mips32", dasmModeMips64 = "mips64", dasmModeNanoMips = "nanomips";
	public boolean supportsCopywUcopyw;
	public boolean supportsMips16e2SaveRestore;


    /**
     * Returns the last missing-register report from isValid(), or the empty string if no report
     * was made.
     */
    public String getParserError() {
    	if (parseError==null)
    		return "unknown error";
        return parseError;
    }

    /***********************Private*********************************************/

    private boolean hasExtendedTraceStartLookahead() {
    	return (isCPUProAptiv || isCPU74K || isCPU1074K || isCPU1004K || isCPU34K || isCPUI6400 || isCPUI6500);
    }

    /**
     * Decodes TcbControlC bits 29:28 through DO_WIDTHS. Only the listed core flags get an extra
     * delta: widths 5, 6 and 8 map to 1, 2 and 3. For example, a field value of 2 gives a width of
     * 6 and, on those cores, a delta of 2.
     */
    @SuppressWarnings("boxing")
	private void calculateDoWidth() {
        //TbControlC [29:28]
        long doLength = (dqRegisters.get("tcbcontrolc") >> 28) & 3L;
        if (doLength < DO_WIDTHS.length)
            dataOrderFieldWidth = DO_WIDTHS[(int)doLength];
        else
            dataOrderFieldWidth = 0;
        dataOrderWidthDelta = 0;
        if (isCPU74K || isCPU1074K || isCPUProAptiv || isCPUInteraptivCm || isCPUP5600 || isCPUP6600) {
            switch (dataOrderFieldWidth) {
                case 5: dataOrderWidthDelta=1; break;
                case 6: dataOrderWidthDelta=2; break;
                case 8: dataOrderWidthDelta=3; break;
                case 4:
                default:
                	break;
            }
        }
    }


    /**
     * Reads PRID bits 23:16 first. Values 0x10, 2 and 3 each select a type directly, and 3 picks a
     * sub-type from bits 31:24. Any other value falls through to the bits 15:8 switch, where
     * Config1 bit 0 and Config bit 20 choose between the paired variants. An unmatched id returns
     * null.
     */
    private CoreType decodeCPUType() {

        HashMap<String, Long> cpRegs = dqRegisters;
        long registerPrid = cpRegs.get("prid");
        long registerConfig = cpRegs.get("config");
        long registerConfig1 = cpRegs.get("config1");

        int id;

        boolean isFPU = (registerConfig1 & 1L) == 1L;
        boolean isMDU = ((registerConfig >> 20) & 1L)  == 1L;

        if (((registerPrid >> 16) & 255) == 0x10)
            return CoreType.CORE_TYPE_MP32;

        if (((registerPrid >> 16) & 255) == 2)
            return CoreType.CORE_TYPE_BCM;

        if (((registerPrid >> 16) & 255) == 3) {
            id = (int)(registerPrid >> 24) & 255;
            switch (id) {
            case 0: return CoreType.CORE_TYPE_AU1000;
            case 1: return CoreType.CORE_TYPE_AU1500;
            case 2: return CoreType.CORE_TYPE_AU1100;
            case 3: return CoreType.CORE_TYPE_AU1550;
            case 4: return CoreType.CORE_TYPE_AU1200;
            default: return null;
            }
        }

        // For example, PRID 0x0001A900 has 0x01 in bits 23:16 and 0xA9 in bits 15:8, so it returns
        // CORE_TYPE_I6400.
        id = (int)(registerPrid >> 8) & 255;

        switch (id)
        {

        case 0x80: return CoreType.CORE_TYPE_4KC;
        case 0x81: return isFPU ? CoreType.CORE_TYPE_5KF : CoreType.CORE_TYPE_5KC;
        case 0x82: return CoreType.CORE_TYPE_20KC;
        case 0x83: return isMDU ? CoreType.CORE_TYPE_4KP : CoreType.CORE_TYPE_4KM;
        case 0x84: return CoreType.CORE_TYPE_4KEC;
        case 0x85: return isMDU ? CoreType.CORE_TYPE_4KEP : CoreType.CORE_TYPE_4KEM;
        case 0x86: return CoreType.CORE_TYPE_4KSC;
        case 0x87: return CoreType.CORE_TYPE_M4K;
        case 0x88: return CoreType.CORE_TYPE_25KF;
        case 0x90: return CoreType.CORE_TYPE_4KEC;
        case 0x91: return isMDU ? CoreType.CORE_TYPE_4KEP : CoreType.CORE_TYPE_4KEM;
        case 0x92: return CoreType.CORE_TYPE_4KSD;
        case 0x93: return isFPU ? CoreType.CORE_TYPE_24KF : CoreType.CORE_TYPE_24KC;
        case 0x95: return isFPU ? CoreType.CORE_TYPE_34KF : CoreType.CORE_TYPE_34KC;
        case 0x96: return isFPU ? CoreType.CORE_TYPE_24KEF : CoreType.CORE_TYPE_24KEC;
        case 0x97: return isFPU ? CoreType.CORE_TYPE_74KF : CoreType.CORE_TYPE_74KC;
        case 0x98: return isFPU ? CoreType.CORE_TYPE_84KF : CoreType.CORE_TYPE_84KC;
        case 0x99: return isFPU ? CoreType.CORE_TYPE_1004KF : CoreType.CORE_TYPE_1004KC;
        case 0x9a: return isFPU ? CoreType.CORE_TYPE_1074KF : CoreType.CORE_TYPE_1074KC;
        case 0x9b: return CoreType.CORE_TYPE_M14K;
        case 0x9c: return isFPU ? CoreType.CORE_TYPE_M14KF : CoreType.CORE_TYPE_M14KC;
        case 0x9d: return CoreType.CORE_TYPE_M14KE;
        case 0x9e: return CoreType.CORE_TYPE_M14KEC;
        case 0xa0: return CoreType.CORE_TYPE_INTERAPTIV;
        case 0xa1: return CoreType.CORE_TYPE_INTERAPTIV_CM;
        case 0xa2: return CoreType.CORE_TYPE_PROAPTIV;
        case 0xa3: return CoreType.CORE_TYPE_PROAPTIV_CM;
        case 0xa4: return CoreType.CORE_TYPE_P6600;
        case 0xa8: return CoreType.CORE_TYPE_P5600;
        case 0xa9: return CoreType.CORE_TYPE_I6400;
        case 0xb0: return CoreType.CORE_TYPE_I6500;
        case 0xb1: return CoreType.CORE_TYPE_NINJA;

        }
        return null;
    }

    /**
     * Uses the prid field, so it must only run after initialize() has stored PRID and set
     * mipsCore. It holds when PRID bits 4:2 are at most 2; for example, low byte 0x0C gives 3 and
     * returns false.
     */
    private boolean isCPU1004KMr2()
	{
		if (mipsCore != CoreType.CORE_TYPE_1004KC && mipsCore != CoreType.CORE_TYPE_1004KF)
			return false;
		int minorRev = (prid >>> 2) & 0x07;

		return (minorRev <= 2);
	}

	/**
	 * Decided by Config5 bit 14 for the two interAptiv core types only. Its result selects the
	 * mips16e2 disassembly mode and gates the Config7 feature bits.
	 */
	private boolean isCPUInteraptivMr2()
	{
		if (mipsCore != CoreType.CORE_TYPE_INTERAPTIV && mipsCore != CoreType.CORE_TYPE_INTERAPTIV_CM)
			return false;
		boolean mips16Mr2Mode = ((dqRegisters.get("config5") >> 14) & 1L) == 1L;
		return mips16Mr2Mode;
	}

	/**
	 * Shifts the long before narrowing to int, so bits 32 to 63 can be tested as well.
	 * CM35_GCRCONFIG relies on this for bits 40 to 43.
	 */
	private boolean bitSet(long reg, int bit) {
    	return (((int) (reg >> bit)) & 1) == 1;
    }

	/**
	 * Lets each packet-format class read this device's settings. initialize() calls this only
	 * inside its once-per-run static block, so later devices do not reconfigure these classes.
	 */
	private void calculateTfShifts(){

    	Tmoas.configure(this);
    	Tmoas2.configure(this);
    	TF2.configure(this);
    	TF3.configure(this);
    	TF4.configure(this);
    	TF5.configure(this);
    	TF6.configure(this);
    	TF8.configure(this);
    	TF8SDBID.configure(this);
    }

	/**
	 * Sets the widened CM message widths before the CM35 packet classes read this device. Unlike
	 * calculateTfShifts(), it runs every time a core-15 device is initialized.
	 */
	private void calculateCmTfShifts(){
    	if(hasCmTrace){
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
    }

    /**
     * Writes the register snapshot back in the three-section header layout. A core-15 device
     * writes its CM registers and every other device writes its core registers. Values are
     * formatted as at least eight hex digits, so wider values print in full. Any exception is
     * reported on stderr and null is returned instead of partial text.
     */
    @SuppressWarnings("boxing")
    public String toSaveFileString() {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("[section 1]\n");
			sb.append("VERSION=5.0" + "\n");
			// Core 15 is written as 15. Other devices write their derived srcId, so a saved file
			// records the source id rather than the original core number.
			sb.append("Core=" + (coreNumber == 15 ? coreNumber : srcId) + "\n");
			if (coreNumber != 15) {
				sb.append("TCBCONTROLA=" + String.format("0x%1$08X", dqRegisters.get("tcbcontrola")) + "\n");
				sb.append("TCBCONTROLB=" + String.format("0x%1$08X", dqRegisters.get("tcbcontrolb")) + "\n");
				sb.append("TCBCONTROLC=" + String.format("0x%1$08X", dqRegisters.get("tcbcontrolc")) + "\n");
				sb.append("TCBCONTROLD=" + String.format("0x%1$08X", dqRegisters.get("tcbcontrold")) + "\n");
				sb.append("TCBCONTROLE=" + String.format("0x%1$08X", dqRegisters.get("tcbcontrole")) + "\n");
				sb.append("TCBCONFIG=" + String.format("0x%1$08X", dqRegisters.get("tcbconfig")) + "\n");
				sb.append("CONFIG=" + String.format("0x%1$08X", dqRegisters.get("config")) + "\n");
				sb.append("CONFIG1=" + String.format("0x%1$08X", dqRegisters.get("config1")) + "\n");
				sb.append("CONFIG3=" + String.format("0x%1$08X", dqRegisters.get("config3")) + "\n");
				sb.append("PRID=" + String.format("0x%1$08X", dqRegisters.get("prid")) + "\n");
				sb.append("IFCTL=" + String.format("0x%1$08X", dqRegisters.get("ifctl")) + "\n");
				sb.append("TCBSYS=" + String.format("0x%1$08X", dqRegisters.get("tcbsys")) + "\n");
				sb.append("guestIDBitWidth=" + dqRegisters.get("guestidbitwidth") + "\n");
				sb.append("CONFIG4=" + String.format("0x%1$08X", dqRegisters.get("config4")) + "\n");
				sb.append("IFCTL2=" + String.format("0x%1$08X", dqRegisters.get("ifctl2")) + "\n");
				sb.append("CONFIG5=" + String.format("0x%1$08X", dqRegisters.get("config5")) + "\n");
				sb.append("CONFIG7=" + String.format("0x%1$08X", dqRegisters.get("config7")) + "\n");
				sb.append("GCR_CL_SDB_CONFIG=" + String.format("0x%1$08X", dqRegisters.get("gcr_cl_sdb_config")) + "\n");
			} else {
				//add each of the CM registers
				sb.append("TCBCONTROLB=" + String.format("0x%1$08X", dqRegisters.get("tcbcontrolb")) + "\n");
				sb.append("TCBCONTROLD=" + String.format("0x%1$08X", dqRegisters.get("tcbcontrold")) + "\n");
				sb.append("TCBCONTROLE=" + String.format("0x%1$08X", dqRegisters.get("tcbcontrole")) + "\n");
				sb.append("TCBCONFIG=" + String.format("0x%1$08X", dqRegisters.get("tcbconfig")) + "\n");
				sb.append("TFCONFIG=" + String.format("0x%1$08X", dqRegisters.get("tfconfig")) + "\n");
				sb.append("TFCONTROL=" + String.format("0x%1$08X", dqRegisters.get("tfcontrol")) + "\n");
				sb.append("GCR_SDB_CONFIG=" + String.format("0x%1$08X", dqRegisters.get("gcr_sdb_config")) + "\n");
				sb.append("GCR_DB_TCBCONTROLD=" + String.format("0x%1$08X", dqRegisters.get("gcr_db_tcbcontrold")) + "\n");
				sb.append("GCR_DB_TCBCONTROLE=" + String.format("0x%1$08X", dqRegisters.get("gcr_db_tcbcontrole")) + "\n");
				sb.append("GCR_DB_TCBPERFCNTR=" + String.format("0x%1$08X", dqRegisters.get("gcr_db_tcbperfcntr")) + "\n");
				sb.append("GCR_CONFIG=" + String.format("0x%1$08X", dqRegisters.get("gcr_config")) + "\n");
				sb.append("GCR_DB_PC_CTL=" + String.format("0x%1$08X", dqRegisters.get("gcr_db_pc_ctl")) + "\n");
				sb.append("GCR_DB_PC_EVENT=" + String.format("0x%1$08X", dqRegisters.get("gcr_db_pc_event")) + "\n");
				sb.append("GCR_DB_PC_QUAL0=" + String.format("0x%1$08X", dqRegisters.get("gcr_db_pc_qual0")) + "\n");
				sb.append("GCR_DB_PC_QUAL1=" + String.format("0x%1$08X", dqRegisters.get("gcr_db_pc_qual1")) + "\n");
			}
			sb.append("\n" + "[section 2]\n");

			// Counters are numbered across all contexts in map iteration order. For example, two
			// contexts with two counters each become C0 to C3, each line naming its context and
			// local counter number.
			Iterator<Long> tcIter = pcRegisters.keySet().iterator();
			int sysCounterNumber = 0;
			while (tcIter.hasNext()) {
				long tcVal = tcIter.next();
				HashMap<Integer,Long> map = pcRegisters.get(tcVal);
			    Iterator<Integer> tcCounterIter = map.keySet().iterator();
			    while(tcCounterIter.hasNext()){
			    	int tcCounterNum = tcCounterIter.next();
			    	long regCtrlVal = map.get(tcCounterNum);
			    	sb.append("C" + sysCounterNumber + "(pm" + sysCounterNumber + ")" + tcVal + ":" + tcCounterNum + "=" + String.format("0x%1$08X", regCtrlVal) + "\n");
			    	sysCounterNumber += 1;
			    }
			}
			// Only the section 3 header is written; section3Content is not appended here.
			sb.append("\n" + "[section 3]\n");
			return sb.toString();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
		return null;
	}

    /**
     * For isCPUI6500 the count is tfconfig bits 23:21 plus 1 and needs the core-15 device; for
     * isCPUI6400 it is fixed at 3. Otherwise it is twice TcbControlB bits 27:26, so field values
     * 0, 1 and 2 give 0, 2 and 4 bits.
     */
    public int getSrcFieldBitCount(){
        if (isCPUI6500){
            return (int) (((getCmRegister("tfconfig") >> 21) & 7) +1);
        }
        if (isCPUI6400){
            return 3; // fixed to 3
        }
        return 2 * (int) (((dqRegisters.get("tcbcontrolb") >> 26) & 3));
    }

 // Place to store result of TCF file parse
    private String parseError = ""; // error message during parse

   private final static String REG_TCBCONTROLA = "tcbcontrola";
   private final static String REG_TCBCONTROLB = "tcbcontrolb";
   private final static String REG_TCBCONTROLC = "tcbcontrolc";
   private final static String REG_TCBCONTROLD = "tcbcontrold";
   private final static String REG_TCBCONTROLE = "tcbcontrole";
   private final static String REG_TCBCONFIG = "tcbconfig";

   private final static String REG_CONFIG = "config";
   private final static String REG_CONFIG1 = "config1";
   private final static String REG_CONFIG3 = "config3";

   private final static String REG_PRID = "prid";
   private final static String REG_IFCTL = "ifctl";
   private final static String REG_TCBSYS = "tcbsys";
   private final static String REG_GUESTIDBITWIDTH = "guestidbitwidth";
   private final static String REG_CONFIG4 = "config4";
   private final static String REG_IFCTL2 = "ifctl2";

   private final static String REG_TFCONFIG = "tfconfig";
   private final static String REG_TFCONTROL = "tfcontrol";

   private final static String REG_CONFIG5 = "config5";
   private final static String REG_CONFIG6 = "config6";
   private final static String REG_CONFIG7 = "config7";

   private final static String REG_GCR_CL_SDB_CONFIG = "gcr_cl_sdb_config";
   private final static String REG_GCR_SDB_CONFIG = "gcr_sdb_config";
   private final static String REG_GCR_CO_SDB_CONFIG = "gcr_co_sdb_config";

   private final static String REG_GCR_DB_TCBCONTROLD = "gcr_db_tcbcontrold";
   private final static String REG_GCR_DB_TCBCONTROLE = "gcr_db_tcbcontrole";
   private final static String REG_GCR_DB_TCBPERFCNTR = "gcr_db_tcbperfcntr";
   private final static String REG_GCR_CONFIG = "gcr_config";
   private final static String  REG_GCR_DB_PC_CTL = "gcr_db_pc_ctl";
   private final static String  REG_GCR_DB_PC_EVENT = "gcr_db_pc_event";
   private final static String  REG_GCR_DB_PC_QUAL0 = "gcr_db_pc_qual0";
   private final static String  REG_GCR_DB_PC_QUAL1 = "gcr_db_pc_qual1";



   /**
    * Row 0 is used for cores and row 1 for core 15, and the column is the file version. A null
    * entry makes isValid() accept the header without checking, as for version 1 of core 15.
    */
   private static final String[][][] REQUIRED_REGISTERS = {
                 //Version: 1
                 //Version: 2, added GUESTIDBITWIDTH, CONFIG4
                 //Version: 3, added IFCTL2
                 //Version: 4, added CONFIG5 and CONFIG7
                 //Version: 5, added GCR_CL_SDB_CONFIG
                {null, CORE_VER1_NAMES, CORE_VER2_NAMES, CORE_VER3_NAMES, CORE_VER4_NAMES, CORE_VER5_NAMES},
                {null, null                 ,CM_VER1_NAMES ,CM_VER1_NAMES, CM_VER1_NAMES, CM_VER5_NAMES }

    };

   /**
    * Side result of satifies(): the unexpected names, sorted and comma-separated. isValid() reads
    * it right after the call.
    */
   String extraRegisters = "";
   /**
    * Counts how many of the present names are required and collects the rest, except "version", as
    * extras. Because the names come from a key set and the required names are distinct, a count
    * equal to needs.length means every required name is present.
    */
   private boolean satifies(Iterator<String> haves, String[] needs) {
        ArrayList<String> n = new ArrayList<>(Arrays.asList(needs));
        ArrayList<String> extras = new ArrayList<>();

        int haveCount = 0;
        while(haves.hasNext()){
            String have = haves.next();
            if (n.contains(have)){
                haveCount++;
            }
            else{
                if (!have.equals(TCF_VERSION)) // no report on TCF_VERSION...
                    extras.add(have);
            }
        }
        Collections.sort(extras);
        StringBuilder sb = new StringBuilder();
        for (String e: extras){
            if (sb.length()>0){
                sb.append(", ");
            }
            sb.append(e);
        }
        extraRegisters = sb.toString();
        return haveCount == needs.length;
    }

    /**
     * Checks the header against REQUIRED_REGISTERS. A nonzero MipsDequeEngine.vers replaces the
     * file's own version. Missing names throw a RuntimeException when fail-on-tcf-errors is given
     * and are otherwise printed. Unrecognized names throw only with that flag. Every path that
     * does not throw returns true.
     */
    private boolean isValid(int targetCore) {
		//check that required registers are present based on TCF version
		int tcfFileVersion = dqRegisters.get(TCF_VERSION).intValue();
		// Core 15 uses the CM row. For example, a version 3 CM header needs CM_VER1_NAMES, while a
		// version 3 core header needs CORE_VER3_NAMES.
		int list = (targetCore == 15) ? 1 : 0;
		if(MipsDequeEngine.vers != 0) {
			tcfFileVersion = MipsDequeEngine.vers;
		}
		String[] requiredRegisters = REQUIRED_REGISTERS[list][tcfFileVersion];
		if ( requiredRegisters == null){
			return true;
		}

		boolean failOnError = CmdLineArgs.argIsPresent("fail-on-tcf-errors");

        if (!satifies(parsedRegs.keySet().iterator(), requiredRegisters)){

            parseError = reportMissing(tcfFileVersion, parsedRegs.keySet().iterator(), requiredRegisters);
            if (failOnError) {
                throw new RuntimeException(parseError);
            } else {
                System.err.println(parseError);
            }
        }

        if (!extraRegisters.isEmpty() && failOnError)
            throw new RuntimeException("Unrecognized registers detected: " + extraRegisters);

        return true;
	}

    /**
     * Removes each present name from a copy of the required list and lists what is left. For
     * example, a version 2 core header without config4 yields "TCF Version 2 data is missing the
     * following: config4 ".
     */
    private String reportMissing(int version, Iterator<String> haves, String[] needs) {
        ArrayList<String> n = new ArrayList<>(Arrays.asList(needs));
        while(haves.hasNext()){
            n.remove(haves.next());
        }
        StringBuilder sb = new StringBuilder();
        sb.append("TCF Version ");
        sb.append(version);
        sb.append(" data is missing the following: ");
        for (String need:n){
            sb.append(need);
            sb.append(" ");
        }
        return sb.toString();
    }

	/**
	 * Entry point after the header constructor. initialize() runs and the parse counts as
	 * successful only when isValid() returns true.
	 */
	public void init() {
        if (isValid(coreNumber)) {
            initialize();

            isFileParseSucessful = true;
        }
	}

	/**
	 * Decodes the CM TcbControlD value and appends its fields to the enclosing device's
	 * configSummary, so the order of construction in initializeCm() sets the summary order. It is
	 * an inner class because it uses the device's bitSet and summary buffer.
	 */
	public class CM35_TCBCONTROLD {
	    public CM35_TCBCONTROLD(long val) {
	        value = val;
            CM_TC_EN =  bitSet(val, 0);
            GLBL_CM_TC_EN = bitSet(val, 1);
            AE = bitSet(val, 2);
            T_LEVEL = (int)((val >> 3) & 0x03);
            IO = bitSet(val, 5);
            WB = bitSet(val, 7);
            TW_SRC_VAL = (int)((val >> 8) & 0x0F);
            // Port i uses bits 16+2i and 17+2i, so port 3 reads bits 23:22. PORTS and PX_CTL are
            // field initializers, which run before this constructor body, so the array already
            // exists here.
            for(int i = 0; i < PORTS; i++)
                PX_CTL[i] = (int)((val >> (16 + i*2)) & 3);
	        addSummary();
        }
	    private void addSummary() {
            configSummary.append(CSLabelFactory.addSummary("TCBCONTROLD", value));
            configSummary.append(CSLabelFactory.addSummary("  CM_TC_EN", CM_TC_EN));
            configSummary.append(CSLabelFactory.addSummary("  GLBL_CM_TC_EN", GLBL_CM_TC_EN));
            configSummary.append(CSLabelFactory.addSummary("  AE", AE));
            configSummary.append(CSLabelFactory.addSummary("  T_LEVEL", T_LEVEL));
            configSummary.append(CSLabelFactory.addSummary("  IO", IO));
            configSummary.append(CSLabelFactory.addSummary("  WB", WB));
            configSummary.append(CSLabelFactory.addSummary("  TW_SRC_VAL", TW_SRC_VAL));
            for(int i=0; i< PORTS; i++)
                configSummary.append(CSLabelFactory.addSummary("  PX_CTL[" + i + "]", PX_CTL[i]));
            configSummary.append(CSLabelFactory.addSummary(""));
        }

        private final long value;
	    public final boolean CM_TC_EN;
	    public final boolean GLBL_CM_TC_EN;
	    public final boolean AE;
	    public final int T_LEVEL;
	    public final boolean IO;
	    public final boolean WB;
	    public final int TW_SRC_VAL;
	    public final int PORTS = 8;
	    public final int [] PX_CTL = new int [PORTS];
	}

	/**
	 * Keeps two flags of the CM TcbControlE value, bit 0 and bit 8, and adds them to the summary.
	 */
	public class CM35_TCBCONTROLE {
	    private final long value;
		public final boolean PERFC_TC_IMPL;
		public final boolean CM_TC_IDLE;
		public CM35_TCBCONTROLE(long val){
			value = val;
			PERFC_TC_IMPL = bitSet(val,0);
			CM_TC_IDLE = bitSet(val, 8);
			addSummary();
		}

        private void addSummary() {
            configSummary.append(CSLabelFactory.addSummary("TCBCONTROLE", value));
            configSummary.append(CSLabelFactory.addSummary("  PERFC_TC_IMPL", PERFC_TC_IMPL));
            configSummary.append(CSLabelFactory.addSummary("  CM_TC_IDLE", CM_TC_IDLE));

            configSummary.append(CSLabelFactory.addSummary(""));
        }
	}

	/**
	 * Bit 0 enables the counter, and bits 9:1 hold a nine-bit delay from 0 to 511.
	 */
	public class CM35_TCBPERFCNTR {
	    private final long value;
		public final boolean PERFC_TC_EN;
		public final long PERFC_TC_DELAY;
		public CM35_TCBPERFCNTR(long val){
			value = val;
			PERFC_TC_EN = bitSet(val,0);
			PERFC_TC_DELAY = (val >> 1) & 0x01ff;
			addSummary();
		}

        private void addSummary() {
            configSummary.append(CSLabelFactory.addSummary("TCBPERFCNTR", value));
            configSummary.append(CSLabelFactory.addSummary("  PERFC_TC_EN", PERFC_TC_EN));
            configSummary.append(CSLabelFactory.addSummary("  PERFC_TC_DELAY", PERFC_TC_DELAY ));
            configSummary.append(CSLabelFactory.addSummary(""));
        }
	}
	/**
	 * Bits 7:0 give pcores and bits 11:8 the IOCU count. Bits 39:32 give the cluster id, and bits
	 * 40 to 43 give the presence and capability flags.
	 */
	public class CM35_GCRCONFIG{
	    private final long value;
	    public final int pcores;
		public final int numiocus;
		public final boolean clusterCohCapable;
		public final boolean regtcPresent;
		public final boolean regtnPresent;
		public final boolean dbuPresent;
		public final long cfgClusterId;
		public CM35_GCRCONFIG(long val){
			value = val;
			pcores = (int)(val & 0x0ff);
			numiocus = (int)((val >> 8) & 0x0f);
			clusterCohCapable = bitSet(val,43);
			regtcPresent = bitSet(val,42);
			regtnPresent = bitSet(val,41);
			dbuPresent = bitSet(val,40);
			cfgClusterId = (val >> 32) & 0x0ff;
			addSummary();
		}
        private void addSummary() {
            configSummary.append(CSLabelFactory.addSummary("GCRCONFIG", value));
            // The summary prints pcores plus one as the core count. For example, a field value of
            // 3 shows "(4 cores)".
            configSummary.append(CSLabelFactory.addSummary("  PCORES", pcores, "(" + (pcores + 1)  + " cores)"));
            configSummary.append(CSLabelFactory.addSummary("  NUMIOCUS", numiocus));
            configSummary.append(CSLabelFactory.addSummary("  CFG_CLUSTER_ID", cfgClusterId));
            configSummary.append(CSLabelFactory.addSummary("  DBU_PRESENT", dbuPresent));
            configSummary.append(CSLabelFactory.addSummary("  REGTN_PRESENT", regtnPresent));
            configSummary.append(CSLabelFactory.addSummary("  REGTC_PRESENT", regtcPresent));
            configSummary.append(CSLabelFactory.addSummary("  CLUSTER_COH_CAPABLE", clusterCohCapable));
            configSummary.append(CSLabelFactory.addSummary(""));
        }

	}
    /**
     * The low four bits give the counter count. The remaining flags are decoded only for the
     * summary, straight from the stored value.
     */
    class CM35_REG_GCR_DB_PC_CTL {

        public final int perfNumCount;
        public CM35_REG_GCR_DB_PC_CTL(long val) {
            value = val;
            perfNumCount = (int)(val & 0x0F);
            addSummary();
        }

        private void addSummary() {
            configSummary.append(CSLabelFactory.addSummary("GCR_DB_PC_CTL", value));
            configSummary.append(CSLabelFactory.addSummary("  PERF_NUM_COUNT", perfNumCount));
            configSummary.append(CSLabelFactory.addSummary("  CYCL_CNT_COUNTON", bitSet(value, 4)));
            configSummary.append(CSLabelFactory.addSummary("  CYCL_CNT_RESET", bitSet(value, 5)));
            configSummary.append(CSLabelFactory.addSummary("  P0_COUNTON", bitSet(value, 6)));
            configSummary.append(CSLabelFactory.addSummary("  P0_RESET", bitSet(value, 7)));
            configSummary.append(CSLabelFactory.addSummary("  P1_COUNTON", bitSet(value, 8)));
            configSummary.append(CSLabelFactory.addSummary("  P1_RESET", bitSet(value, 9)));
            configSummary.append(CSLabelFactory.addSummary("  PERF_OVF_STOP", bitSet(value, 29)));
            configSummary.append(CSLabelFactory.addSummary("  PERF_INT_EN", bitSet(value, 30)));
            configSummary.append(CSLabelFactory.addSummary(""));
        }

        private final long value;
    }
    /**
     * Splits the 64-bit value into the P0 event in the low 32 bits and the P1 event in the high 32
     * bits.
     */
    class CM35_REG_GCR_DB_PC_EVENT {
        
        public final long p0Event;
        public final long p1Event;
        
        public CM35_REG_GCR_DB_PC_EVENT(long val) {
            value = val;
            p0Event = value & 0xFFFFFFFFL;
            p1Event = (value >> 32) & 0xFFFFFFFFL;
            addSummary();
        }

        private void addSummary() {
            configSummary.append(CSLabelFactory.addSummary("GCR_DB_PC_EVENT", value));
            configSummary.append(CSLabelFactory.addSummary("  P0_EVENT", p0Event));
            configSummary.append(CSLabelFactory.addSummary("  P1_EVENT", p1Event));
            configSummary.append(CSLabelFactory.addSummary(""));
        }

        private final long value;
    }
    /**
     * Keeps the value only as a BigInteger so the summary can print it in upper-case hex.
     */
    class CM35_REG_GCR_DB_PC_QUAL0 {

        public CM35_REG_GCR_DB_PC_QUAL0(long val) {
            value = BigIntegerFactory.makeBigInteger(val);
            addSummary();
        }

        private void addSummary() {
            configSummary.append(CSLabelFactory.addSummary("GCR_DB_PC_QUAL0", "0x" + value.toString(16).toUpperCase()));
            configSummary.append(CSLabelFactory.addSummary(""));
        }

        private final BigInteger value;
    }
    class CM35_REG_GCR_DB_PC_QUAL1 {

        public CM35_REG_GCR_DB_PC_QUAL1(long val) {
            value = BigIntegerFactory.makeBigInteger(val);
            addSummary();
        }

        private void addSummary() {
            configSummary.append(CSLabelFactory.addSummary("GCR_DB_PC_QUAL1", "0x" + value.toString(16).toUpperCase()));
            configSummary.append(CSLabelFactory.addSummary(""));
        }

        private final BigInteger value;
    }

	public CM35_TCBCONTROLD cmTcbControlD = null;
	public  CM35_TCBCONTROLE cmTcbControlE = null;
	public  CM35_TCBPERFCNTR cmTcbPerfCntr = null;
	public  CM35_GCRCONFIG cmGcrConfig = null;
    public CM35_REG_GCR_DB_PC_CTL cmGcrDbPcCtl = null;
    public CM35_REG_GCR_DB_PC_EVENT cmGcrDbPcEvent = null;
    public CM35_REG_GCR_DB_PC_QUAL0 cmGcrDbPcQual0 = null;
    public CM35_REG_GCR_DB_PC_QUAL1 cmGcrDbPcQual1 = null;


	/**
	 * Reads a register from the core-15 device of the shared target configuration. It throws a
	 * RuntimeException when no target configuration or core-15 device exists, or when that device
	 * did not parse the register. initialize() catches this for the funnel summary, but
	 * getSrcFieldBitCount() and calculateSrcFieldItems() let it propagate.
	 */
	private long getCmRegister(String register) {
		if(targetConfiguration != null){
			DeviceConfiguration d = targetConfiguration.getDeviceConfiguration(15);
			if(d != null){
				if(d.parsedDqRegisters.get(register)){
				    return d.dqRegisters.get(register);
				}
				throw new RuntimeException("Missing required CM register:" + register);
			}
		}
		throw new RuntimeException("Missing CORE=CM section");
	}

	/**
	 * Text report built up by initialize() and the CM35 register classes. It is only appended to,
	 * never cleared, so running initialize() twice repeats the report.
	 */
	StringBuilder configSummary = new StringBuilder();
	public DataStreamProcessor dataStreamProcessor;
	public ITraceSource rawTraceSource = null;

	// Core 15 is the coherence manager; only its own registers are decoded
	private void initializeCm() {
		// The CM trace level is bits 4:3 of the GCR copy of TcbControlD. Any nonzero level enables
		// CM trace and the wider CM message widths.
		long registerTcbControlD = dqRegisters.get(REG_GCR_DB_TCBCONTROLD);
		cmTraceLevel = (int) ((registerTcbControlD >> 3) & 3);
		hasCmTrace = cmTraceLevel > 0;
		cmTcbControlD = new CM35_TCBCONTROLD(registerTcbControlD);
		cmTcbControlE = new CM35_TCBCONTROLE(dqRegisters.get(REG_GCR_DB_TCBCONTROLE));
		cmTcbPerfCntr = new CM35_TCBPERFCNTR(dqRegisters.get(REG_GCR_DB_TCBPERFCNTR));
		cmGcrConfig = new CM35_GCRCONFIG(dqRegisters.get(REG_GCR_CONFIG));
		cmGcrDbPcCtl = new CM35_REG_GCR_DB_PC_CTL(dqRegisters.get(REG_GCR_DB_PC_CTL));
		cmGcrDbPcEvent = new CM35_REG_GCR_DB_PC_EVENT(dqRegisters.get(REG_GCR_DB_PC_EVENT));
		cmGcrDbPcQual0 = new CM35_REG_GCR_DB_PC_QUAL0(dqRegisters.get(REG_GCR_DB_PC_QUAL0));
		cmGcrDbPcQual1 = new CM35_REG_GCR_DB_PC_QUAL1(dqRegisters.get(REG_GCR_DB_PC_QUAL1));
		// A nonzero TW_SRC_VAL, from bits 11:8, becomes this section's source id; 0 falls back to
		// 15.
		if (cmTcbControlD.TW_SRC_VAL > 0) {
			srcId = cmTcbControlD.TW_SRC_VAL;
		} else {
			srcId = 15L;
		}
		calculateCmTfShifts();
	}

	public boolean adwBit = false;
	public int adwBits = 0;
	public int adwUnits = 0;
	/**
	 * Copied from TcbControlA bit 18 at the start of initialize().
	 */
	public boolean inhibitOverflow;//TCBCONTROLA - bit 18
	public int  dataOrderFieldWidth = 0; // derived from registers (tcbControlC)
    public boolean hasCmTrace = false;
    public int cmTraceLevel = 0;
    public int tmSyncPeriodFieldValue = 0;
    public int tmSyncPeriodExtFieldValue = 0;
	public long syncPeriodCycles; //calculated from tcbControlA
	public boolean tmIflowEst = false;
	public boolean tmIflowCyc = false;
	public boolean isMicromipsAse = false;
	public boolean isBigEndian = false;
	/**
	 * Kept in a field because isCPU1004KMr2() reads its minor revision bits after initialize() has
	 * moved on.
	 */
	private int prid = 0;

	public long config3_MMAR; //3 bits
	public boolean config5_NMS; //1 bit

	public long config_AR; // config register - 3 bits (AR)
	/**
	 * Possible values of config_AT. Only CONFIG_AT_MIPS32 is tested here; any other value selects
	 * the 64-bit masks and formats.
	 */
	public static final int CONFIG_AT_MIPS32 = 0;
	public static final int CONFIG_AT_MIPS6432 = 1;
	public static final int CONFIG_AT_MIPS64 = 2;
	public long config_AT; //config register - 2 bits (AT)
	public long virtualAddressMask;
	public String virtualAddressFormat;
	public int asidMask;
	public String asidFormat;
	public long virtualAddressFormatWidth;
    public long signed16BitAdMask;
    public long signed8BitAdMask;
    public long isam = 0;
    public long payLoadMask = 0;

    public static final long SAMURAI_VA_LENGTH= 56; // virtual address length
    
	public static final long SUPERVISOR_BASE = 0x4000000000000000L;
	public static final long XPHYSICAL_BASE =  0x8000000000000000L;
	public static final long XPHYSICAL_OFFSET =  59;

	// Segment bit position.
	public static final long SAMURAI_SEG_SHIFT = 54;
	public static final long SAMURAI_CCA_SHIFT = 51;
	public static final long SAMURAI_ERR_SHIFT = 50;
	public static final long SAMURAI_BIT47_SHIFT = 47;

	/**
	 * Defaults to 8 and is not changed in this class except by an override.
	 */
	public long trace_contexts = 8;
	public boolean isVzAse = false;
	public int guestIDBitCount = 0;
	public int guestIdBitMask = 0;
	public boolean isMmuTlb = false;
	public boolean extendAsidTo10bits = false;
	public int iflowTraceRevision = 1;
	public boolean isFileParseSucessful = false;

	public boolean noUpperData;
	public boolean isPerfCounterTracingEnabled;
	public boolean isTracePerfCounterOnIPC;
	public boolean traceContainsPerformanceCounterData;
	public boolean traceContainsPerformanceCounterCounter;
    /**
     * Static guard that makes the block it protects in initialize() run for the first core device
     * only. reset() sets it again for a new run.
     */
    static boolean initStatic = true;

	/**
	 * Derives all trace settings from dqRegisters. Core-15 devices stop after initializeCm(). For
	 * cores the order matters: the core type and flags come first, then the trace options, then
	 * applyOverrides(), so overrides replace derived values. The once-per-run static setup
	 * follows, and the summary last, so it shows the overridden values.
	 */
	void initialize()
	{
		long tcbConfig = dqRegisters.get(REG_TCBCONFIG);
		tcbRev = (int) (tcbConfig & 0xf);

    	// A coherence-manager section decodes only its own CM registers. It skips the core
    	// decoding, the overrides and the static setup.
    	if (coreNumber==15){
    		initializeCm();
    		return;
    	}
		mipsCore = decodeCPUType();
        if (mipsCore != null) {
            configSummary.append(CSLabelFactory.addSummary("Core Type:", mipsCore.toString()));
        }

		long registerConfig = dqRegisters.get(REG_CONFIG);
		long registerConfig3 = dqRegisters.get(REG_CONFIG3);
		long registerConfig4 = dqRegisters.get(REG_CONFIG4);
        long registerConfig5 = dqRegisters.get(REG_CONFIG5);
		long registerTcbControlA = dqRegisters.get(REG_TCBCONTROLA);
		long registerTcbControlB = dqRegisters.get(REG_TCBCONTROLB);
		long registerTcbControlC = dqRegisters.get(REG_TCBCONTROLC);
		// Registers beyond the TCB revision are treated as 0. For example, with tcbRev 2
		// TcbControlE reads as 0, so every flag below that depends on it stays false.
		long registerTcbControlD = tcbRev >= 2 ? dqRegisters.get(REG_TCBCONTROLD) : 0;
		long registerTcbControlE = tcbRev >= 3 ? dqRegisters.get(REG_TCBCONTROLE) : 0;

		inhibitOverflow = bitSet(registerTcbControlA, 18);
		// Written to the shared target configuration, so its value is that of the device
		// initialized last. The IFCTL registers are read only when iflow trace is in use and count
		// as 0 otherwise.
		targetConfiguration.isIflowTrace = bitSet(registerConfig3, 8);
		long registerIflowControl = targetConfiguration.isIflowTrace ? dqRegisters.get(REG_IFCTL) : 0;
		long registerIflowControl2 = targetConfiguration.isIflowTrace ? dqRegisters.get(REG_IFCTL2) : 0;
		// an all-ones Config4 is treated as absent
		if (registerConfig4 == 0xFFFFFFFFL)
			registerConfig4 = 0;

		// Must be stored before computeIsCPUBools() and the later checks that use isCPU1004KMr2().
		prid = dqRegisters.get(REG_PRID).intValue();
		computeIsCPUBools();
        config_AT = (registerConfig >> 13) & 3;
        config_AR = (registerConfig >> 10) & 7;
        // Config3 bits 20:18 and Config5 bit 21 are read only for isCPUNinja. A clear NMS bit
        // changes the static Disasm.opcodeFormatString, which affects every later disassembly.
        if (isCPUNinja) {
            config3_MMAR = (registerConfig3 >> 18) & 7;
            config5_NMS = ((registerConfig5 >> 21) & 1L)==1L;
			if(!config5_NMS)
				Disasm.opcodeFormatString = "%-21s%-9s %s";
        }

		// Static flags read from the command line. Every device sets them again from the same
		// arguments.
		traceDebugMode = CmdLineArgs.argIsPresent("tdm") || CmdLineArgs.argIsPresent("cdm");
        continueDebugMode = CmdLineArgs.argIsPresent("cdm");


        isNanoMIPS = isCPUNinja && (config3_MMAR == 3);

		// Static engine value: 35 when this device is isCPUI6500, 20 otherwise. The device
		// initialized last decides it.
		if (isCPUI6500) {
			MipsDequeEngine.cmRev = 35;
		} else {
			MipsDequeEngine.cmRev = 20;
		}
		autoConsumeFirstTpc = isCPU74K || isCPU1074K || isCPUProAptiv;
        unsupportedCoreType = mipsCore == CoreType.CORE_TYPE_4KC || mipsCore == CoreType.CORE_TYPE_4KM ||
        		mipsCore == CoreType.CORE_TYPE_4KP || mipsCore == CoreType.CORE_TYPE_4KEC ||
        		mipsCore == CoreType.CORE_TYPE_4KEM || mipsCore == CoreType.CORE_TYPE_4KEP ||
        		mipsCore == CoreType.CORE_TYPE_4KSC || mipsCore == CoreType.CORE_TYPE_4KSD;

        // Interaptiv counts as multi-context for both constants, while only the CM variant sets
        // isCPUInteraptivCm.
        isCPUMultiTc = isCPU1004K || isCPUInteraptivCm || isCPU34K || // multi-threading
                mipsCore == CoreType.CORE_TYPE_INTERAPTIV; // hyper-threading
        isCPUMultiCore = isCPU1004K || isCPU1074K || isCPUProAptiv || isCPUInteraptivCm || mipsCore == CoreType.CORE_TYPE_INTERAPTIV; // CMP

		isBigEndian = bitSet(registerConfig, 15);
		// Config3 bits 15:14 mark the microMIPS ASE, except when isNanoMIPS holds.
		isMicromipsAse = !isNanoMIPS && ((registerConfig3 >> 14) & 3) > 0;
		isVzAse = bitSet(registerConfig3, 23);
        // Config bits 9:7 equal to 3 clear the TLB flag; every other value sets it.
        isMmuTlb = ((registerConfig >> 7) & 0b111) != 3L;
        extendAsidTo10bits = bitSet( registerConfig4, 28 );

        //TCBControlC
        vcidPresent = (isCPUI6400 || isCPUI6500) && (registerTcbControlC & 3) != 0;
		// Config3 bit 2 sets the MT flag. Bits 10, 28 and 1 below set the DSP, MSA and SmartMIPS
		// flags in the same way.
		isMtAse = (registerConfig3 & 4) == 4;


		contextIdDisplayString = (isCPUI6400 || isCPUI6500) ? "vp" : "tc";


        isDspAse = (registerConfig3 & 1024) == 1024;
		isMsa = (registerConfig3 & 0x10000000) == 0x10000000;
		isSmart = (registerConfig3 & 2) == 2;
		// TcbControlA bit 28 means enhanced inscomp on the 1004K, 1074K and 74K flags, but a
		// context-id flag on isCPUI6400 and isCPUI6500.
		enhancedInsComp = (isCPU1004K || isCPU1074K || isCPU74K)
			&& bitSet(registerTcbControlA, 28);
		traceHasCid = (isCPUI6400 || isCPUI6500) && bitSet(registerTcbControlA, 28);

		enhancedInscompDelta = 0;

		// The first matching branch wins. For example, a 1074K with enhancedInsComp clear gets
		// delta 1 and keeps mask 7, while with it set it reaches the third branch and gets mask
		// 0xf, delta 2 and hasCmBit.
		if((!enhancedInsComp && isCPU1074K)){
			enhancedInscompDelta = 1;
			insCompWidthFormat = "%4s";
		} else if((enhancedInsComp && isCPU74K) || mipsCore == CoreType.CORE_TYPE_PROAPTIV){
			insCompMask = 0xf; //use all 4 bit
            enhancedInscompDelta = 1;
            insCompWidthFormat = "%4s";
		} else if ((enhancedInsComp && isCPU1074K) || mipsCore == CoreType.CORE_TYPE_PROAPTIV_CM || mipsCore == CoreType.CORE_TYPE_P5600
				|| mipsCore == CoreType.CORE_TYPE_I6400 || mipsCore == CoreType.CORE_TYPE_I6500 || mipsCore == CoreType.CORE_TYPE_P6600){
			insCompMask = 0xf; //use all 4bits
            enhancedInscompDelta = 2;
            insCompWidthFormat = "%4s";
            hasCmBit = true;
		}

        hasUpper128 = isCPUP5600;

        canHaveSignExtended16BitAd = isCPUP6600 || isCPUP5600 || isCPU74K || isCPUProAptiv || isCPU1074K || isCPUI6400 || isCPUI6500;
        canHaveSignExtended8BitAd = isCPUI6400 || isCPUI6500;
		// TcbControlB bit 11 gates the function call/return and miss flags below, so they stay
		// false while it is clear even if the TcbControlA bits are set.
		cycleAccurateTrace =  bitSet(registerTcbControlB, 2);
		tlsif =  bitSet(registerTcbControlB, 11);
		//TCBControlA
		isTmFuncCallReturn = tlsif & bitSet(registerTcbControlA, 3);
		traceInstructionMisses = tlsif & bitSet(registerTcbControlA, 1);
		traceLoadStoreMisses = tlsif & bitSet(registerTcbControlA, 2);

        traceHasFlags = tlsif;

		// With iflow trace, filtered data trace comes from IFCTL bit 13 and the cycle divisor and
		// UTM come from IFCTL2. Without it, filtered data trace comes from TcbControlB bit 17
		// instead.
		if (targetConfiguration.isIflowTrace){
			isFilteredDataTrace = bitSet(registerIflowControl, 13);
			deltaCycleDivide = (registerIflowControl2 >> 10) & 3L;
			utmEnabled = bitSet(registerIflowControl2, 9);
		}
		else {
			isFilteredDataTrace = bitSet(registerTcbControlB, 17);
		}
		// TcbControlC bits 23 to 27 select PC, load address, store address, load data and store
		// data capture. The two data modes also need TcbControlA bits 25:24 to equal 2.
		traceCapturedPC = bitSet(registerTcbControlC, 23);
		traceCapturedLoadAddress = bitSet(registerTcbControlC, 24);
		traceCapturedStoreAddress = bitSet(registerTcbControlC, 25);
		traceCapturedLoadData = fieldIs(registerTcbControlA, 24, 0x3, 0x2) && bitSet(registerTcbControlC, 26);
		traceCapturedStoreData = fieldIs(registerTcbControlA, 24, 0x3, 0x2) && bitSet(registerTcbControlC, 27);
		traceCapturedLoadStoreAddressData = traceCapturedLoadAddress
				|| traceCapturedLoadData
				|| traceCapturedStoreAddress
				|| traceCapturedStoreData;

		useCmBitForLSMCacheMiss = isCPUI6500;

		// When misses are traced and neither address, data nor PC capture applies to loads, both
		// the load TPC and the address-on-miss flags become true. Stores follow the same rule.
		if (traceLoadStoreMisses) {
			if (!traceCapturedLoadAddress && !traceCapturedPC && !traceCapturedLoadData) {
				traceCapturedLoadTpc = !traceCapturedLoadData && !traceCapturedLoadAddress;
				traceCapturedLoadAddressOnCacheMiss = true;
			}
			if (!traceCapturedStoreAddress && !traceCapturedPC && !traceCapturedStoreData) {
				traceCapturedStoreTpc = !traceCapturedStoreData && !traceCapturedStoreAddress;
				traceCapturedStoreAddressOnCacheMiss = true;
			}
		}
		// With miss tracing on and no capture mode active, every traced load or store is treated
		// as a miss.
		if (traceLoadStoreMisses && !traceCapturedLoadStoreAddressData && !traceCapturedPC) {
			allLoadStoresAreMisses = true;
		}

		
		traceIncludesContextId = bitSet(registerTcbControlC, 0);

		
		// Bit 13 validates the VP number in bits 12:5. For example, TcbControlC 0x2060 sets the
		// flag and yields VP 3.
		traceVpValid = bitSet(registerTcbControlC, 13);
		if (traceVpValid) {
			tracedVp = (int) ((registerTcbControlC >> 5) & 0xff);
		}
		
		// Performance-counter data is present only when bit 1 and a nonzero bits 5:2 are both set
		// in TcbControlE.
		isPerfCounterTracingEnabled = bitSet(registerTcbControlE, 1);
		isPerformanceCounterDataEnabled = ((registerTcbControlE >> 2) & 0xf) > 0;
		traceContainsPerformanceCounterData = isPerformanceCounterDataEnabled && isPerfCounterTracingEnabled;

		// Requires TcbControlE, that is tcbRev of at least 3, and none of the excluded core flags.
		// getEnabledPMCounterList() then adds a "Cks" column.
		traceContainsPerformanceCounterCounter = tcbRev >= 3 && !isCPUI6400 && !isCPUI6500 && !isCPU34K && !isCPUInteraptivCm && !isCPU1004K && !isCPU1004KMr2();

		isTracePerfCounterOnIPC = bitSet(registerTcbControlE, 2);


        
		contextIdBitCount = 0;
		contextIdBitMask = 0;
		mtTraceTypeCoarse = bitSet(registerTcbControlC, 1);

		// In Java, == binds tighter than &, so the second test reads context id and not coarse.
		// Bits 4:2 plus 1 give 1 to 8 bits; for example, a field value of 2 gives 3 bits and mask
		// 7.
		if ((isMtAse && traceIncludesContextId) || ((isCPUI6400 || isCPUI6500) & traceIncludesContextId & mtTraceTypeCoarse == false)) {
			contextIdBitCount = (int) ((registerTcbControlC >> 2) & 7) + 1;
			contextIdBitMask = (1 << contextIdBitCount) -1;
		}
		isDualIssuePipelineCpu = isCPUProAptiv || isCPU74K || isCPUI6400 || isCPUI6500;

		// Reads TcbControlC and the core flags, so it must run after computeIsCPUBools().
		calculateDoWidth();

		// TcbControlE bits 12:11 and 10:9 give the ADW bits and units. The summary shows them
		// again as a width.
		adwBit = bitSet(registerTcbControlA, 23);
		adwBits = ((int)(registerTcbControlE >> 11) & 3);
		this.adwUnits = ((int)(registerTcbControlE >> 9) & 3);
        cmTraceLevel = (int) ((registerTcbControlD >> 3) & 3);
		hasCmTrace = cmTraceLevel > 0;
		tmSyncPeriodFieldValue = (int) ((registerTcbControlA >> 20) & 0x07);
		tmSyncPeriodExtFieldValue = (int) ((registerTcbControlA >> 30) & 0x03);

		// SyPExt supplies the high bits and SyP the low three bits, and the period is 2^(5+factor)
		// cycles. For example, SyP=3 and SyPExt=0 give factor 3 and 256 cycles, while SyP=0 and
		// SyPExt=1 give factor 8 and 8192 cycles. The period is computed in long, because factor
		// reaches 31 and 2^36 does not fit in an int.
		int compositeSyncPeriodFactor = (tmSyncPeriodExtFieldValue << 3) + tmSyncPeriodFieldValue;
		syncPeriodCycles = 1L << (5 + compositeSyncPeriodFactor);

		// iflowTraceRevision must be set here before isIFLOW_VERSION2() and isIFLOW_VERSION_3()
		// read it. Bits 17:16 of IFCTL pick revision 3 when nonzero and 2 otherwise, but
		// isCPUNinja always gets 1.
		if (targetConfiguration.isIflowTrace){
			tmIflowEst = bitSet(registerIflowControl, 9);
			tmIflowCyc = bitSet(registerIflowControl, 14);
			if (isCPUNinja) {
				iflowTraceRevision = 1;
			} else {
				iflowTraceRevision = (((registerIflowControl >> 16) & 3) > 0) ? 3 : 2; //Version 3 if bit 16 or bit 17 is set.
			}
		}

		isIflowV2 = isIFLOW_VERSION2();
        isIflowV3 = isIFLOW_VERSION_3();

        int sbc = getSrcFieldBitCount();
		// The src bits sit at TcbControlB bit 3. For example, with a 4-bit field and TcbControlB
		// 0x48 the result is 9; with a zero-bit field srcId is 0.
		srcId = sbc > 0 ? (int)((registerTcbControlB >> 3) & ((1 << sbc) - 1)) : 0;

        msa20DataTraceCapable = isCPUI6500;
		// Only isCPUI6500 recomputes this flag from TcbControlE bits 24 and 23. Other cores keep
		// its initial true.
		if (msa20DataTraceCapable) {
			msaDataTraceEnabled = bitSet(registerTcbControlE, 24) && bitSet(registerTcbControlE, 23);
		}
        noUpperData = bitSet( registerTcbControlE, 25 );
		if (tcbRev >= 6) {
			asidMask = 0xffff;
			asidFormat = "0x%1$04X";
		}
		else {
			asidMask = 0xff;
			asidFormat = "0x%1$02X";
		}

		// AT 0 selects 32-bit addresses and masks with eight hex digits. Every other AT value
		// selects 64-bit masks and sixteen digits.
		if (config_AT == CONFIG_AT_MIPS32) {
            // This is for MIPS32
            virtualAddressMask = 0xffffffffL;
            signed16BitAdMask = 0xffff0000L;
            signed8BitAdMask = 0xffffff00L;

			virtualAddressFormat = "0x%1$08X";
			virtualAddressFormatWidth = 8L;
        } else {
        	// This is for MIPS64
            virtualAddressMask = 0xffffffffffffffffL;
            signed16BitAdMask = 0xffffffffffff0000L;
            signed8BitAdMask = 0xffffffffffffff00L;
			virtualAddressFormat = "0x%1$016X";
			virtualAddressFormatWidth = 16L;
		}

		// Passes the address print width to ConstructorLdSt through a static call, so the device
		// initialized last sets it.
		ConstructorLdSt.setLeader(virtualAddressFormatWidth);
		hasLsmBit = (isCPU1004K || isCPUInteraptivCm);

		guestIDBitCount = dqRegisters.get(REG_GUESTIDBITWIDTH).intValue();
		// For example, a guest id width of 8 gives mask 0xFF, and a width of 0 gives mask 0.
		guestIdBitMask = (1<<guestIDBitCount)-1;

		reportSlotInformation = (isCPU74K || isCPU1074K);

		hasExtendedTraceStartLookahead = hasExtendedTraceStartLookahead();
		// Cores with the extended lookahead use 5 for both limits, or 10 for isCPUI6400 and
		// isCPUI6500. All others use 12 for TMO and 2 for TPC.
		tmoLookAheadLimit = hasExtendedTraceStartLookahead ? (!isCPUI6400 && !isCPUI6500? 5 : 10) : 12;
		tpcLookAheadLimit = hasExtendedTraceStartLookahead ? (!isCPUI6400 && !isCPUI6500? 5 : 10) : 2;

		useSamuraiClassAddressReconstruction = isCPUI6400 || isCPUP6600 || isCPUI6500;
		useExtendedIBInscomp = isCPUI6400 || isCPUI6500;
		tmoasHasIbt = isCPUI6400 || isCPUI6500;
		tmoasHasVpId = isCPUI6400 || isCPUI6500;
		supportsUpr128 = isCPUProAptiv || isCPUP5600 || isCPUP6600|| isCPUI6400 || isCPUI6500 ;
		supportsMsa = isCPUProAptiv || isCPUP5600 || isCPUP6600|| isCPUI6400;

		tf8HasTraceFlags = isCPUProAptiv || isCPU1074K || isCPUP5600 || isCPUP6600;
		supportsTf8 =  isCPUProAptiv || isCPU1074K || isCPUI6500;

		isPdtXicAvailable = isCPU74K || isCPU84K || isCPU1074K || isCPUProAptiv;

		alternateTsaTla = isCPU1004KMr2();

		mips16variantE2 = isCPUInteraptivMr2();
		dasmModeMips16 = mips16variantE2 ? "mips16e2" : "mips16";
		// Config7 bits 22 and 23 count only on cores where mips16variantE2 holds.
		supportsCopywUcopyw = mips16variantE2 && bitSet(dqRegisters.get(REG_CONFIG7), 22);
		supportsMips16e2SaveRestore = mips16variantE2 && bitSet(dqRegisters.get(REG_CONFIG7), 23);

		// TcbControlA bit 19, also shown as TB in the summary.
		traceAllBranches = bitSet(registerTcbControlA, 19);

		perfCountersStartInOrder = isCPUI6400 || isCPUI6500;

        // overridables - these must occur AFTER all others
		applyOverrides();

		//--------- STATIC CONFIGURATION: only done once
		if (initStatic) {
			// Reached after applyOverrides(), so overridden flags already shape the engine statics
			// and the packet-class setup. The frame range is scaled here once, because scaling it
			// for every device would multiply it again each time.
			initStatic = false;
			// A multiplier of 1000 for the isCPUI6400, isCPUI6500 and isCPUP6600 flags also
			// switches the frame formats to three decimals.
			MipsDequeEngine.frameMultiplier = (isCPUI6400 || isCPUI6500 || isCPUP6600) ? 1000 : 100;
			MipsDequeEngine.frameFormatter = MipsDequeEngine.frameMultiplier == 100 ? "%9.2f" : "%10.3f";
			MipsDequeEngine.frameCommaFormatter = MipsDequeEngine.frameMultiplier == 100 ? "%,9.2f" : "%,10.3f";
			if (MipsDequeEngine.argFrameRange != null) {
				MipsDequeEngine.argFrameRange.startFrame *= MipsDequeEngine.frameMultiplier;
				MipsDequeEngine.argFrameRange.endFrame *= MipsDequeEngine.frameMultiplier;
			}

			// A negative prestart argument, which presumably means the option was absent, falls
			// back to 1000.
			MipsDequeEngine.prestart = CmdLineArgs.getIntArgument("prestart");
			if (MipsDequeEngine.prestart < 0)
				MipsDequeEngine.prestart = 1000;

			// Target-wide values fixed by the first core only: cmVersion is 3 for isCPUI6500 and
			// -1 otherwise, and off-chip trace comes from TcbControlB bit 1.
			targetConfiguration.cmVersion = isCPUI6500 ? 3 : -1;

			targetConfiguration.isOffChipTrace = bitSet(registerTcbControlB, 1);

            DaTinyScript.determineIsaExtras(this);

			// set up the T&P shifts and bit masks when parsing trace packets
			calculateTfShifts();
		}

		//--------- STATIC CONFIGURATION END
		// These widths replace the defaults of 14/45/18/4 only when CM trace is active for this
		// device; every device reads its CM messages at its own widths.
		if(hasCmTrace){
			TF1_CM_BITCNT = 22;
			TF2_CM_BITCNT = 53;
			TF3_CM_BITCNT = 29;
			TF4_CM_BITCNT = 4;
		}

		//----- summarize
		configSummary.append(CSLabelFactory.addSummary("Trace Type:", targetConfiguration.isIflowTrace ? "IFlowTrace" : "PDTrace"));
    	// The summary runs after overrides, so overridden values such as tcbRev print as
    	// overridden.
    	configSummary.append(CSLabelFactory.addSummary("TCB Revision", tcbRev));
    	configSummary.append(CSLabelFactory.addSummary("Core Config Registers"));
    	configSummary.append(CSLabelFactory.addSummary("  PRID", prid, 32));
    	configSummary.append(CSLabelFactory.addSummary("  Config", registerConfig, 32 ));
    	configSummary.append(CSLabelFactory.addSummary("     BE", isBigEndian ));
        configSummary.append(CSLabelFactory.addSummary(""));
    	configSummary.append(CSLabelFactory.addSummary("  Config3", registerConfig3, 32));
    	configSummary.append(CSLabelFactory.addSummary("     ISA", fv(registerConfig3, 14, 2)));
    	configSummary.append(CSLabelFactory.addSummary("     VZ", isVzAse ));
    	configSummary.append(CSLabelFactory.addSummary("     MT",  isMtAse ));
    	configSummary.append(CSLabelFactory.addSummary("     DSP",  isDspAse ));
    	configSummary.append(CSLabelFactory.addSummary("     MSAP", isMsa ));
    	configSummary.append(CSLabelFactory.addSummary("  Config4", registerConfig4, 32));
    	configSummary.append(CSLabelFactory.addSummary("     AE",  extendAsidTo10bits));
        if (mips16variantE2) {
            configSummary.append(CSLabelFactory.addSummary("  Config7", dqRegisters.get(REG_CONFIG7), 32));
            configSummary.append(CSLabelFactory.addSummary("     CP",  supportsCopywUcopyw));
            configSummary.append(CSLabelFactory.addSummary("     MRCO",  supportsMips16e2SaveRestore));
        }
        configSummary.append(CSLabelFactory.addSummary(""));
    	configSummary.append(CSLabelFactory.addSummary("Trace Config Registers"));
    	configSummary.append(CSLabelFactory.addSummary("  TcbControlA", registerTcbControlA, 32));
    	configSummary.append(CSLabelFactory.addSummary("    TIM", bitSet(registerTcbControlA, 1)));
    	configSummary.append(CSLabelFactory.addSummary("    TLSM", bitSet(registerTcbControlA, 2)));
    	configSummary.append(CSLabelFactory.addSummary("    TFCR", bitSet(registerTcbControlA, 3)));
    	configSummary.append(CSLabelFactory.addSummary("    G", bitSet(registerTcbControlA, 4)));
    	configSummary.append(CSLabelFactory.addSummary("    ASID", fv(registerTcbControlA, 5, 8)));
    	configSummary.append(CSLabelFactory.addSummary("    U", bitSet(registerTcbControlA, 13)));
    	configSummary.append(CSLabelFactory.addSummary("    K", bitSet(registerTcbControlA, 14)));
    	configSummary.append(CSLabelFactory.addSummary("    S", bitSet(registerTcbControlA, 15)));
    	configSummary.append(CSLabelFactory.addSummary("    E", bitSet(registerTcbControlA, 16)));
    	configSummary.append(CSLabelFactory.addSummary("    D", bitSet(registerTcbControlA, 17)));
    	configSummary.append(CSLabelFactory.addSummary("    IO", bitSet(registerTcbControlA, 18)));
    	configSummary.append(CSLabelFactory.addSummary("    TB", traceAllBranches));
    	configSummary.append(CSLabelFactory.addSummary("    SyP", tmSyncPeriodFieldValue));
    	// ADW is shown as a 0 or 1 index into the two width labels.
    	configSummary.append(CSLabelFactory.addSummary("    ADW", adwBit ? 1L : 0L , new String []{"16 bits", "32 bits"}));
    	configSummary.append(CSLabelFactory.addSummary("    VMODES", fv(registerTcbControlA,24, 2), new String[]{"PC tracing only", "PC and load and store address tracing only", "PC, load, and store address, and load and store data", "Reseved"}));
    	// TcbControlA bits 27 and 28 are labelled by core: inefficiency for the 1004K, 1074K and
    	// 74K flags, UTD and CID for isCPUI6400 and isCPUI6500, and a three-bit implementation
    	// field otherwise.
    	if (isCPU1004K || isCPU1074K || isCPU74K)
    		configSummary.append(CSLabelFactory.addSummary("    Ineff", bitSet(registerTcbControlA, 28)));
    	else if (isCPUI6400 || isCPUI6500) {
			configSummary.append(CSLabelFactory.addSummary("    UTD_En", bitSet(registerTcbControlA, 27)));
			configSummary.append(CSLabelFactory.addSummary("    CID_En", bitSet(registerTcbControlA, 28)));
		}
    	else {
			configSummary.append(CSLabelFactory.addSummary("    Impl", fv(registerTcbControlA, 27, 3)));
		}
        configSummary.append(CSLabelFactory.addSummary("    SyPExt", tmSyncPeriodExtFieldValue));
        configSummary.append(CSLabelFactory.addSummary("    [SyP Cycles]", syncPeriodCycles));
			configSummary.append(CSLabelFactory.addSummary(""));

    	configSummary.append(CSLabelFactory.addSummary("  TcbControlB", registerTcbControlB, 32));
		if(isCPUI6400 || isCPUI6500) {
			configSummary.append(CSLabelFactory.addSummary("    CA", cycleAccurateTrace));
			configSummary.append(CSLabelFactory.addSummary("    TWSrcVal", fv(registerTcbControlB, 3, 4)));
			configSummary.append(CSLabelFactory.addSummary("    TSLIF", tlsif));
		} else {
			configSummary.append(CSLabelFactory.addSummary("    OfC", bitSet(registerTcbControlB, 1)));
			configSummary.append(CSLabelFactory.addSummary("    CA", cycleAccurateTrace));
			configSummary.append(CSLabelFactory.addSummary("    TWSrcVal", fv(registerTcbControlB, 3, 4)));
			configSummary.append(CSLabelFactory.addSummary("    TSLIF", tlsif));
			configSummary.append(CSLabelFactory.addSummary("    TM", fv(registerTcbControlB, 12, 2), new String[]{"trace-to", "trace-from"}));
			configSummary.append(CSLabelFactory.addSummary("     FDT", bitSet(registerTcbControlB, 17)));
			configSummary.append(CSLabelFactory.addSummary("     TWSrcWidth", fv(registerTcbControlB, 26, 2), new String[]{"zero-bit src field", "2-bit src field", "4-bit src field"}));
			configSummary.append(CSLabelFactory.addSummary("    Impl", fv(registerTcbControlB, 28, 3)));
		}

        configSummary.append(CSLabelFactory.addSummary(""));
		// Context labels use VP on isCPUI6400 and isCPUI6500 and TC on all other cores, matching
		// contextIdDisplayString.
		String prefix = (isCPUI6400 || isCPUI6500) ? "VP" : "TC";
    	configSummary.append(CSLabelFactory.addSummary("  TcbControlC",registerTcbControlC, 32));
    	configSummary.append(CSLabelFactory.addSummary("    MTTrace"  + prefix , traceIncludesContextId));
    	configSummary.append(CSLabelFactory.addSummary("    MTTraceType" , mtTraceTypeCoarse ? 1L : 0L, new String [] {"fine grain", "course grain"}));
    	configSummary.append(CSLabelFactory.addSummary("    " + prefix + "Bits", fv(registerTcbControlC, 2, 3)));
    	configSummary.append(CSLabelFactory.addSummary("    " + prefix + "Num",   fv(registerTcbControlC, 5, 7)));
    	configSummary.append(CSLabelFactory.addSummary("    " + prefix + "Valid", traceVpValid));
    	if(!isCPUI6400 && !isCPUI6500) {
        	configSummary.append(CSLabelFactory.addSummary("    CPUid", fv(registerTcbControlC, 14, 7) ));
        	configSummary.append(CSLabelFactory.addSummary("    CPUValid", bitSet(registerTcbControlC, 22)));
    	}
        configSummary.append(CSLabelFactory.addSummary("    Modes", fv(registerTcbControlC, 23, 5)));
        configSummary.append(CSLabelFactory.addSummary("      Mode.PC" ,traceCapturedPC));
        configSummary.append(CSLabelFactory.addSummary("      Mode.LA", traceCapturedLoadAddress));
        configSummary.append(CSLabelFactory.addSummary("      Mode.SA", traceCapturedStoreAddress));
        configSummary.append(CSLabelFactory.addSummary("      Mode.LD", traceCapturedLoadData));
        configSummary.append(CSLabelFactory.addSummary("      Mode.SD", traceCapturedStoreData));
        configSummary.append(CSLabelFactory.addSummary("    NumDO", fv(registerTcbControlC, 28, 2)));
		configSummary.append(CSLabelFactory.addSummary("    E_ASID", fv(registerTcbControlC, 30, 2)));

		configSummary.append(CSLabelFactory.addSummary(""));

		// TcbControlD and TcbControlE are listed only when tcbRev says they exist, mirroring the
		// zero substitution at the top.
		if (tcbRev >= 2) {

			configSummary.append(CSLabelFactory.addSummary("  TcbControlD", registerTcbControlD, 32));
			if(isCPUI6400 || isCPUI6500) {
        		configSummary.append(CSLabelFactory.addSummary("    MMID", fv(registerTcbControlD, 0, 31)));

			} else {
        		configSummary.append(CSLabelFactory.addSummary("    AE",  bitSet(registerTcbControlD, 2)));
        		configSummary.append(CSLabelFactory.addSummary("    TLev", fv(registerTcbControlD, 3, 2), new String[] {"no timing info", "include stall times, causes", "reserved", "reserved" }));
        		configSummary.append(CSLabelFactory.addSummary("    IO", bitSet(registerTcbControlD, 5)));
        		configSummary.append(CSLabelFactory.addSummary("    WB", bitSet(registerTcbControlD, 7)));
        		configSummary.append(CSLabelFactory.addSummary("    TWSrcVal", fv(registerTcbControlD,8,4)));
        		configSummary.append(CSLabelFactory.addSummary("    Impl[31:16]", fv(registerTcbControlD, 16, 16)));
			}
	    	configSummary.append(CSLabelFactory.addSummary(""));
		}
		if (tcbRev >= 3) {
			configSummary.append(CSLabelFactory.addSummary("  TcbControlE", registerTcbControlE, 32));
			configSummary.append(CSLabelFactory.addSummary("    PeC", bitSet(registerTcbControlE, 0)));
			configSummary.append(CSLabelFactory.addSummary("    PeCE", bitSet(registerTcbControlE, 1)));
			configSummary.append(CSLabelFactory.addSummary("    PeCSync", bitSet(registerTcbControlE,2)));
			configSummary.append(CSLabelFactory.addSummary("    PeCBP", bitSet(registerTcbControlE,3)));
			configSummary.append(CSLabelFactory.addSummary("    PeCFCR", bitSet(registerTcbControlE, 4)));
			configSummary.append(CSLabelFactory.addSummary("    PeCOvf", bitSet(registerTcbControlE, 5)));
			// The width is 2^units × 8 × (bits + 1). For example, units 2 and bits 1 give 4 × 8 ×
			// 2 = 64 bits. When bits is 0, the plain unit names are shown instead.
			int adBits = (int)fv(registerTcbControlE, 11, 2);
			int adwUnits = (int)fv(registerTcbControlE, 9, 2);
			int result = ( 1<<adwUnits ) * (8) * (adBits+1);			
			configSummary.append(CSLabelFactory.addSummary("    ADWUnits", fv(registerTcbControlE, 9, 2),
					adBits == 0 ? new String[] { "byte", "half", "word", "double" } : new String[] { "8*(ADWBits+1) = " + result + " bits", "16*(ADWBits+1) = " +  result + " bits", "32*(ADWBits+1) = " + result + " bits", "64*(ADWBits+1) = " +result + " bits" }));
			configSummary.append(CSLabelFactory.addSummary("    ADWBits", fv(registerTcbControlE, 11, 2)));
			configSummary.append(CSLabelFactory.addSummary("    GuestID", fv(registerTcbControlE, 14, 8)));
			configSummary.append(CSLabelFactory.addSummary("    GV", fv(registerTcbControlE, 22, 1), new String[] {"trace all guests", "trace only TcbControlE.GuestID"} ));
			configSummary.append(CSLabelFactory.addSummary("    MSA", bitSet(registerTcbControlE, 23)));
			configSummary.append(CSLabelFactory.addSummary("    MSA_En", bitSet(registerTcbControlE, 24)));
			configSummary.append(CSLabelFactory.addSummary("    TNUD", bitSet(registerTcbControlE, 25)));
			if (isCPUI6400 || isCPUI6500) {
				configSummary.append(CSLabelFactory.addSummary("    GM", bitSet(registerTcbControlE, 26)));
				configSummary.append(CSLabelFactory.addSummary("    ADWExc", bitSet(registerTcbControlE, 27)));
			}
	    	configSummary.append(CSLabelFactory.addSummary(""));
		}
		// The funnel registers come from the core-15 device. When it is absent, getCmRegister()
		// throws, the exception is swallowed and that part of the summary is left out.
		configSummary.append(CSLabelFactory.addSummary("Trace Funnel Registers"));
		try {
			long tfConfig = getCmRegister("tfconfig");
			configSummary.append(CSLabelFactory.addSummary("  TF_CONFIG", tfConfig, 32));
			configSummary.append(CSLabelFactory.addSummary("    REV", fv(tfConfig, 0, 4)));
			configSummary.append(CSLabelFactory.addSummary("    OfT", bitSet(tfConfig, 4)));
			configSummary.append(CSLabelFactory.addSummary("    OnT", bitSet(tfConfig, 5)));
			configSummary.append(CSLabelFactory.addSummary("    SZ", fv(tfConfig, 17, 4)));
			configSummary.append(CSLabelFactory.addSummary("    SRC_B", fv(tfConfig, 21, 2), new String[]{"reserved", "reserved", "reserved", "4-bits"}));
			configSummary.append(CSLabelFactory.addSummary("    TAG_B", fv(tfConfig, 24, 2), new String[]{"5-bits", "6-bits", "7-bits", "8-bits"}));
			configSummary.append(CSLabelFactory.addSummary(""));
		} catch (Exception e) {

		}

		try {
			long tfControl = getCmRegister("tfcontrol");
			configSummary.append(CSLabelFactory.addSummary("  TF_CONTROL", tfControl, 32));
			configSummary.append(CSLabelFactory.addSummary("    OfC", bitSet(tfControl, 1)));
			configSummary.append(CSLabelFactory.addSummary("    TM", fv(tfControl, 8, 2), new String[] {"trace-to", "trace-from"}));
			configSummary.append(CSLabelFactory.addSummary(""));
		} catch (Exception e) {

		}

		// Logs the full field list at debug level 3 once a core device has finished initializing.
		MipsDequeEngine.debug(3, toString());
	} //initialize

	/**
	 * Maps mipsCore to the private family flags; variant pairs such as 74KC and 74KF share one
	 * flag. A null mipsCore leaves every flag false.
	 */
	private void computeIsCPUBools() {
        isCPUProAptiv = (mipsCore == CoreType.CORE_TYPE_PROAPTIV || mipsCore == CoreType.CORE_TYPE_PROAPTIV_CM);
        isCPUP5600 = (mipsCore == CoreType.CORE_TYPE_P5600);
        isCPUP6600 = (mipsCore == CoreType.CORE_TYPE_P6600);
        isCPU1004K = (mipsCore == CoreType.CORE_TYPE_1004KC ||mipsCore == CoreType.CORE_TYPE_1004KF );
        isCPUI6400 = (mipsCore == CoreType.CORE_TYPE_I6400);
        isCPUI6500 = (mipsCore == CoreType.CORE_TYPE_I6500);
        isCPU74K = (mipsCore == CoreType.CORE_TYPE_74KC || mipsCore == CoreType.CORE_TYPE_74KF);
        isCPUInteraptivCm = (mipsCore == CoreType.CORE_TYPE_INTERAPTIV_CM);
        isCPU1074K = (mipsCore == CoreType.CORE_TYPE_1074KC || mipsCore == CoreType.CORE_TYPE_1074KF);
        isCPU84K = (mipsCore == CoreType.CORE_TYPE_84KC || mipsCore == CoreType.CORE_TYPE_84KF);
        isCPU34K = (mipsCore == CoreType.CORE_TYPE_34KC || mipsCore == CoreType.CORE_TYPE_34KF);
        isCPUNinja = (mipsCore == CoreType.CORE_TYPE_NINJA);
    }

    /**
     * Extracts masklen bits starting at shift. For example, fv(reg, 24, 2) returns bits 25:24, and
     * masklen 31 gives mask 0x7FFFFFFF.
     */
    private long fv(long register, int shift, long masklen) {
    	return (( register >> shift ) & ( (1<<(int)masklen) - 1 ));
    }
    /**
     * True when the masked field equals value; TcbControlA bits 25:24 equal to 2 enables data
     * capture.
     */
    private boolean fieldIs(long register, int shift, int mask, int value) {
    	return ( ( register >> shift) & mask) == value;
    }



    /**
     * Lists counters whose control bit 15 is clear, named by their global index and event. The
     * index advances for every counter, enabled or not, so it matches the C numbers in
     * toSaveFileString(). The size, including any "Cks" entry, is stored in the static
     * PerfCounterTracker.numCounter.
     */
    public ArrayList<String> getEnabledPMCounterList() {
        ArrayList<String> enabledCounters = new ArrayList<String>();
        if (pcRegisters == null)
            return enabledCounters;
        int pmNum = 0;
        Iterator<Long> tcIter = pcRegisters.keySet().iterator();
        while (tcIter.hasNext()) {
            long contextId = tcIter.next();
            HashMap<Integer,Long> map = pcRegisters.get(contextId);
            Iterator<Integer> counterIter = map.keySet().iterator();
            while(counterIter.hasNext()){
                int counterNum = counterIter.next();
                long regCtrlVal = map.get(counterNum);
                // For example, control value 0x4A has bit 15 clear and event (0x4A >> 5) & 0x7f =
                // 2, so as the first counter it appears as "C0 (2)".
                boolean exl = (regCtrlVal >> 15 & 0x01) == 0;
                if (exl) {
                    long event = getPMCounterEventNumber(contextId, counterNum);
                    enabledCounters.add("C" + pmNum + " (" + event + ")");
                }

                pmNum += 1;
            }
        }
		if (traceContainsPerformanceCounterCounter) {
			enabledCounters.add("Cks   ");
		}

		PerfCounterTracker.numCounter = enabledCounters.size();
        return enabledCounters;
    }

    /**
     * Returns control bits 11:5 as the event number, or -1 when the context or counter has no
     * entry.
     */
    private long getPMCounterEventNumber(long tcNum, int counterNumber) {
        HashMap<Integer, Long> tcCtrlRegs = pcRegisters.get(tcNum);
        if (tcCtrlRegs == null)
            return -1;
        if (tcCtrlRegs.containsKey(counterNumber)) {
            long regCtrlVal = tcCtrlRegs.get(counterNumber);
            long event = (regCtrlVal >> 5) & 0x7f;
            return event;
        }
        return -1;
    }

	/**
	 * Needs isIflowTrace and iflowTraceRevision already set by initialize(). CORE_TYPE_M4K never
	 * counts as revision 2.
	 */
	private boolean isIFLOW_VERSION2()
    {
        if(!targetConfiguration.isIflowTrace)
        	return false;
        if( mipsCore == CoreType.CORE_TYPE_M4K)
        	return false;
        return iflowTraceRevision == 2;
    }

    private boolean isIFLOW_VERSION_3() {
        if (!targetConfiguration.isIflowTrace)
            return false;
        return iflowTraceRevision==3;
    }

	/**
	 * Restores the static per-run state, that is the overrides, the one-time setup guard and
	 * traceDebugMode, before another run.
	 */
	public static void reset() {
		overrideMap = new HashMap<String, String>();
		initStatic = true;
		traceDebugMode = false;
	}

	/**
	 * Splits on "=" and checks the name and value parts. For example, "a=" has one part and fails
	 * the first check, "=b" fails the name check, and "a==b" fails the value check. Text after a
	 * second "=" is dropped. A repeated name replaces the earlier value.
	 */
	public static void addTcOverride(String entry) throws Exception {
		String[] parts = entry.split("=");
		if (parts.length < 2) {
			throw new Exception("Error parsing targetconfig:" + entry + ": no <name>=<value>");
		}
		if (parts[0] == null || parts[0].isEmpty()) {
			throw new Exception("Error parsing targetconfig:" + entry + ": no <name> specified");
		}
		if (parts[1] == null || parts[1].isEmpty()) {
			throw new Exception("Error parsing targetconfig:" + entry + ": no <value> specified");
		}
		overrideMap.put(parts[0], parts[1]);
	}

	/**
	 * Returns the five TcbControlA bits 17:13, which the summary labels U, K, S, E and D.
	 */
	public int getTraceModes() {
		return (int) (dqRegisters.get(REG_TCBCONTROLA) >> 13) & 0x1f;
	}

    /**
     * Default CM message widths. initialize() and calculateCmTfShifts() raise them to 22, 53, 29
     * and 4 when this device has CM trace.
     */
    public int TF1_CM_BITCNT = 14;
    public int TF2_CM_BITCNT = 45;
    public int TF3_CM_BITCNT = 18;
    public int TF4_CM_BITCNT = 4;

    /**
     * Without PC capture data trace is always treated as synced. Otherwise dataStreamProcessor
     * must already be assigned, since its state is asked.
     */
    public boolean dataTraceIsSynced() {
	    return !traceCapturedPC || dataStreamProcessor.isSynced();
    }
    /**
     * Static, so the last device initialized sets them for the whole run. Only traceDebugMode is
     * cleared by reset().
     */
    public static boolean traceDebugMode;
    public static boolean continueDebugMode;
}
