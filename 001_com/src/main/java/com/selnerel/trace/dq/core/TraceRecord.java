/*
 * Holds one decoded trace event: a type code, a frame number, a masked address and a value, plus
 * optional extras such as a BigInteger value, ASID, metadata objects and flag bits. Every
 * constructor chains down to the six-argument constructor, which derives the category flags and
 * masks the address; the wider constructors then set their extra fields on top.
 * toConsoleOutputString builds one display line from the frame number, the CPU and context columns
 * chosen by core configuration, the marker columns, and the type-specific text from
 * decodeTraceType. Text added through addTextOutputLine gathers in a per-record buffer that
 * toOutputString returns, optionally with dumps of the source messages. The static
 * lastOutputRecord is shared by all instances, so records must be output in order. pack_fields
 * packs CPU, context and flag bits into one int.
 */
package com.selnerel.trace.dq.core;

import com.selnerel.elf.core.SourceInfo;
import com.selnerel.trace.dq.iflowtrace.IflowTFMessage;
import com.selnerel.trace.dq.model.ITraceRecord;
import com.selnerel.trace.dq.pdtrace.ContextManager;
import com.selnerel.trace.dq.pdtrace.ITmoas;
import com.selnerel.trace.dq.pdtrace.TmoasFactory;
import com.selnerel.trace.dq.pdtrace.cm2.Cm2TfMessage;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TF4;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;

import java.math.BigInteger;
import java.text.DecimalFormat;

/**
 * Java object representation of a messages from the chips emulation trace.
 */
public class TraceRecord implements ITraceRecord {

	/**
	 * Type code that every switch here dispatches on; the three flags below are derived from it
	 * once, in the base constructor.
	 */
	public final int recordType;
	final boolean isModeChange;
	final boolean isLoadStore;
	public final boolean isInsComp;
	
	
	/**
	 * Raw frame number; it is divided by MipsDequeEngine.frameMultiplier whenever it is displayed.
	 */
	final public long framenum;
	/**
	 * Held by reference, so setisLSM changes the same TraceRecordFlags object that any other
	 * holder sees.
	 */
	private final TraceRecordFlags frameFields;
	/**
	 * Masked with virtualAddressMask in the constructor; for trigger info, TCB message, UTM and
	 * PCV records it carries a code, an index or a previous counter value instead of an address,
	 * and is masked all the same.
	 */
	public final long addr;		// virtual address - or special info
	public final long value;
	/**
	 * Stays 0 unless one of the constructors taking an nbytes argument is used.
	 */
	long nbytes = 0;
	/**
	 * Shown only when showAsidMmid is set; a negative value prints as 0.
	 */
	public int ASID = 0;
	/**
	 * Can only be true when the device supports upr128 and the type is LOAD64 or STORE64; it sets
	 * bit 0x0008 in pack_fields.
	 */
	boolean isUpr128 = false;
	boolean msa = false;
	boolean macro = false;
	boolean overflow = false;
	
	public long getAddr() { return addr; }
	public long getFrameNumber() { return framenum; }

	SourceInfo si = null;
	/**
	 * Created lazily by addTextOutputLine; while it is null or empty, toOutputString returns null.
	 */
	private StringBuilder sb = null;
	/**
	 * Decoded message this record came from; display code checks it with instanceof, except the
	 * CID case, which casts it to TF3 directly and so requires a TF3.
	 */
	public final Object sourceTfm;

	public Cm2TfMessage associatedCmFrame = null;
	/**
	 * For PCV records this is the counter label String; for IFLOW_3_SYNC_INFO it is a Long mode
	 * index, with metaData2 a Long ASID and metaData3 a Long guest ID or null.
	 */
	public Object metaData = null;
	public Object metaData2 = null;
	public Object metaData3 = null;
	/**
	 * When set, decodeTraceType replaces the last character of the formatted address with '?'.
	 */
	public boolean dontTrustAddress = false;
	/**
	 * Full-width value from the BigInteger constructors; value then holds only its low 64 bits.
	 */
	public BigInteger biValue = null;
	
	public TraceRecord(Object srcTfm, int type, long framenum, TraceRecordFlags field, long addr, long value)
	{
		this.sourceTfm = srcTfm;
		this.recordType = type;
		// Plain LOAD/STORE and the 8- to 64-bit variants count as load/store; LOAD128 and STORE128
		// are not in this list, so they get neither isLoadStore nor isInsComp here.
		this.isLoadStore = recordType == TraceRecord.TRACETYPE_LOAD           ||
				   		   recordType == TraceRecord.TRACETYPE_LOAD8           ||
				   		   recordType == TraceRecord.TRACETYPE_LOAD16           ||
				   		   recordType == TraceRecord.TRACETYPE_LOAD32          ||
				   		   recordType == TraceRecord.TRACETYPE_LOAD64          ||
				   		   recordType == TraceRecord.TRACETYPE_STORE           ||
				   		   recordType == TraceRecord.TRACETYPE_STORE8           ||
				   		   recordType == TraceRecord.TRACETYPE_STORE16           ||
				   		   recordType == TraceRecord.TRACETYPE_STORE32          ||
				   		   recordType == TraceRecord.TRACETYPE_STORE64;
		
		this.isModeChange = recordType == TraceRecord.TRACETYPE_MODE_CHANGE    || 
							recordType == TraceRecord.TRACETYPE_IFLOW_3_SYNC_INFO;
		// Records that complete an instruction: every load/store, PC records and IPC sync records.
		this.isInsComp  = this.isLoadStore || recordType == TraceRecord.TRACETYPE_PC ||
				recordType == TraceRecord.TRACETYPE_IPC_SYNC;	
		
		this.framenum = framenum;
		this.frameFields = field;
		// Example: with a mask of 0xFFFFFFFF, an addr of 0x180001000 is stored as 0x80001000.
		this.addr = addr & MipsDequeEngine.deviceConfiguration.virtualAddressMask;
		this.value = value;
	}
	
	public TraceRecord(Object srcTfm, int type, long framenum, TraceRecordFlags field, long addr, long value, boolean upr128)
	{
		this(srcTfm, type, framenum, field, addr, value);
		
		// upr128 is kept only for 64-bit loads and stores on devices that support it; it is forced
		// false in every other case.
		if (MipsDequeEngine.deviceConfiguration.supportsUpr128 && (type == TraceRecord.TRACETYPE_LOAD64
									|| type == TraceRecord.TRACETYPE_STORE64)) {
			this.isUpr128 = upr128;
		}
		else {
			this.isUpr128 = false;
		}
	}
	
	public TraceRecord(Object srcTfm, int type, long framenum, TraceRecordFlags field, long addr, long value,
			boolean upr128, boolean msa, long nbytes, boolean overflow)
	{
		
		// Chains through the upr128 constructor, so the upr128 filtering above also applies here.
		this(srcTfm, type, framenum, field, addr, value, upr128);
		this.nbytes = nbytes;
		this.overflow = overflow;
		this.msa = msa;
	}
	
	public TraceRecord(Object srcTfm, int type, long framenum, TraceRecordFlags field, long addr, BigInteger value,
			boolean upr128, boolean msa, long nbytes, boolean overflow)
	{
		
		// A null BigInteger gives value -1 and a null biValue; otherwise longValue keeps the low
		// 64 bits, so 2^64 + 5 gives value 5.
		this(srcTfm, type, framenum, field, addr, (value == null) ? -1 : value.longValue(), upr128);
		this.biValue = value;
		this.nbytes = nbytes;
		this.overflow = overflow;
		this.msa = msa;
		
	}	
		
	public TraceRecord(Object srcTfm, int type, long framenum, TraceRecordFlags field, long addr, long value, Object metaData)
	{		
		this(srcTfm, type, framenum, field, addr, value);
		this.metaData = metaData;
	}
	
	public TraceRecord(Object srcTfm, int type, long framenum, TraceRecordFlags field, long addr, long value, 
			Object metaData, Object metaData2, Object metaData3)
	{		
		this(srcTfm, type, framenum, field, addr, value);
		this.metaData  = metaData;
		this.metaData2 = metaData2;
		this.metaData3 = metaData3;
	}
	
	// Use BigInteger as an Arg
	public TraceRecord(Object srcTfm, int type, long framenum, TraceRecordFlags field, long addr, BigInteger value, 
			Object metaData, Object metaData2, Object metaData3)
	{		
		// Unlike the constructor above, a null value throws NullPointerException here because
		// longValue is called without a check.
		this(srcTfm, type, framenum, field, addr, value.longValue());
		this.biValue   = value;
		this.metaData  = metaData;
		this.metaData2 = metaData2;
		this.metaData3 = metaData3;
	}
	
	public TraceRecord(Object srcTfm, int type, long framenum, TraceRecordFlags field, long addr, long value, int ASID)
	{
		this(srcTfm, type, framenum, field, addr, value);
		this.ASID = ASID;
	}
	
	public TraceRecord(Object srcTfm, int type, long framenum, TraceRecordFlags field, long addr, long value, int ASID,
			           boolean upr128, boolean macro, boolean overflow)
	{
		// Chains through the upr128 constructor, then sets ASID, macro and overflow, which the
		// base constructor leaves at their defaults.
		this(srcTfm, type, framenum, field, addr, value, upr128);
		this.ASID = ASID;
		this.macro = macro;
		this.overflow = overflow;
	}
	
	/**
	 * Writes through to the shared flags object, which changes the LSM marker and pack_fields bit
	 * 0x0002 for this record.
	 */
	public void setisLSM()
	{
		frameFields.isLSM = true;
	}
	
	public boolean isFCR()
	{
		return frameFields.isFCR;
	}
	
	public boolean isLSM()
	{
		return frameFields.isLSM;
	}
	
	public boolean isIM()
	{
		return frameFields.isIM;
	}
	
	public int getCPUNum()
	{
		return frameFields.cpuNum;
	}
	
	public int getContext() 
	{
		return frameFields.contextId;
	}
	
	public int getFrameType()
	{
		return recordType;
	}
	
	
	
	/**
	 * Passing -1 as the override makes the line show this record's own frame number.
	 */
	String toConsoleOutputString(long baseTime) {
		return toConsoleOutputString(baseTime, -1);
	}

	/**
	 * Builds the display line in this order: frame number, two spaces, CPU/context/guest columns,
	 * marker columns, then the decoded text padded to a fixed width; forceFrameNum above -1
	 * replaces the shown frame number.
	 */
	String toConsoleOutputString(long baseTime, long forceFrameNum) {
		StringBuilder sb = new StringBuilder();
		String tmp;
		// Base width is 19, or 24 when an ASID prefix is added to addresses, plus 8 for 16-digit
		// addresses; padding only widens the text and never cuts it.
		int pad = MipsDequeEngine.showAsidMmid ? 24 : 19;
		if (MipsDequeEngine.deviceConfiguration.virtualAddressFormatWidth == 16) {
			pad = pad + 8;
		}
		// An empty decoded text, as in a cleared memory-read error, makes the whole line empty,
		// with no frame number either.
		tmp = decodeTraceType(this, baseTime).trim();
		if (tmp.isEmpty()) {
			return sb.toString();
		}
		getFrameNumStr(forceFrameNum, sb);
		
		sb.append("  ");		
	
		// The I6400/I6500 layout shows CPU, context and guest ID; the other branches are tried in
		// order, and a configuration that matches none of them prints no CPU or context column.
		if (MipsDequeEngine.deviceConfiguration.mipsCore == DeviceConfiguration.CoreType.CORE_TYPE_I6400 ||
				MipsDequeEngine.deviceConfiguration.mipsCore == DeviceConfiguration.CoreType.CORE_TYPE_I6500) {
			sb.append(getCPUNumStr());
			sb.append(" ");
			sb.append(getContextIdStr());
			sb.append(" ");
			
			ITmoas tmoas = null;
			// contextId is used directly as an index into ContextManager.stateArray, so it must be
			// within that array's bounds here.
			if(ContextManager.stateArray[frameFields.contextId].lastMode != null) {
				tmoas = ContextManager.stateArray[frameFields.contextId].lastMode.tmoas;
			}

			if (tmoas == null) {
				// Falls back to the source message's tmo state, or to a default, so tmoas is never
				// null at the guest ID check.
				tmoas = getTmoas(frameFields.contextId);
			}
			// A guest ID of -1 means none, and nothing is appended.
			if (tmoas.getGuestid() != -1) {
				sb.append((tmoas.getGuestid()));
			}
		}
		else if (MipsDequeEngine.deviceConfiguration.mipsCore == DeviceConfiguration.CoreType.CORE_TYPE_P5600 ||
				(MipsDequeEngine.deviceConfiguration.isCPUMultiCore && !MipsDequeEngine.deviceConfiguration.isCPUMultiTc)) {
			// In test format the CPU column is wrapped in braces so that it is easy to match.
			if (MipsDequeEngine.isFormatForTest) {
				sb.append("{");
				sb.append(getCPUNumStr());
				sb.append("}");
			}
			else {
				sb.append(getCPUNumStr());
			}
		}
		
		else if (MipsDequeEngine.deviceConfiguration.isCPUMultiCore && MipsDequeEngine.deviceConfiguration.isCPUMultiTc) {
			if (MipsDequeEngine.isFormatForTest) {
				sb.append("{");
				sb.append(getCPUNumStr());
				sb.append(" ");
				sb.append(getContextIdStr());
				sb.append("}");
			}
			else {
				sb.append(getCPUNumStr());
				sb.append(" ");
				sb.append(getContextIdStr());
			}
		}
		else if (!MipsDequeEngine.deviceConfiguration.isCPUMultiCore && MipsDequeEngine.deviceConfiguration.isCPUMultiTc) {
			if (MipsDequeEngine.isFormatForTest) {
				sb.append("{");
				sb.append(getContextIdStr());
				sb.append("}");
			}
			else {
				sb.append(getContextIdStr());
			}
		}
		getMarkerStr(sb);
		sb.append(padRight(tmp, pad));
		
		return sb.toString();
	}
	
	private String getCPUNumStr()
	{

		// A negative CPU number is shown as 0.
		return frameFields.cpuNum < 0 ?"0":String.valueOf(frameFields.cpuNum);
	}
	
	private String getContextIdStr()
	{
		// PCV and trigger info records are not tied to a context, so they show X.
		if (recordType == TraceRecord.TRACETYPE_PCV || recordType == TraceRecord.TRACETYPE_TRIGGER_INFO) {
			return "X";
		}
		else {
			return frameFields.contextId < 0 ? "0" : String.valueOf(frameFields.contextId);
		}
	}
	
	/**
	 * Appends fixed-width columns so lines stay aligned: FCR takes 4 characters, IM takes 3 and
	 * LSM takes 4, followed by 4 trailing spaces. Without any marker features only a single space
	 * is written, and sync records never show a marker.
	 */
	private void getMarkerStr(StringBuilder sb) {
		boolean hasMarkers = (MipsDequeEngine.deviceConfiguration.isTmFuncCallReturn ||
								MipsDequeEngine.deviceConfiguration.traceLoadStoreMisses ||
								MipsDequeEngine.deviceConfiguration.traceInstructionMisses);
		
		boolean hasSync = (recordType == TraceRecord.TRACETYPE_IPC_SYNC);
		
		if (!hasMarkers) {
			sb.append(" ");
			return;
		}
		sb.append("  ");
		
		if (!hasSync && isFCR() && MipsDequeEngine.deviceConfiguration.isTmFuncCallReturn) {
			 sb.append("FCR ");
		}
		else {
			sb.append("    ");
		}
		
		if (!hasSync && isIM() && MipsDequeEngine.deviceConfiguration.traceInstructionMisses) {
			
			// IM is marked only on PC records; other types get blanks in that column.
			if (recordType ==  TraceRecord.TRACETYPE_PC) {
				sb.append("IM ");	
			}
			else {
				sb.append("   ");	
			}
		}
		else {
			sb.append("   ");
		}
		
		if (MipsDequeEngine.deviceConfiguration.traceLoadStoreMisses && !hasSync && isLSM()) {
			
			// A PC record shows LSM only when its source TFMessage has no associated td0, tla or
			// tsa message; pack_fields bit 0x0002 follows the same rule, and the two must be kept
			// in step.
			if (recordType ==  TraceRecord.TRACETYPE_PC) {
				if (sourceTfm instanceof TFMessage) {
					TFMessage tf = (TFMessage)sourceTfm;
					if (tf.associatedTd0 == null && tf.associatedTla == null && tf.associatedTsa == null) {
						sb.append("LSM ");
					}
					else {
						sb.append("    ");
					}
				}
				else {
					sb.append("    ");
				}
			}
			else if (isLoadStore) {
				sb.append("LSM ");	
			}
			else {
				sb.append("    ");
			}
		}
		else {
			sb.append("    ");
		}
		
		sb.append("    ");
	}
	
	/**
	 * Used by toString; an override of -1 or below selects this record's own frame number.
	 */
	private String getFrameNumStr(long OverrideFrameNumber)
	{
		double dNum = 0.0;
		if (OverrideFrameNumber > -1) {
			// Example: an override of 1234 with a frameMultiplier of 10 gives 123.4, which is then
			// passed to frameFormatter.
			dNum = (double)OverrideFrameNumber / MipsDequeEngine.frameMultiplier;
		}
		else {
			dNum = (double)framenum / MipsDequeEngine.frameMultiplier;
		}
		
		return String.format(MipsDequeEngine.frameFormatter, dNum);
	}
	
	/**
	 * Same computation as the String version, but appends the result to the caller's builder.
	 */
	private void getFrameNumStr(long OverrideFrameNumber, StringBuilder sb)
	{
		long fn = (OverrideFrameNumber > -1) ?  OverrideFrameNumber : framenum;
		
		double d = ((double) fn / MipsDequeEngine.frameMultiplier);
		sb.append(String.format(String.format(MipsDequeEngine.frameFormatter, d)));
	}
	
	/**
	 * Indexed by the mode index stored in metaData for IFLOW_3_SYNC_INFO records when iflow v3 is
	 * on; there are eight entries, so the index must be 0 to 7.
	 */
	private static final String[] modeString = {"kernel (exl=0 erl=0)", "kernel (exl=1 erl=0)", "kernel (erl=1)",                     
		 	  							  "debug",   
		 	  							  "supervisor",  
		 	  							  "user",        
		 	  							  "unknown6",    
		 	  							  "unknown7"  };

	
	/**
	 * Same 0 to 7 indexing as modeString, with the three kernel variants collapsed into one.
	 */
	private static final String[] modeStringIFlow = {"kernel",  "kernel", "kernel",  "debug",  "supervisor", "user", "unknown6", "unknown7"};
	
	
	/**
	 * Indexed by the 2-bit ISA field taken from an IFLOW sync value.
	 */
	private static final String[] isaString = {"MIPS32", "MIPS64", "MIPS16", "unknown3"};
	
	private static final String LD = "ld";
	private static final String ST = "st";
	
	/**
	 * Takes the mode state from the source TFMessage's tmo message; when there is none,
	 * TmoasFactory.create(0L) supplies a default, so callers never get null.
	 */
	public ITmoas getTmoas(int context)
	{
		ITmoas tmoas = null;
		
		if (sourceTfm instanceof TFMessage) {
			TFMessage tf = (TFMessage)sourceTfm;
			if (tf.tmo != null) {
				tmoas = tf.tmo.tmoas;
			}
		}
		
		// if all else fails
		if (tmoas == null) {
			tmoas = TmoasFactory.create(0L);
		}
		
		return tmoas;
	}
	
	/**
	 * One formatter per width and direction, shared statically by every record for the sized
	 * load/store cases.
	 */
	private static ConstructorSt8 constructorSt8 = new ConstructorSt8(8, ST);
	private static ConstructorLd8 constructorLd8 = new ConstructorLd8(8, LD);
	
	private static ConstructorSt16 constructorSt16 = new ConstructorSt16(16, ST);
	private static ConstructorLd16 constructorLd16 = new ConstructorLd16(16, LD);
	
	private static ConstructorSt32 constructorSt32 = new ConstructorSt32(32, ST);
	private static ConstructorLd32 constructorLd32 = new ConstructorLd32(32, LD);
	
	private static ConstructorSt64 constructorSt64 = new ConstructorSt64(64, ST);
	private static ConstructorLd64 constructorLd64 = new ConstructorLd64(64, LD);
	
	private static ConstructorSt128 constructorSt128 = new ConstructorSt128(128, ST);
	private static ConstructorLd128 constructorLd128 = new ConstructorLd128(128, LD);
	
	/**
	 * Maps the record type to its text; the address, with its ASID prefix and '?' marking, is
	 * formatted once up front and reused by the cases that show it.
	 */
	private String decodeTraceType(TraceRecord traceRecord, long baseTime) {
		String result = " ";
		String addressString = String.format(MipsDequeEngine.deviceConfiguration.virtualAddressFormat, traceRecord.addr);
		
		if (traceRecord.dontTrustAddress) {
			// Example: "0x80001234" becomes "0x8000123?".
			addressString = addressString.substring(0, addressString.length()-1) + "?";
		}
		
		if (MipsDequeEngine.showAsidMmid) {
			// A negative ASID is treated as 0 and the result is masked with asidMask before it is
			// prefixed as "asid:address".
			int asid = (traceRecord.ASID >= 0) ? traceRecord.ASID : 0;
			asid = asid & MipsDequeEngine.deviceConfiguration.asidMask;		
			addressString = String.format(MipsDequeEngine.deviceConfiguration.asidFormat, asid) + ":" + addressString;
		}
		
		long value = traceRecord.value;
		int traceRecordType = traceRecord.recordType;
		
		// Fetched for every record; the mode, sync and memory read error cases read it.
		ITmoas tmoas = getTmoas(frameFields.contextId);
		
		
		
		switch (traceRecordType) {
		case TraceRecord.TRACETYPE_TS:
			String TIMEFORMAT = "###,###.###";
			DecimalFormat df = new DecimalFormat(TIMEFORMAT);
	
			// value is divided by 1000 and labelled us: a value of 2,000,000 with a baseTime of
			// 1,500,000 prints "TimeStamp 2,000 us(dT=500 us)". A negative baseTime or a delta of
			// zero or less prints N/A.
			double dtime_us = value / 1000.0;
			String val = df.format(dtime_us);
			if (baseTime < 0) {
				result = "TimeStamp " + val + " us" + "(dT=N/A us)";
			} else {
				long deltaTime = value - baseTime;
				double delta_us = deltaTime / 1000.0;
				
				String deltaVal = df.format(delta_us);
				if (delta_us <= 0.0) {
					deltaVal = "N/A";
				}
				result = "TimeStamp " + val + " us" + "(dT=" + deltaVal + " us)";
			}
			break;
		case TraceRecord.TRACETYPE_PC:
			// The "S<n>" slot prefix appears only for a non-negative value when slot reporting is
			// enabled.
			if (value > -1 && MipsDequeEngine.deviceConfiguration.reportSlotInformation) {
				result = "S" + Long.toString(value) + " pc " + addressString;
			}
			else {
				result = "  pc    " + addressString;
			}
			break;
		case TraceRecord.TRACETYPE_INST:
			result = "inst " + addressString + String.format(" 0x%1$08X",value);
			break;			
		case TraceRecord.TRACETYPE_LOAD:
			String sVal = "";
			// Data is shown only when load data capture or filtered data trace is on, formatted
			// with at least 8 hex digits.
			if (MipsDequeEngine.deviceConfiguration.traceCapturedLoadData || MipsDequeEngine.deviceConfiguration.isFilteredDataTrace) {
				sVal = String.format(" 0x%1$08X",value);
			}
			result = "  ld    " + addressString + sVal;
			break;			
		case TraceRecord.TRACETYPE_STORE:
			sVal = "";
			if (MipsDequeEngine.deviceConfiguration.traceCapturedStoreData || MipsDequeEngine.deviceConfiguration.isFilteredDataTrace) {
				sVal = String.format(" 0x%1$08X",value);
			}
			result = "  st    " + addressString + sVal;
			break;			
		case TraceRecord.TRACETYPE_ACCESS:
			result = "    ac   " + addressString;
			break;
		case TraceRecord.TRACETYPE_LOAD8:
			result = constructorLd8.toString(traceRecord, addressString);
			break;			
		case TraceRecord.TRACETYPE_STORE8:
			result = constructorSt8.toString(traceRecord, addressString);
			break;			
		case TraceRecord.TRACETYPE_LOAD16:
			result = constructorLd16.toString(traceRecord, addressString);
			break;			
		case TraceRecord.TRACETYPE_STORE16:
			result = constructorSt16.toString(traceRecord, addressString);
			break;
			
		case TraceRecord.TRACETYPE_LOAD32:
			result = constructorLd32.toString(traceRecord, addressString);
			break;			
		case TraceRecord.TRACETYPE_STORE32:
			result = constructorSt32.toString(traceRecord, addressString);
			break;
			
		case TraceRecord.TRACETYPE_LOAD64:
			result = constructorLd64.toString(traceRecord, addressString);
			break;			
		case TraceRecord.TRACETYPE_STORE64:
			result = constructorSt64.toString(traceRecord, addressString);
			break;	
		case TraceRecord.TRACETYPE_OVERFLOW:
			result = "overflow";
			break;			
		case TraceRecord.TRACETYPE_TRIGGER_ABOUT:
			result = String.format("trigger about 0x%1$02X",value);
			break;			
			
		case TraceRecord.TRACETYPE_TRIGGER_INFO:
			long Code = traceRecord.addr;
			long tcbInfo = traceRecord.value;
			
			// Taken when bit 0 or bit 3 of the code is set. tcbInfo bit 0 selects data or inst,
			// bit 1 selects start or stop, and bits 2 to 5 give the breakpoint number; for example
			// 0x16 prints "trace start  inst-bkpt  5".
			if ((Code & 9) != 0) {
				String trc_start_stop = "";
				String inst_data = "";
				
				if ((tcbInfo & 1) != 0) {
					inst_data = "data-bkpt";
				}
				else {
					inst_data = "inst-bkpt";
				}
				
				if ((tcbInfo & 2) != 0) {
					trc_start_stop = "start";
				}
				else {
					trc_start_stop = "stop";
				}
				
				long bkptNum = (tcbInfo >> 2) & 0x0F;
				result = String.format("trace " + trc_start_stop + "  " + inst_data  + "  " + bkptNum);
			}
			else {				
				result = String.format("trigger info 0x%1$02X",value);
			}
			break;
			
		case TraceRecord.TRACETYPE_NOTRACE_CYCLES:
			result = "no trace cycles " + Long.toString(value);
			break;

			
		case TraceRecord.TRACETYPE_BACKSTALL_CYCLES:
			result = "backstall cycles " + Long.toString(value);
			break;						
			
		
		case TraceRecord.TRACETYPE_IDLE_CYCLES:
			// With tmIflowCyc on, the count is scaled by numberClockTicks when that is above 1: 25
			// with 4 ticks prints "cycles 100".
			if (MipsDequeEngine.deviceConfiguration.tmIflowCyc) {
				if (MipsDequeEngine.deviceConfiguration.numberClockTicks > 1) {
					value = value * MipsDequeEngine.deviceConfiguration.numberClockTicks;
				}
				result = "cycles " + Long.toString(value); 
			}
			else {
				result = "idle cycles " + Long.toString(value); 
			}
			break;
			
		case TraceRecord.TRACETYPE_TCB_MESSAGE:
			result = String.format("tcb message code=0x%1$X info=0x%2$X", traceRecord.addr, value);
			break;
			
		case TraceRecord.TRACETYPE_MODE_INIT:
		case TraceRecord.TRACETYPE_MODE_CHANGE:
				result = tmoas.getModeString();		
				// The cid is appended only when the source is a TFMessage that carries a cid
				// message.
				if (sourceTfm instanceof TFMessage) {
					TFMessage tfm = (TFMessage) sourceTfm;
					if (tfm.cid != null) {
						TF3 tf3 = tfm.cid;
						result += String.format(", cid 0x%1$X", tf3.cidValue);
					}
				}
			break;

		case TraceRecord.TRACETYPE_UTM:
			String utmValue;
			if (sourceTfm instanceof TF3) {
				TF3 tf3 = (TF3)sourceTfm;
				// A TF3 source with a 64-bit adWidth prints 16 hex digits; every other case prints
				// at least 8.
				if (tf3.adWidth == 64) {
					utmValue = String.format("0x%1$016X",value);
				}
				else {
					utmValue = String.format("0x%1$08X",value);
				}
			}
			else {
				utmValue = String.format("0x%1$08X",value);
			}
			// For UTM records addr holds the UTM number, which is printed as "utm<n>".
			result = String.format("utm%1$d", traceRecord.addr) + " value=" +  utmValue;
			break;							
			
		case TraceRecord.TRACETYPE_INST_KILLED:
			result = "previous instruction killed";  
			break;			

		case TraceRecord.TRACETYPE_GAP:
			result = "gap"; 
			break;			
		
		case TraceRecord.TRACETYPE_PCV:
			// metadata = text representing counter ID
			long prevVal = traceRecord.addr & 0xFFFFFFFFL;
			long currVal = (traceRecord.value & 0xFFFFFFFFL);
				

			String counterNum = "??";
			if (traceRecord.metaData != null) {		 
				 counterNum = (String)traceRecord.metaData;
			}
			
			String counterNumStr = counterNum;
			
			boolean isCycleCount = counterNumStr.contains("Cks");
			long divisor = isCycleCount ? MipsDequeEngine.deviceConfiguration.traceCycleCounterDivisor : 1;
			
			String valString = padRight(toUnsignedString(currVal * divisor), 12);
			result = "perf counter value  " + counterNumStr + " " + valString; 
			
			if (prevVal > -1) {
				byte[] bytes = new byte[]{(byte) 0xF0};
				long delta = 0;
				if (currVal >= prevVal) {
					 delta = currVal - prevVal;
				}
				else {
					// 32-bit counter wrapped around
					delta = (((1L << 32) - prevVal) + currVal);
					// Wrap example: a previous value of 0xFFFFFFF0 and a current value of 0x10
					// give (2^32 - 0xFFFFFFF0) + 0x10 = 32.
					delta = (delta) & 0xFFFFFFFFL;
				}
				result += " : d=" + toUnsignedString(delta * divisor); 
			}
			break;			

		case TraceRecord.TRACETYPE_ERROR:
			result = "generic trace error";
			break;	
			
		case TraceRecord.TRACETYPE_MEM_READ_ERROR:
			result = "pc    " + addressString + "   " + "Code memory unavailable";  
			// A non-negative value with a POM of 3 clears the text, so toConsoleOutputString emits
			// an empty line for this record.
			if (value >= 0 && tmoas.getPom() == 3) {
				result = "";
			}
			break;			
	
		case TraceRecord.TRACETYPE_TRIGGER_MATCH:
			// Uses the same bit layout as tcbInfo: bit 0 selects data or inst, and bits 2 to 5
			// give the breakpoint number.
			result = String.format("bkpt/trigger match: %1$s-bkpt %2$d",((value & 1) != 0) ? "data" : "inst",
					(value >> 2) & 0xF);  
			break;		
		case TraceRecord.TRACETYPE_IPC_SYNC:
			
			result = "Sync: pc=" + addressString + "  " + tmoas.getModeString();
			if (sourceTfm instanceof TFMessage) {
				TFMessage tfm = (TFMessage) sourceTfm;
				if (tfm.cid != null) {
					TF3 tf3 = tfm.cid;
					result += String.format(", cid 0x%1$X", tf3.cidValue);
				}
			}
			break;
		case TraceRecord.TRACETYPE_NO_INSTR_EXE:
			result = "No Instructions Executed";  
			break;		
			
		case TraceRecord.TRACETYPE_IDLE_SLOT:
			result = "S" + Long.toString(value) + " idle slot "; 
			break;
			
		case TraceRecord.TRACETYPE_UNEXPECTED_PCDELTA:
			result =  "Unexpected PC Delta:  " + addressString + " ---> " + String.format(" 0x%1$08X",value);
			break;
			
		case TraceRecord.TRACETYPE_UNRESOLVED_BRANCH:
			result =  "**** Unresolved Branch: ******" ;
			break;
			
		case TraceRecord.TRACETYPE_TFMSG_OVERFLOW:
			result =  "**** Trace Message buffer limit reached*****" ;
			break;
			
		case TraceRecord.TRACETYPE_MEM_ERROR_LIMIT:
			result =  "**** Code Memory Read Error Limit Reached, DQer process stopped *****" ;
			break;
			
		case TraceRecord.TRACETYPE_RESYNCING:
			result =  "**** ReSyncing to trace Sync Point *****" ;
			break;
			
		case TraceRecord.TRACETYPE_BL_INTERRUPTED:
			result = "  ???   " + addressString;
			break;
			
		case TraceRecord.TRACETYPE_IFLOW_3_SYNC_INFO:
			
			// The ISA index is taken from bits 11 and 12 of value; index 2 is shown as microMIPS
			// when the microMIPS ASE is set.
			String IFlow_ISA_mode =  isaString[((int)value >> 11) & 3];

			if (( ((int)value >> 11) & 3) == 2 && MipsDequeEngine.deviceConfiguration.isMicromipsAse) {
				IFlow_ISA_mode = "microMIPS"; 
			}
			
			// metaData must be a Long for this type; a null or a non-Long value throws here.
			int pidx =(int)((Long)metaData).longValue();
			String POMmode = "?";
			String  guestIDstr = "";
			if (MipsDequeEngine.deviceConfiguration.isIflowV3) {
				POMmode = modeString[pidx];
				// Guest ID 0 prints Root, a positive ID prints Guest=n and a negative one prints
				// nothing; in test format the guest ID is always left out.
				if (metaData3 != null && !MipsDequeEngine.isFormatForTest) {
					long GuestIDVal = (Long) metaData3;
					if (GuestIDVal >= 0) {
						if (GuestIDVal == 0) {
							guestIDstr = "Root";
						} else {
							guestIDstr = "Guest=" + String.valueOf(((Long) metaData3).longValue());
						}
					}
				}
			}
			else {
				POMmode = modeStringIFlow[pidx];
			}

			// Only the low 8 bits of the ASID in metaData2 are shown.
			result = "mode " + POMmode + ", isa=" + IFlow_ISA_mode + String.format(", asid=0x%1$02X", (((Long)metaData2).longValue() & 0xFF))+ "  " + guestIDstr;
			break;

			
		case TraceRecord.TRACETYPE_CID:
			TF3 tf3 = (TF3)sourceTfm;
			result = String.format("cid   0x%1$08X", tf3.cidValue);
			break;			
	
		case TraceRecord.TRACETYPE_LOAD128:
			result = constructorLd128.toString(traceRecord, addressString);
			break;
		case TraceRecord.TRACETYPE_STORE128:
			result = constructorSt128.toString(traceRecord, addressString);
			break;
		default:
			result = "Unknown please check";
		}

		return result;
	}
	
	/**
	 * 2^64, added to a negative long to read it as unsigned.
	 */
	private static final BigInteger B64 = BigInteger.ZERO.setBit(64);
	
	/**
	 * Non-negative numbers are grouped with commas; negative ones are read as unsigned 64-bit
	 * values without grouping, so -1 prints 18446744073709551615.
	 */
	private static String toUnsignedString(long num)
	{
		String FORMAT = "###,###,###";
		DecimalFormat df = new DecimalFormat(FORMAT);
		if (num >= 0) {
			return df.format(num);
		}
		return BigInteger.valueOf(num).add(B64).toString();
	}

	/**
	 * Left-justifies s in a field of n characters: padRight("pc", 5) gives "pc   ", and longer
	 * strings are returned unchanged.
	 */
	private static String padRight(String s, int n) {
		return String.format("%1$-" + n + "s", s);
	}
	
	
	/**
	 * Each call adds one newline-terminated line to this record's buffer, which toOutputString
	 * later returns.
	 */
	void addTextOutputLine(String text) {
		if (sb == null) {
			sb = new StringBuilder();
		}
		sb.append(text);
		sb.append("\n");
	}

	
	/**
	 * Debug label of the frame number and type name; types not listed, such as LOAD128, STORE128
	 * and CID, return "BAD FRAME TYPE" without a frame number.
	 */
	@Override
	public String toString() {
		String rn = getFrameNumStr(-1);
		
		switch (recordType) {
		case TraceRecord.TRACETYPE_TS:
			return rn + " TRACETYPE_TS";
			
		case TraceRecord.TRACETYPE_PC:
			return rn + " TRACETYPE_PC";
			
		case TraceRecord.TRACETYPE_INST:
			return rn + " TRACETYPE_INST";
		case TraceRecord.TRACETYPE_LOAD:
			return rn + " TRACETYPE_LOAD";
		case TraceRecord.TRACETYPE_STORE:
			return rn + " TRACETYPE_STORE";
		case TraceRecord.TRACETYPE_ACCESS:
			return rn + " TRACETYPE_ACCESS";
		case TraceRecord.TRACETYPE_LOAD8:
			return rn + " TRACETYPE_LOAD8";
		case TraceRecord.TRACETYPE_STORE8:
			return rn + " TRACETYPE_STORE8";
		case TraceRecord.TRACETYPE_LOAD16:
			return rn + " TRACETYPE_LOAD16";
		case TraceRecord.TRACETYPE_STORE16:
			return rn + " TRACETYPE_STORE16";
		case TraceRecord.TRACETYPE_LOAD32:
			return rn + " TRACETYPE_LOAD32";
		case TraceRecord.TRACETYPE_STORE32:
			return rn + " TRACETYPE_STORE32";
		case TraceRecord.TRACETYPE_LOAD64:
			return rn + " TRACETYPE_LOAD64";
		case TraceRecord.TRACETYPE_STORE64:
			return rn + " TRACETYPE_STORE64";
		case TraceRecord.TRACETYPE_OVERFLOW:
			return rn + " TRACETYPE_OVERFLOW";
		case TraceRecord.TRACETYPE_TRIGGER_ABOUT:
			return rn + " TRACETYPE_TRIGGER_ABOUT";
		case TraceRecord.TRACETYPE_TRIGGER_INFO:
			return rn + " TRACETYPE_TRIGGER_INFO";
		case TraceRecord.TRACETYPE_NOTRACE_CYCLES:
			return rn + " TRACETYPE_NOTRACE_CYCLES";
		case TraceRecord.TRACETYPE_BACKSTALL_CYCLES:
			return rn + " TRACETYPE_BACKSTALL_CYCLES";
		case TraceRecord.TRACETYPE_IDLE_CYCLES:
			return rn + " TRACETYPE_IDLE_CYCLES";
		case TraceRecord.TRACETYPE_TCB_MESSAGE:
			return rn + " TRACETYPE_TCB_MESSAGE";
		case TraceRecord.TRACETYPE_MODE_INIT:
			return rn + " TRACETYPE_MODE_INIT";
		case TraceRecord.TRACETYPE_MODE_CHANGE:
			return rn + " TRACETYPE_MODE_CHANGE";
		case TraceRecord.TRACETYPE_UTM:
			return rn + " TRACETYPE_UTM";
		case TraceRecord.TRACETYPE_INST_KILLED:
			return rn + " TRACETYPE_INST_KILLED";
		case TraceRecord.TRACETYPE_GAP:
			return rn + " TRACETYPE_GAP";
		case TraceRecord.TRACETYPE_PCV:
			return rn + " TRACETYPE_PCV";
		case TraceRecord.TRACETYPE_ERROR:
			return rn + " TRACETYPE_ERROR";
		case TraceRecord.TRACETYPE_MEM_READ_ERROR:
			return rn + " MEM_READ_ERROR";
		case TraceRecord.TRACETYPE_TRIGGER_MATCH:
			return rn + " TRACETYPE_TRIGGER_MATCH";
		case TraceRecord.TRACETYPE_IPC_SYNC:
			return rn + " TRACETYPE_IPC_SYNC";
		case TraceRecord.TRACETYPE_NO_INSTR_EXE:
			return rn + " TRACETYPE_NO_INSTR_EXE";
		case TraceRecord.TRACETYPE_IDLE_SLOT:
			return rn + " TRACETYPE_IDLE_SLOT";	
		case TraceRecord.TRACETYPE_UNEXPECTED_PCDELTA:
			return rn + " UNEXPECTED_PCDELTA";	
		case TraceRecord.TRACETYPE_UNRESOLVED_BRANCH:
			return rn + " UNRESOLVED_BRANCH";
		
		case TraceRecord.TRACETYPE_TFMSG_OVERFLOW:
			return rn + " TFMSG_OVERFLOW";
			
		case TraceRecord.TRACETYPE_MEM_ERROR_LIMIT:
			return rn + " MEM_ERROR_LIMIT";
			
		case TraceRecord.TRACETYPE_RESYNCING:
			return rn + " RESYNCING";
			
		case TraceRecord.TRACETYPE_BL_INTERRUPTED:
			return rn + " BL_INTERRUPTED";
			
		case TraceRecord.TRACETYPE_IFLOW_3_SYNC_INFO:
			return rn + " IFLOW_3_SYNC_INFO";
			
		}

		return "BAD FRAME TYPE";
	}
	
	/**
	 * Writes one indented line: the tag, then "-->" for virtual messages or "==>" otherwise, then
	 * the terse or full output depending on CmdLineArgs.isTerse.
	 */
	private void append(StringBuilder sb, TFMessage tfm, String tag)
	{
		
		sb.append("           "); // 11 spaces
		if (tag != null) {
			sb.append(tag);
			if (tfm.virtual) {
				sb.append(" --> ");
			}
			else {
				sb.append(" ==> ");
			}
		}
		if (CmdLineArgs.isTerse) {
	         sb.append(tfm.getTerseTmOutput());
		}
		else {
		   sb.append(tfm.getTmOutput());
		}
		sb.append("\n");
	}
	
	/**
	 * Static and shared by all records: it remembers the previous record output, so its source
	 * messages can be printed before the next record whose frame number differs.
	 */
	private static TraceRecord lastOutputRecord  = null;
	
	public String toOutputString() {
		return toOutputString(false);
	}
	
	/**
	 * Returns null when no text was added. The first call seeds lastOutputRecord with this record.
	 * With showTf on, the previous record's source dump is inserted at the front when the frame
	 * changed, and isLast appends this record's own dump. Both edit sb in place, so a repeated
	 * call with isLast appends the dump again.
	 */
	public String toOutputString(boolean isLast) {
		
		if (sb == null || sb.length() == 0) {
			return null;
		}
		
		if (lastOutputRecord == null) {
			lastOutputRecord = this;
		}
		
		TraceRecord tfSource = lastOutputRecord;
		

		if (CmdLineArgs.showTf) {
			if (tfSource != null  && tfSource.framenum != this.framenum) {
				appendTfInfo(tfSource, false);
			}
			if (isLast) {
				appendTfInfo(this, true);	
			}
			// The shared pointer moves forward only while showTf is on.
			lastOutputRecord = this;
		}
		
		return(sb.toString());
	}
	
	
	/**
	 * Dumps the source messages in this order: the message itself, then its tmo, tpc, cid, data
	 * (td0, td1), tla and tsa messages. For a TF4 data message, its first 64-bit half is printed
	 * before it. An IflowTFMessage gives a single line. The block goes before this record's text
	 * unless isLast is set.
	 */
	private void appendTfInfo(TraceRecord tfSource, boolean isLast) {
		StringBuilder tmp = new StringBuilder();
		if (tfSource.sourceTfm instanceof TFMessage) {
			TFMessage tfm = (TFMessage)tfSource.sourceTfm;
		
			append(tmp, tfm, "this"); 
			
			// Skips the tmo line when the message is its own tmo, so it is not printed twice.
			if (tfm.tmo != null  && tfm != tfm.tmo) {
				append(tmp, tfm.tmo, " tmo");
			}
			if (tfm.tpc != null) {
				append(tmp, tfm.tpc, " tpc");
			}
			if (tfm.cid != null) {
				append(tmp, tfm.cid, " cid");
			}
			
			if (tfm.associatedTd0 != null) {
				if (tfm.associatedTd0 instanceof TF4) {
					TF4 tf4 = (TF4)tfm.associatedTd0;
					if (tf4.associated64BitFirstTd != null) {
						append(tmp, tf4.associated64BitFirstTd, "td64");
					}
					append(tmp, tfm.associatedTd0, "td32");
				}
				else {
					append(tmp, tfm.associatedTd0, " td0");
				}
			}
			if (tfm.associatedTd1 != null) {
				if (tfm.associatedTd1 instanceof TF4) {
					TF4 tf4 = (TF4)tfm.associatedTd1;
					if (tf4.associated64BitFirstTd != null) {
						append(tmp, tf4.associated64BitFirstTd, "td64");
					}
					append(tmp, tfm.associatedTd1, "td32");
				}
				else {
					append(tmp, tfm.associatedTd1, " td1");
				}
			}
			
			if (tfm.associatedTla != null) {
				append(tmp, tfm.associatedTla, " tla");
			}
			if (tfm.associatedTsa != null) {
				append(tmp, tfm.associatedTsa, " tsa");
			}	
		}
		else if (tfSource.sourceTfm instanceof IflowTFMessage) {
			IflowTFMessage tfm = (IflowTFMessage)tfSource.sourceTfm;
			tmp.append("    ");
			tmp.append(tfm.getTmOutput());
			tmp.append("\n");
		}	
		
		tmp.append("\n");
		
		if (!isLast) sb.insert(0, tmp.toString());
		else sb.append(tmp.toString());
	}


	/**
	 * Layout: CPU number shifted to bits 24 to 31 without masking, and context in bits 16 to 23.
	 * Flags are 0x01 FCR, 0x02 LSM, 0x04 IM, 0x08 upr128, 0x10 macro, 0x20 msa and 0x40 overflow.
	 * For example, CPU 1, context 2 with FCR and IM gives 0x01020005.
	 */
	public int pack_fields() {
		
		int fields = (frameFields.cpuNum << 24);
		// Only the low 8 bits of the context survive, so a context of 0x1FF packs as 0xFF.
		fields |=((frameFields.contextId  << 16) & 0x00FF0000);		
		if (frameFields.isFCR) {
			fields |= 0x0001;
		}
		if (frameFields.isLSM) {
			
			// Same LSM rule as the marker column: a PC record qualifies only when it has no
			// associated data or address messages.
			if (recordType ==  TraceRecord.TRACETYPE_PC) {
				if (sourceTfm instanceof TFMessage) {
					TFMessage tf = (TFMessage)sourceTfm;
					if (tf.associatedTd0 == null && tf.associatedTla == null && tf.associatedTsa == null) {
						fields |= 0x0002;
					}
				}
			}
			else if (isLoadStore) {
				fields |= 0x0002;
			}
		}
		
		// Unlike the IM marker column, this bit is set for any record type whose flags have IM.
		if (frameFields.isIM) {
			fields |= 0x0004;
		}
		
		if (isUpr128) {
			fields |= 0x0008;
		}
		
		if (macro) {
			fields |= 0x0010;
		}
		
		
		if (msa) {
			fields |= 0x0020;
		}
		
		if (overflow) {
			fields |= 0x0040;
		}
		
		return fields;
	}
}
