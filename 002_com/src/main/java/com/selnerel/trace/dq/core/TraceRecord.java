/*
 * Holds one decoded trace record and turns it into the console text for it. The constructors
 * classify the record type, mask the address and capture the context's tmoas. generateSouceInfo
 * may then attach source and symbol info. toOutputString drives the output: createTextualOuput
 * calls toConsoleOutputString, which calls decodeTraceType for the body and builds the leader in
 * front of it, and toTraceLineString then adds the disassembly, source and symbol columns. Static
 * layout state (leaderFormat, leaderPad, showCycleCount, lastOutputRecord) is shared by all
 * records, so init and then configure must run before any record is printed.
 */
package com.selnerel.trace.dq.core;

import com.selnerel.elf.core.SourceInfo;
import com.selnerel.elf.core.SymbolInfo;
import com.selnerel.trace.dq.iflowtrace.IflowTFMessage;
import com.selnerel.trace.dq.model.ITraceRecord;
import com.selnerel.trace.dq.pdtrace.ContextManager;
import com.selnerel.trace.dq.pdtrace.ITmoas;
import com.selnerel.trace.dq.pdtrace.TmoasFactory;
import com.selnerel.trace.dq.pdtrace.cm2.Cm2TfMessage;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TF34Message;
import com.selnerel.trace.dq.pdtrace.tfm.TF4;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;
import com.selnerel.trace.dq.util.binutil.BinUtilException;

import java.math.BigInteger;
import java.text.DecimalFormat;

/**
 * The ITraceRecord accessors read the final fields set at construction or the source message.
 * Output state such as consoleStringBuilder and dasmString is built lazily on first use.
 */
public class TraceRecord implements ITraceRecord
{

	/**
	 * Tags passed to ConstructorLdSt with a bit width, so one helper class can format both loads
	 * and stores.
	 */
	private static final String LD = "ld";
	private static final String ST = "st";

	/**
	 * Shared formatters, one per width and direction, reused by every record. decodeTraceType
	 * picks one by record type, and picks the 128-bit pair when a load or store message carries a
	 * second data message.
	 */
	private static ConstructorLdSt constructorLd16 = new ConstructorLdSt(16, LD);
	private static ConstructorLdSt constructorLd32 = new ConstructorLdSt(32, LD);
	private static ConstructorLdSt constructorLd64 = new ConstructorLdSt(64, LD);

	private static ConstructorLdSt constructorLd8 = new ConstructorLdSt(8, LD);
	private static ConstructorLdSt constructorLdMsa = new ConstructorLdSt(128, LD);
	private static ConstructorLdSt constructorSt16 = new ConstructorLdSt(16, ST);
	private static ConstructorLdSt constructorSt32 = new ConstructorLdSt(32, ST);

	private static ConstructorLdSt constructorSt64 = new ConstructorLdSt(64, ST);
	private static ConstructorLdSt constructorSt8 = new ConstructorLdSt(8, ST);
	private static ConstructorLdSt constructorStMsa = new ConstructorLdSt(128, ST);

	/**
	 * Indexed by the two-bit field (value >> 11) & 3 of an iFlow sync record, so all four possible
	 * values have an entry.
	 */
	private static final String[] isaString =
	{ "MIPS32", "MIPS64", "MIPS16", "unknown3" };

	/**
	 * The last record printed by toOutputString, shared across records. Its source messages are
	 * dumped ahead of the next record that has a different frame number. init clears it so a new
	 * run does not reuse the previous run's record.
	 */
	private static TraceRecord lastOutputRecord = null;


	/**
	 * Indexed by the mode index held in metaData of iFlow sync records. The eight entries cover a
	 * three-bit index, and modeStringIFlow gives the same slots but merges the three kernel
	 * variants for non-v3 iFlow.
	 */
	private static final String[] modeString =
	{  "kernel (exl=0 erl=0)","kernel (exl=1 erl=0)","kernel (erl=1)", "debug" , "supervisor", "user", "unknown6", "unknown7"    };
	private static final String[] modeStringIFlow =
	{  "kernel","kernel","kernel", "debug" , "supervisor", "user", "unknown6", "unknown7"    };



	public static long startingCycleCount = 0;


	/**
	 * Picks the leader layout from the core type and the multi-core/multi-TC flags, and the first
	 * matching branch wins: an I6400 gets 0 even if it is multi-core. A single-core, single-TC
	 * setup matches no branch and keeps the earlier value, which is -1 after init, so no ids are
	 * printed.
	 */
	public static void configure(DeviceConfiguration config)
	{
		if (config.mipsCore == DeviceConfiguration.CoreType.CORE_TYPE_I6400 || config.mipsCore == DeviceConfiguration.CoreType.CORE_TYPE_I6500)
		{
			leaderFormat = 0;
		}
		else if (config.mipsCore == DeviceConfiguration.CoreType.CORE_TYPE_P5600 || (config.isCPUMultiCore && !config.isCPUMultiTc))
		{
			leaderFormat = 2;
		}
		else if (config.isCPUMultiCore && config.isCPUMultiTc)
		{
			leaderFormat = 4;
		}
		else if (!config.isCPUMultiCore && config.isCPUMultiTc)
		{
			leaderFormat = 6;
		}


		// Width the decoded text is padded to: 19, or 24 when the ASID/MMID prefix widens the
		// address, plus 8 more for 16-digit addresses. For example, ASID shown with 16-digit
		// addresses gives 32.
		leaderPad = MipsDequeEngine.showAsidMmid ? 24 : 19;

		if (config.virtualAddressFormatWidth == 16) leaderPad += +8;

		// Cycle counts are printed only when the device trace is cycle accurate and the engine
		// option asks for them.
		showCycleCount = (config.cycleAccurateTrace && MipsDequeEngine.showCycleCount);
	}

	/**
	 * Resets all shared output state. configure must follow before printing, because a leaderPad
	 * of 0 is not a valid width for padRight.
	 */
	public static void init() 
	{
		leaderFormat = -1;
		leaderPad = 0;
		showCycleCount = false;
		lastOutputRecord = null;
	}




	/**
	 * Selects one of the leader layouts 0 to 6 in toConsoleOutputString. -1 falls to the default
	 * case and adds nothing, and configure sets only the even values.
	 */
	static int leaderFormat = -1;
	static int leaderPad;




	/**
	 * Left-justifies s in a field of n characters with %-ns. A longer s is returned whole, not
	 * cut. n must be positive, or String.format rejects the pattern.
	 */
	private static String padRight(String s, int n)
	{
		return String.format("%1$-" + n + "s", s);
	}


	/**
	 * Builds the final line from the leader/body text, the disassembly padded to 40 columns so
	 * later columns line up, and optional source and symbol blocks. Where those blocks go depends
	 * on showSourceOnNewLine and doNotConsolidateSourceInfo.
	 */
	private static String toTraceLineString(TraceRecord tr, String out, String dasmStr, SourceInfo srcInfo,
			SymbolInfo symInfo)
	{
		String outDasm = "";

		if (dasmStr.length() > 0)
		{
			outDasm = padRight(dasmStr, 40);
		}

		StringBuilder sourceInfoText = new StringBuilder();
		// Source text looks like "scope:  main.c:foo:12: x = y;". The function part is left out
		// when the name is empty, and the source line goes on its own "source: " line when
		// showSourceOnNewLine is set.
		if (srcInfo != null && !srcInfo.equals(SourceInfoManager.NO_SOURCE_INFO)) 
		{
			sourceInfoText.append("scope:  ");
			// showFullPaths chooses between the whole file path and only its last element.
			if(MipsDequeEngine.showFullPaths)
				sourceInfoText.append(srcInfo.fileName.toString());
			else
				sourceInfoText.append(srcInfo.fileName.getFileName());
			if (!srcInfo.functionName.isEmpty())
			{
				sourceInfoText.append(":");
				sourceInfoText.append(srcInfo.functionName);
			}
			sourceInfoText.append(":");   
			sourceInfoText.append(srcInfo.lineNumber);
			if (srcInfo.sourceLine.length() > 0)
			{
				if(MipsDequeEngine.showSourceOnNewLine)
				{
					sourceInfoText.append("\n");
					sourceInfoText.append("source: ");
					sourceInfoText.append(srcInfo.sourceLine.trim());
				}
				else
				{
					sourceInfoText.append(": ");
					sourceInfoText.append(srcInfo.sourceLine.trim());
				}

			}
		}

		StringBuilder symbolInfoText = new StringBuilder();
		if (symInfo != null && !symInfo.equals(SymbolInfoManager.NO_SYMBOL_INFO)) 
		{

			// The prefix comes from isLoad, which reads the source message's flag, so records not
			// built from a TFMessage always get "st:".
			if (tr.isLoad())
				symbolInfoText.append("ld:");
			else
				symbolInfoText.append("st:");

			symbolInfoText.append(symInfo.getName());  
			symbolInfoText.append(" value=");
			symbolInfoText.append(tr.dataValue.toString());

		}

		StringBuilder stringBuilder = new StringBuilder();


		// In consolidated mode the source block goes before the trace text, on its own line when
		// showSourceOnNewLine is set. The symbol block goes at column 90 after the disassembly.
		if(!MipsDequeEngine.doNotConsolidateSourceInfo)
		{
			if(MipsDequeEngine.showSourceOnNewLine && sourceInfoText.length() > 0 )
				stringBuilder.append("\n");

			if(MipsDequeEngine.showSourceOnNewLine)
			{
				if( sourceInfoText.length() > 0)
				{
					stringBuilder.append(sourceInfoText.toString());
					stringBuilder.append("\n");
				}

			}
			else
			{
				if(sourceInfoText.length() > 0)
					appendAt(stringBuilder, 110, sourceInfoText.toString());
			}
		}

		stringBuilder.append(out);
		stringBuilder.append(outDasm);


		// In non-consolidated mode both blocks follow the disassembly at column 110, and the
		// symbol text is wrapped in brackets.
		if (MipsDequeEngine.doNotConsolidateSourceInfo)
		{
			if(sourceInfoText.length() > 0)
				appendAt(stringBuilder, 110, sourceInfoText.toString());
			if(symbolInfoText.length() > 0)
			{
				appendAt(stringBuilder, 110, "[");
				stringBuilder.append(symbolInfoText.toString().trim());
				stringBuilder.append("]");
			}
		} 
		else
		{
			appendAt(stringBuilder, 90, symbolInfoText.toString());
		}

		return stringBuilder.toString();
	}


	/**
	 * Padding source for appendAt. Each column passed in (90 and 110) must not exceed its length,
	 * or substring throws.
	 */
	private static final String WHITESPACE = "                                                                                                                           ";


	/**
	 * Pads the builder with spaces until the text starts at the given column. For example, a
	 * builder of length 70 with column 90 gets 20 spaces first. Empty text adds nothing, not even
	 * padding, and a builder already at or past the column gets the text straight after.
	 */
	private static void appendAt(StringBuilder stringBuilder, int column, String text)
	{
		if (text.isEmpty()) 
		{
			return;
		}
		if (stringBuilder.length() < column) 
		{
			int pad = column - stringBuilder.length();

			stringBuilder.append(WHITESPACE.substring(0,pad));
		}
		stringBuilder.append(text);
	}


	/**
	 * 2^64, added to a negative long to read its bits as unsigned.
	 */
	private final static BigInteger B64 = BigInteger.ZERO.setBit(64);

	/**
	 * Non-negative values get grouping separators, so 1234567 gives "1,234,567". Negative values
	 * are shown as unsigned 64-bit numbers without grouping: -1 becomes 18446744073709551615.
	 */
	private static String toUnsignedString(long num)
	{
		final String FORMAT = "###,###,###";

		DecimalFormat df = new DecimalFormat(FORMAT);
		if (num >= 0){
			return df.format(num);
		}
		return BigInteger.valueOf(num).add(B64).toString();
	}




	/**
	 * Printed in front of the address when showAsidMmid is set (negative values print as 0, then
	 * asidMask is applied), and passed to the disassembly lookup.
	 */
	public int ASID = 0;   
	/**
	 * When set, its console text is added as an extra output line after this record's own line.
	 */
	public Cm2TfMessage associatedCmFrame = null;


	/**
	 * Created on the first added line. toOutputString returns null while it is null or empty, and
	 * lines added here stay for the life of the record.
	 */
	private StringBuilder consoleStringBuilder = null;

	/**
	 * Printed zero-padded to five digits on PC records when showCycleCount is set: 42 prints as "
	 * 00042".
	 */
	public long cycleCount = 5440;
	/**
	 * Read by getDasm (isa) and createTextualOuput (executionMode), so it must be set before
	 * either runs.
	 */
	protected ContextModeInfo modeInfo;
	/**
	 * Meaning depends on the record type: load/store data, a timestamp in thousandths of a
	 * microsecond, a slot number on PC records, a current counter value on PCV records.
	 * decodeTraceType treats null as -1.
	 */
	public final BigInteger dataValue;

	/**
	 * When set, load/store output shows question marks in place of the address and data digits.
	 */
	public boolean dataIsInvalid = false;
	public DeviceConfiguration deviceConfig;
	/**
	 * When set, the last character of the printed address is replaced by '?'.
	 */
	public boolean dontTrustAddress = false;
	/**
	 * Source id, context id and the FCR/IM/LSM marker flags. setisLSM writes to it after
	 * construction.
	 */
	private final TraceRecordFlags frameFields;
	/**
	 * getFrameWord divides this by MipsDequeEngine.frameMultiplier.
	 */
	public final long framenum;
	public final boolean isInsComp;
	final boolean isLoadStore;
	final boolean isModeChange;
	/**
	 * Macro records are never printed outside debug mode. pack_fields reports the flag as bit 4.
	 */
	boolean macro = false;
	/**
	 * decodeTraceType reads this as a String counter name for PCV records and as a Long mode index
	 * for iFlow sync records.
	 */
	public Object metaData = null;
	/**
	 * For iFlow sync records this is a Long whose low 8 bits are printed as the asid.
	 */
	public Object metaData2 = null;
	public Object metaData3 = null; // used by iFlow3 to include Guest information.

	/**
	 * decodeTraceType sets this for a load or store whose source message has a second data
	 * message. pack_fields reports it as bit 5.
	 */
	public boolean msa = false;
	/**
	 * Packed into bits 8 and up by pack_fields.
	 */
	long nbytes = 0;
	boolean noUpr128 = false;


	/**
	 * -1 means not set yet; toConsoleOutputString then uses framenum and stores it here. Callers
	 * may set it first to print a different number.
	 */
	public long outputFrameNum = -1;
	boolean overflow = false;
	public boolean realigned = false;

	public final int recordType;
	/**
	 * The message this record was decoded from. Many methods test it with instanceof TFMessage,
	 * IflowTFMessage or TF3 and fall back to defaults for other types.
	 */
	public final Object sourceTfm;
	/**
	 * Passed as baseTime when printing. For timestamp records a negative value prints the delta as
	 * N/A.
	 */
	protected long timeStamp;
	/**
	 * Looked up from ContextManager by context id at construction. getTmoas uses it only outside
	 * iFlow trace.
	 */
	protected ITmoas tmoas;

	/**
	 * Cache for getDasm. Once set, including to an exception message, it is never recomputed.
	 */
	private String dasmString;

	/**
	 * These stay at the NO_* markers until generateSouceInfo runs, and toTraceLineString prints
	 * nothing for the markers.
	 */
	SourceInfo sourceInfo = SourceInfoManager.NO_SOURCE_INFO;
	SymbolInfo symbolInfo = SymbolInfoManager.NO_SYMBOL_INFO;

	/**
	 * Already masked to the device's virtual address width.
	 */
	public final long addr;


	static boolean showCycleCount = false;

	/**
	 * Adds the byte count, overflow and MSA-related flags that pack_fields reports, on top of the
	 * base constructor.
	 */
	public TraceRecord(DeviceConfiguration deviceConfig, Object srcTfm, int type, long framenum, TraceRecordFlags field,
			long addr, BigInteger dataValue, boolean msa128, boolean loadStore, long numBytes, boolean overFlow)
	{
		this(deviceConfig, srcTfm, type, framenum, field, addr, dataValue, msa128);
		this.nbytes = numBytes;
		this.overflow = overFlow;
		this.msa = loadStore;
	}

	/**
	 * Base constructor; every other constructor delegates to it. It classifies the record type and
	 * masks the address. For example, mask 0xFFFFFFFF turns 0x180000000 into 0x80000000. field
	 * must not be null, since its context id is read here.
	 */
	public TraceRecord(DeviceConfiguration deviceConfig, Object srcTfm, int type, long framenum, TraceRecordFlags field,
			long addr, BigInteger dataValue)
	{
		this.deviceConfig = deviceConfig;
		this.dataValue = dataValue;
		sourceTfm = srcTfm;
		recordType = type;
		// load types 3, 6, 8, 10, 12 and store types 4, 7, 9, 11, 13
		isLoadStore = ((recordType == TraceRecord.TRACETYPE_LOAD) ||
				(recordType == TraceRecord.TRACETYPE_LOAD8) ||
				(recordType == TraceRecord.TRACETYPE_LOAD16) ||
				(recordType == TraceRecord.TRACETYPE_LOAD32) ||
				(recordType == TraceRecord.TRACETYPE_LOAD64) ||

				(recordType == TraceRecord.TRACETYPE_STORE) ||
				(recordType == TraceRecord.TRACETYPE_STORE8) ||
				(recordType == TraceRecord.TRACETYPE_STORE16) ||
				(recordType == TraceRecord.TRACETYPE_STORE32) ||
				(recordType == TraceRecord.TRACETYPE_STORE64)
				);

		// mode change or iFlow sync info
		isModeChange = ((recordType == TraceRecord.TRACETYPE_MODE_CHANGE) || (recordType == TraceRecord.TRACETYPE_IFLOW_3_SYNC_INFO));
		// pc or sync
		isInsComp = (isLoadStore ||  (recordType == TraceRecord.TRACETYPE_PC) ||  (recordType == TraceRecord.TRACETYPE_IPC_SYNC)  );
		this.framenum = framenum;


		frameFields = field;

		// The tmoas is captured now, so later context changes in ContextManager do not alter how
		// this record prints outside iFlow trace.
		tmoas = ContextManager.getCurrentTmoas(frameFields.contextId);





		this.addr = addr & deviceConfig.virtualAddressMask;

	}
	/**
	 * Base record plus the flag that pack_fields reports as bit 3.
	 */
	public TraceRecord(DeviceConfiguration deviceConfig, Object srcTfm, int type, long framenum, TraceRecordFlags field,
			long addr, BigInteger dataValue, boolean msa128)
	{
		this(deviceConfig, srcTfm, type, framenum, field, addr, dataValue);
		noUpr128 = msa128;

	}

	/**
	 * Base record plus an explicit ASID.
	 */
	public TraceRecord(DeviceConfiguration deviceConfig, Object srcTfm, int type, long framenum, TraceRecordFlags field,
			long addr, BigInteger dataValue, int contextID_asid)
	{
		this(deviceConfig, srcTfm, type, framenum, field, addr, dataValue);
		ASID = contextID_asid;

	}


	/**
	 * Combines the ASID with the bit-3 flag, the macro flag and the overflow flag.
	 */
	public TraceRecord(DeviceConfiguration deviceConfig, Object srcTfm, int type, long framenum, TraceRecordFlags field,
			long addr, BigInteger dataValue, int asid, boolean upr128, boolean isMacro, boolean overflow)
	{
		this(deviceConfig, srcTfm, type, framenum, field, addr, dataValue, upr128);
		ASID = asid;
		this.macro = isMacro;
		this.overflow = overflow;

	}




	/**
	 * Base record with metaData, used for example as the PCV counter name.
	 */
	public TraceRecord(DeviceConfiguration deviceConfig, Object srcTfm, int type, long framenum, TraceRecordFlags field,
			long addr, BigInteger dataValue, Object metaData)
	{
		this(deviceConfig, srcTfm, type, framenum, field, addr, dataValue);
		this.metaData = metaData;
	}

	/**
	 * Base record with all three metadata slots, as iFlow sync records need for mode index, asid
	 * and guest id.
	 */
	public TraceRecord(DeviceConfiguration deviceConfig, Object srcTfm, int type, long framenum, TraceRecordFlags field,
			long addr, BigInteger dataValue, Object metaData, Object metaData2,Object metaData3)
	{
		this(deviceConfig, srcTfm, type, framenum, field, addr, dataValue);
		this.metaData = metaData;
		this.metaData2 = metaData2;
		this.metaData3 = metaData3;
	}

	/**
	 * Each call adds one newline-terminated line to this record's output.
	 */
	void addTextOutputLine(String text) 
	{

		if (consoleStringBuilder == null) consoleStringBuilder = new StringBuilder();
		consoleStringBuilder.append(text);
		consoleStringBuilder.append("\n");

	}

	/**
	 * Writes one message dump line: an 11-space indent, then the tag with " --> " for virtual
	 * messages or " ==> " otherwise, then terse or full message text as chosen by
	 * CmdLineArgs.isTerse.
	 */
	private void append(StringBuilder sb, TFMessage tfm, String tag) 
	{
		sb.append("           ");
		if (tag != null) 
		{
			sb.append(tag);
			if (tfm.virtual) 
			{
				sb.append(" --> ");
			} 
			else 
			{
				sb.append(" ==> ");
			}
		}
		if(CmdLineArgs.isTerse)
			sb.append(tfm.getTerseTmOutput());
		else
			sb.append(tfm.getTmOutput());
		sb.append("\n");
	}

	/**
	 * Dumps tfSource's message and its associated messages in a fixed order: tmo, tpc, cid, td0,
	 * td1, tla, tsa. The tmo is skipped when it is the message itself, and for TF4 data messages
	 * the first 64-bit half is printed before the 32-bit one. iFlow messages print as one indented
	 * line.
	 */
	private void appendTfInfo(TraceRecord tfSource, boolean isLast) 
	{
		StringBuilder tmp = new StringBuilder();
		if (tfSource.sourceTfm instanceof TFMessage)
		{
			TFMessage tfm = (TFMessage) tfSource.sourceTfm;
			append(tmp, tfm, "this");
			if (tfm.associatedTmo != null && tfm != tfm.associatedTmo) 
			{
				append(tmp, tfm.associatedTmo, " tmo");
			}
			if (tfm.associatedTpc != null) 
			{
				append(tmp, tfm.associatedTpc, " tpc");
			}
			if (tfm.cid != null) 
			{
				append(tmp, tfm.cid, " cid");
			}
			if (tfm.associatedTd0 != null)
			{
				if (tfm.associatedTd0 instanceof TF4)
				{
					TF4 tf4 = (TF4) tfm.associatedTd0;
					if (tf4.associated64BitFirstTd != null) 
					{
						append(tmp, tf4.associated64BitFirstTd, "td64");
					}
					append(tmp, tfm.associatedTd0, "td32");
				}
				else
				{
					append(tmp, tfm.associatedTd0, " td0");
				}
			}
			if (tfm.associatedTd1 != null)
			{
				if (tfm.associatedTd1 instanceof TF4)
				{
					TF4 tf4 = (TF4) tfm.associatedTd1;
					if (tf4.associated64BitFirstTd != null)
					{
						append(tmp, tf4.associated64BitFirstTd, "td64");
					}
					append(tmp, tfm.associatedTd1, "td32");
				}
				else
				{
					append(tmp, tfm.associatedTd1, " td1");
				}
			}
			if (tfm.associatedTla != null) 
			{
				append(tmp, tfm.associatedTla, " tla");
			}
			if (tfm.associatedTsa != null) 
			{
				append(tmp, tfm.associatedTsa, " tsa");
			}
		}
		else if (tfSource.sourceTfm instanceof IflowTFMessage) 
		{
			IflowTFMessage tfm = (IflowTFMessage) tfSource.sourceTfm;
			tmp.append("    ");
			tmp.append(tfm.getTmOutput());
			tmp.append("\n");
		}
		// Blank line to separate message dumps from trace lines.
		tmp.append("\n");

		// A previous record's dump is inserted at the front so it appears above this record's
		// line. The last record's own dump is appended after it.
		if (!isLast) 
		{
			consoleStringBuilder.insert(0, tmp.toString());
		} 
		else 
		{
			consoleStringBuilder.append(tmp.toString());
		}

	}

	/**
	 * Lazily disassembles and caches the result. An ISA value of 1 on a device with the microMIPS
	 * ASE is remapped to 2 before the lookup.
	 */
	@Override
	public String getDasm()
	{
		if (dasmString != null) return dasmString;

		int currentCpuMode = modeInfo.isa;
		if ((currentCpuMode == 1) && deviceConfig.isMicromipsAse)
			currentCpuMode = 2;

		try
		{
			dasmString = getDasmStringForRecord(currentCpuMode);
		}
		catch (DQException e)
		{
			// The error text is stored as the disassembly so the line still prints and the lookup
			// is not retried.
			dasmString = "Exception: " + e.getMessage();
		}

		return dasmString;

	}

	/**
	 * Adds this record's trace line, then an extra line from the associated frame. Disassembly is
	 * looked up only when MipsDequeEngine.isDasmResolved is set.
	 */
	void createTextualOuput()
	{
		String dasm = "";
		if (MipsDequeEngine.isDasmResolved)
		{
			dasm = getDasm();
		}

		if (modeInfo.executionMode != "debug")
		{
			if (!macro)
			{
				String out = toConsoleOutputString(timeStamp);
				addTextOutputLine(toTraceLineString(this, out, dasm, sourceInfo, symbolInfo));
			}
		}
		else
		{
			// in debug mode, iFlow trace only shows mode changes
			if (!MipsDequeEngine.targetConfiguration.isIflowTrace || isModeChange)
			{
				String out = toConsoleOutputString(timeStamp);
				addTextOutputLine(toTraceLineString(this, out, dasm, sourceInfo, symbolInfo));
			}
		}

		// The associated frame's line is added even when this record's own line was suppressed.
		if (associatedCmFrame != null) addTextOutputLine(associatedCmFrame.toConsoleOutputString());
	}

	/**
	 * Builds the record body text for each record type. The address string is formatted once up
	 * front and shared by the cases that print it.
	 */
	private String decodeTraceType(TraceRecord traceRecord, long baseTime)
	{

		String result = " ";
		String addressString = String.format(deviceConfig.virtualAddressFormat, traceRecord.addr);

		if (traceRecord.dontTrustAddress)
		{
			// Replaces the last character of the formatted address with '?'.
			addressString = addressString.substring(0, addressString.length() - 1) + "?";
		}

		if (MipsDequeEngine.showAsidMmid)
		{
			int asid = (traceRecord.ASID >= 0 ? traceRecord.ASID : 0);
			asid &= deviceConfig.asidMask;

			addressString = String.format(deviceConfig.asidFormat, asid) + ":" + addressString;
		}


		// A null data value becomes -1, which the PC case reads as "no slot number".
		long value = traceRecord.dataValue == null ? -1 : traceRecord.dataValue.longValue();

		int traceRecordType = traceRecord.recordType;

		ITmoas tmoas = getTmoas();

		switch (traceRecordType)
		{
		case TraceRecord.TRACETYPE_TS: // timestamp
		{

			final String TIMEFORMAT = "###,###.###";

			DecimalFormat df = new DecimalFormat(TIMEFORMAT);

			// Example: value 1,234,567 prints as 1,234.567 us. With baseTime 1,000,000 the delta
			// is 234.567 us, and a delta of zero or less prints as N/A.
			double dtime_us = value / 1000.0;
			String val = df.format(dtime_us);

			if (baseTime < 0)
			{
				result = "TimeStamp " + val + " us" + "(dT=N/A us)";
			}
			else
			{

				long deltaTime = value - baseTime;
				double delta_us = deltaTime / 1000.0;
				String deltaVal = df.format(delta_us);
				if (delta_us <= 0)
				{
					deltaVal = "N/A";
				}
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("TimeStamp ");
				stringBuilder.append(val);
				stringBuilder.append(" us");
				stringBuilder.append("(dT=");
				stringBuilder.append(deltaVal);
				stringBuilder.append(" us)");
				result = stringBuilder.toString();
			}
			break;
		}

		case TraceRecord.TRACETYPE_PC: // pc

			StringBuilder stringBuilder = new StringBuilder();
			// With slot reporting on, a slot value of 2 adds the prefix "S2 ".
			if (value > -1 && deviceConfig.reportSlotInformation)
			{
				stringBuilder.append("S");
				stringBuilder.append(Long.toString(value));
				stringBuilder.append(" ");
			}
			if(MipsDequeEngine.showPom)  	
			{
				stringBuilder.append(tmoas.getPomTag()); 
				stringBuilder.append(":pc  ");

			}
			else
			{
				stringBuilder.append("pc    ");
			}
			stringBuilder.append(addressString);

			result = stringBuilder.toString();
			break;
		case TraceRecord.TRACETYPE_INST: // inst
			result = "inst " + addressString + String.format(" 0x%1$08X", value);
			break;
		case TraceRecord.TRACETYPE_LOAD: // load
		{
			String sVal = "";

			// Data is shown only when the device captures it. A source message with a second data
			// message is formatted as a 128-bit MSA access by the 128-bit formatter, and break
			// leaves the switch at once.
			if (deviceConfig.traceCapturedLoadData || deviceConfig.isFilteredDataTrace)
			{
				if (sourceTfm instanceof TFMessage)
				{
					TFMessage tfm = (TFMessage) sourceTfm;
					if (tfm.associatedTd1 != null)
					{
						traceRecord.msa = true;

						result = constructorLdMsa.toString(deviceConfig, traceRecord, addressString);
						break;
					}
				}

				// %08X gives at least 8 hex digits, so a value above 32 bits widens the string to
				// 12 characters or more.
				sVal = String.format(" 0x%1$08X", value);
			}

			if (traceRecord.dataIsInvalid)
			{
				addressString = "0x????????????????";

				if (!sVal.isEmpty())
				{
					// " 0x" plus 8 digits is 11 characters, which gives 8 question marks; anything
					// wider gives 16.
					sVal = sVal.length() < 12 ? " 0x????????" : " 0x????????????????";

				}

			}


			stringBuilder = new StringBuilder();
			stringBuilder.append("  ld    ");
			stringBuilder.append(addressString);
			stringBuilder.append("  ");
			stringBuilder.append(sVal);


			result = stringBuilder.toString();

			break;
		}
		case TraceRecord.TRACETYPE_STORE: // store
		{
			String sVal = "";
			if (deviceConfig.traceCapturedStoreData || deviceConfig.isFilteredDataTrace)
			{

				if (sourceTfm instanceof TFMessage)
				{
					TFMessage tfm = (TFMessage) sourceTfm;
					if (tfm.associatedTd1 != null)
					{
						traceRecord.msa = true;
						result = constructorStMsa.toString(deviceConfig, traceRecord, addressString);
						break;
					}
				}

				sVal = String.format(" 0x%1$08X", value);
			}

			if (traceRecord.dataIsInvalid)
			{
				addressString = "0x????????????????";  

				if (!sVal.isEmpty())
				{
					sVal = sVal.length() < 12 ? " 0x????????" : " 0x????????????????";

				}
			}

			stringBuilder = new StringBuilder();
			stringBuilder.append("  st    ");
			stringBuilder.append(addressString);
			stringBuilder.append("  ");
			stringBuilder.append(sVal);


			result = stringBuilder.toString();

			break;
		}
		case TraceRecord.TRACETYPE_ACCESS: // access
			result = "    ac   " + addressString;
			break;
		case TraceRecord.TRACETYPE_LOAD8: // load8
			result = constructorLd8.toString(deviceConfig, traceRecord, addressString);
			break;
		case TraceRecord.TRACETYPE_LOAD16: // load16
			result = constructorLd16.toString(deviceConfig, traceRecord, addressString);

			break;
		case TraceRecord.TRACETYPE_LOAD32: // load32
			result = constructorLd32.toString(deviceConfig, traceRecord, addressString);
			break;
		case TraceRecord.TRACETYPE_LOAD64: // load64
			result = constructorLd64.toString(deviceConfig, traceRecord, addressString);
			break;
		case TraceRecord.TRACETYPE_STORE8: // store8
			result = constructorSt8.toString(deviceConfig, traceRecord, addressString);
			break;
		case TraceRecord.TRACETYPE_STORE16: // store16
			result = constructorSt16.toString(deviceConfig, traceRecord, addressString);
			break;
		case TraceRecord.TRACETYPE_STORE32: // store32
			result = constructorSt32.toString(deviceConfig, traceRecord, addressString);
			break;
		case TraceRecord.TRACETYPE_STORE64: // store64
			result = constructorSt64.toString(deviceConfig, traceRecord, addressString);
			break;
		case TraceRecord.TRACETYPE_OVERFLOW:
			result = "**** Trace Buffer Overflow ****";
			break;
		case TraceRecord.TRACETYPE_TRIGGER_ABOUT:
			result = String.format("trigger about 0x%1$02X", value);
			break;

		case TraceRecord.TRACETYPE_TRIGGER_INFO: // trigger info
		{
			long traceControlCode = traceRecord.addr;
			// The control code in addr selects the decode: if bit 0 or bit 3 is set, the info word
			// is split into fields. For example, 0x16 (binary 10110) prints "trace start
			// inst-bkpt  5". Otherwise the raw value is printed.
			long tcbInfo = traceRecord.dataValue.longValue();

			if ((traceControlCode & 0x9) != 0) 
			{
				String trc_start_stop="";
				String inst_data="";
				
				if ((tcbInfo&1) != 0) inst_data = "data-bkpt";   //  bit-0 -> data/inst breakpoint
				else                  inst_data = "inst-bkpt";
				
				if ((tcbInfo&2) != 0) trc_start_stop = "start";  //  bit-1 -> start/stop
				else                  trc_start_stop = "stop" ;

				long  bkptNum  = (tcbInfo >> 2)  & 0xF;  //  bits 5-2 -> breakpoint number


				stringBuilder = new StringBuilder();
				stringBuilder.append("trace ");
				stringBuilder.append(trc_start_stop);
				stringBuilder.append("  ");
				stringBuilder.append(inst_data);
				stringBuilder.append("  ");
				stringBuilder.append(bkptNum);

				result = stringBuilder.toString();

			}
			else  
			{
				result = String.format("trigger info 0x%1$02X", value);
			}
			break;
		}
		case TraceRecord.TRACETYPE_NOTRACE_CYCLES:
			result = "no trace cycles " + Long.toString(value);
			break;
		case TraceRecord.TRACETYPE_BACKSTALL_CYCLES:
			result = "backstall cycles " + Long.toString(value);
			break;
		case TraceRecord.TRACETYPE_IDLE_CYCLES: // idle cycles
		{
			if (deviceConfig.tmIflowCyc)
			{
				// With iFlow cycle tracing the count is scaled by the clock tick count: 10 with 4
				// ticks prints "cycles 40".
				if (deviceConfig.numberClockTicks > 1) value *= deviceConfig.numberClockTicks;
				result = "cycles " + Long.toString(value);
				break;
			}
			result = "idle cycles " + Long.toString(value);
			break;
		}
		case TraceRecord.TRACETYPE_TCB_MESSAGE:
			result = String.format("tcb message code=0x%1$X info=0x%2$X", traceRecord.addr, value);
			break;
		case TraceRecord.TRACETYPE_MODE_INIT: // mode init
		case TraceRecord.TRACETYPE_MODE_CHANGE: // mode change
		{
			// The mode text comes from getTmoas. A cid value is appended when the source message
			// carries a cid message.
			result = tmoas.getModeString();
			if(sourceTfm instanceof TFMessage)
			{
				TFMessage tfm = (TFMessage) sourceTfm;
				if (tfm.cid != null)
				{
					TF3 tf3 = tfm.cid;
					result += String.format(", cid 0x%1$X", tf3.cidValue);
				}

			}
			break;
		}
		case TraceRecord.TRACETYPE_UTM: // utm
		{
			String utmValue;
			// TF3 sources are read as TF34Message to get the address/data width: 64 prints 16 hex
			// digits, anything else 8.
			if (sourceTfm instanceof TF3) 
			{
				TF34Message tf3 = (TF34Message) sourceTfm;
				if (tf3.adWidth == 64) 
				{
					utmValue = String.format("0x%1$016X", value);
				} 
				else 
				{
					utmValue = String.format("0x%1$08X", value);
				}
			} 
			else 
			{
				utmValue = String.format("0x%1$08X", value);	
			}
			result = String.format("utm%1$d", traceRecord.addr) + " value=" + utmValue;

			break;
		}
		case TraceRecord.TRACETYPE_INST_KILLED:
			result = "**** Previous Instruction Killed ****";
			break;
		case TraceRecord.TRACETYPE_GAP:
			result = "gap";
			break;
		case TraceRecord.TRACETYPE_PCV: // performance counter value
		{
			// The previous counter value travels in addr and the current one in dataValue, and
			// both are cut to 32 bits. Counter names containing "Cks" are scaled by
			// traceCycleCounterDivisor; other counters use 1.
			long prevVal = traceRecord.addr & 0xFFFFFFFFl;
			long currVal = traceRecord.dataValue.longValue() & 0xFFFFFFFFl;

			String counterNum = "??";
			if(traceRecord.metaData != null) counterNum = (String) traceRecord.metaData;

			String counterNumStr = counterNum;
			boolean isCycleCount = counterNumStr.contains("Cks");

			long divisor = isCycleCount ? deviceConfig.traceCycleCounterDivisor : 1;  

			String valString = padRight(toUnsignedString(currVal*divisor) ,12);
			stringBuilder = new StringBuilder();
			stringBuilder.append("perf counter value  ");
			stringBuilder.append(counterNumStr);
			stringBuilder.append(" ");
			stringBuilder.append(valString);

			if (prevVal > -1)
			{
				byte[] bytes = new byte[1];
				bytes[0] = (byte) 0xf0;

				long delta = 0;

				// A current value below the previous one means the 32-bit counter wrapped. For
				// example, previous 0xFFFFFFF0 and current 0x10 give a delta of 0x10 + 0x10 = 32.
				if(currVal >= prevVal)
					delta = currVal - prevVal;
				else
				{
					// Add difference in full range till overflow and then current Value
					delta = (1L << 32) - prevVal + currVal;
					delta = delta & 0xFFFFFFFFl;
				}

				stringBuilder.append(" : d=");
				stringBuilder.append(toUnsignedString(delta*divisor));
			}
			result = stringBuilder.toString();

			break;
		}
		case TraceRecord.TRACETYPE_ERROR:
			result = "generic trace error";
			break;
		case TraceRecord.TRACETYPE_MEM_READ_ERROR: // code memory read error
		{

			stringBuilder = new StringBuilder();
			stringBuilder.append("pc    ");
			stringBuilder.append(addressString);
			stringBuilder.append("   ");
			stringBuilder.append("Code memory unavailable");

			result = stringBuilder.toString();


			// An empty result makes toConsoleOutputString return an empty string, so no leader is
			// printed for this record.
			if (value >=0 && tmoas.getPom() == 3)  result = "";
			break;
		}
		case TraceRecord.TRACETYPE_TRIGGER_MATCH:
			// Example: value 5 has bit 0 set and (5 >> 2) & 0xF = 1, giving "data-bkpt 1".
			result = String.format("bkpt/trigger match: %1$s-bkpt %2$d", ((value & 1) != 0 ? "data" : "inst"),
					((value >> 2) & 0xF));
			break;
		case TraceRecord.TRACETYPE_IPC_SYNC: // sync
		{
			stringBuilder = new StringBuilder();
			// showNewSyncFormat selects the "sync" layout or the "Sync: pc=" layout. Both are
			// followed by the mode text and an optional cid.
			if(MipsDequeEngine.showNewSyncFormat)
			{
				stringBuilder.append("sync  ");
				stringBuilder.append(addressString);
				stringBuilder.append("   ");

			}
			else
			{
				stringBuilder.append("Sync: pc=");
				stringBuilder.append(addressString);
				stringBuilder.append("  ");

			}
			stringBuilder.append(tmoas.getModeString());
			if(sourceTfm instanceof TFMessage)
			{
				TFMessage tfm = (TFMessage) sourceTfm;
				if (tfm.cid != null)
				{
					TF3 tf3 = tfm.cid;
					stringBuilder.append(String.format(", cid 0x%1$X", tf3.cidValue));
				}

			}
			result = stringBuilder.toString();

			break;
		}
		case TraceRecord.TRACETYPE_NO_INSTR_EXE:
			result = "No Instructions Executed";
			break;
		case TraceRecord.TRACETYPE_IDLE_SLOT: // idle slot
		{

			stringBuilder = new StringBuilder();
			stringBuilder.append("S");
			stringBuilder.append(Long.toString(value));
			stringBuilder.append(" idle slot ");

			result = stringBuilder.toString();
			break;
		}
		case TraceRecord.TRACETYPE_UNEXPECTED_PCDELTA:
			result = "Unexpected PC Delta:  " + addressString + " ---> " + String.format(" 0x%1$08X", value);
			break;
		case TraceRecord.TRACETYPE_UNRESOLVED_BRANCH:
			result = "**** Unresolved Branch ****";
			break;
		case TraceRecord.TRACETYPE_TFMSG_OVERFLOW:
			result = "**** Trace Message Buffer Limit Reached ****";
			break;
		case TraceRecord.TRACETYPE_MEM_ERROR_LIMIT:
			result = "**** Code Memory Read Error Limit Reached, DQer process stopped ****";
			break;
		case TraceRecord.TRACETYPE_RESYNCING:
			result = "**** Resyncing to Trace Sync Point ****";
			break;
		case TraceRecord.TRACETYPE_BL_INTERRUPTED:
			result = "  ???   " + addressString;
			break;
		case TraceRecord.TRACETYPE_IFLOW_3_SYNC_INFO: // iFlow sync info
		{
			// Example: value 0x1000 gives (0x1000 >> 11) & 3 = 2, so "MIPS16", or "microMIPS" when
			// that ASE is present. nanoMIPS devices always print "nanoMIPS".
			String iflowIsaMode = isaString[((int) value >> 11) & 3];
			if (deviceConfig.isNanoMIPS) iflowIsaMode = "nanoMIPS";
			else if ((((int) value >> 11) & 3) == 2 && deviceConfig.isMicromipsAse) iflowIsaMode = "microMIPS";

			// metaData must be a Long from 0 to 7, since it indexes the eight-entry mode tables; a
			// null here throws.
			int pidx = (int) (long) ((Long) metaData);
			String pomMode = "?";
			String guestIDstr = "";

			if (deviceConfig.isIflowV3)
			{
				pomMode = modeString[pidx];

				if(metaData3 != null)
				{
					long guestIdVal = (Long)metaData3;
					guestIDstr = "";
					if(guestIdVal >= 0)
					{
						// A guest id of 0 prints "Root", a positive id prints "Guest=n", and a
						// negative id prints nothing.
						guestIDstr = (guestIdVal == 0) ? "Root" : ("Guest=" + String.valueOf(((Long) metaData3).longValue()));
					}
				}

			}
			else
			{
				pomMode = modeStringIFlow[pidx];
			}

			stringBuilder = new StringBuilder();
			stringBuilder.append("mode ");
			stringBuilder.append(pomMode);
			stringBuilder.append(", isa=");
			stringBuilder.append(iflowIsaMode);
			stringBuilder.append(String.format(", asid=0x%1$02X", ((Long) metaData2) & 0xFF));
			stringBuilder.append("  ");
			stringBuilder.append(guestIDstr);

			result = stringBuilder.toString();

			break;
		}
		case TraceRecord.TRACETYPE_CID: // cid
		{
			// This record type requires a TF3 source; any other source type makes the cast throw.
			TF3 tf3 = (TF3) sourceTfm;
			result = String.format("cid   0x%1$08X",tf3.cidValue);
			break;
		}
		case 41:
			result = "**** IBT Delay Slot Bug Detected ****";
			break;

		default:
			result = "Unknown please check";
		}

		return result;

	}


	@Override
	public long getAddr() 
	{
		return addr;
	}


	@Override
	public int getContext() {
		return frameFields.contextId;
	}

	/**
	 * Negative context ids print as "0". The two record types below have no context and print "X".
	 */
	private String getContextIdStr() 
	{		
		// no context for performance counter and trigger info records
		if ((recordType == TraceRecord.TRACETYPE_PCV) || (recordType == TraceRecord.TRACETYPE_TRIGGER_INFO)) {
			return "X";
		}

		return frameFields.contextId < 0 ? "0" : String.valueOf(frameFields.contextId);
	}


	@Override
	public int getSourceId() {

		return frameFields.srcId;
	}





	/**
	 * Only PC and interrupted-branch records are disassembled; every other type returns an empty
	 * string. A binutils failure is rethrown as a DQException wrapping the original.
	 */
	String getDasmStringForRecord(final int cpuMode) throws DQException
	{
		String dasmString = "";

		try
		{
			if ((recordType == TraceRecord.TRACETYPE_PC) || (recordType == TraceRecord.TRACETYPE_BL_INTERRUPTED))
			{
				dasmString = MipsDequeEngine.binaryUtilties.getDasmFromAddress(deviceConfig,addr, cpuMode, ASID);

			}
		}
		catch (BinUtilException ex)
		{

			throw new DQException(4, ex);
		}
		return dasmString;
	}

	@Override
	public DeviceConfiguration getDeviceConfig() {
		return deviceConfig;
	}




	@Override
	public long getFrameNumber() {
		return framenum;
	}


	@Override
	public String getFrameString() {
		return ITraceRecord.getFrameString(framenum);
	}


	@Override
	public int getFrameType() {
		return recordType;
	}


	/**
	 * Integer division: frame 10 with a multiplier of 4 gives word 2.
	 */
	@Override
	public long getFrameWord() {
		return framenum / MipsDequeEngine.frameMultiplier;
	}


	/**
	 * Writes fixed-width marker columns so lines align whether or not a marker is set. With no
	 * marker tracing enabled it writes a single space. Otherwise it writes two spaces, a
	 * 4-character FCR column, a 3-character IM column, a 4-character LSM column and 4 trailing
	 * spaces. Sync records never show markers.
	 */
	private void getMarkerStr(StringBuilder sb) 
	{

		boolean hasMarkers = deviceConfig.isTmFuncCallReturn || (deviceConfig.traceLoadStoreMisses)
				|| (deviceConfig.traceInstructionMisses);
		boolean isSync = (recordType == TraceRecord.TRACETYPE_IPC_SYNC);

		if (!hasMarkers) 
		{
			sb.append(" ");
			return;
		}

		sb.append("  ");

		if (!isSync && isFCR() && deviceConfig.isTmFuncCallReturn) 
		{
			sb.append("FCR ");
		} 
		else 
		{
			sb.append("    ");
		}

		if (!isSync && isIM() && deviceConfig.traceInstructionMisses) 
		{
			// IM is shown only on PC records; other types get blanks in its column.
			if (recordType != TraceRecord.TRACETYPE_PC) 
			{
				sb.append("   ");
			} 
			else 
			{
				sb.append("IM ");
			}
		} 
		else 
		{
			sb.append("   ");
		}

		if (deviceConfig.traceLoadStoreMisses && !isSync && isLSM())
		{
			// On a PC record, LSM is shown only when the message has no associated data, tla or
			// tsa messages. Load/store records show it whenever the flag is set.
			if (recordType == TraceRecord.TRACETYPE_PC) 
			{
				if (sourceTfm instanceof TFMessage) 
				{
					TFMessage tf = (TFMessage) sourceTfm;
					if (tf.associatedTd0 == null && tf.associatedTla == null && tf.associatedTsa == null) 
					{
						sb.append("LSM ");
					} 
					else 
					{
						sb.append("    ");
					}
				}
				else 
				{
					sb.append("    ");
				}
			} 
			else if (isLoadStore) 
			{
				sb.append("LSM ");
			} 
			else 
			{
				sb.append("    ");
			}
		} 
		else 
		{
			sb.append("    ");
		}

		sb.append("    ");
	}


	private String getSrcIdStr() 
	{

		return frameFields.srcId < 0 ? "0" : String.valueOf(frameFields.srcId);
	}


	/**
	 * Outside iFlow trace the tmoas captured at construction wins. Otherwise the tmoas comes from
	 * the source message's tmo, or from a TF3 message that carries one itself, with a factory
	 * default built from 0 as the last resort.
	 */
	@Override
	public ITmoas getTmoas() 
	{
		if (!deviceConfig.targetConfiguration.isIflowTrace && this.tmoas != null) 
		{
			return this.tmoas;
		}

		ITmoas tmoas = null;
		if (sourceTfm instanceof TFMessage) 
		{
			TFMessage tf = (TFMessage) sourceTfm;
			if (tf.associatedTmo != null)
			{
				tmoas = tf.associatedTmo.tmoas;
			} 
			else if (sourceTfm instanceof TF3) 
			{
				TF3 tf3 = (TF3) sourceTfm;
				if (tf3.isTmoas) 
				{
					tmoas = tf3.tmoas;
				}
			}
		}

		if (tmoas == null) 
		{
			tmoas = TmoasFactory.create(deviceConfig, 0L);
		}

		return tmoas;

	}




	@Override
	public boolean isFCR()
	{
		return frameFields.isFCR;
	}

	@Override
	public boolean isIM() {
		return frameFields.isIM;
	}

	@Override
	public boolean isLSM() {
		return frameFields.isLSM;
	}

	/**
	 * Packs the record flags into one int: srcId in bits 24 and up, context id in bits 16-23, FCR
	 * in bit 0, LSM in bit 1 (same PC rule as getMarkerStr), IM in bit 2, then bits 3-6 for the
	 * remaining flags, and nbytes from bit 8. For example, srcId 1, context 2, FCR set and 16
	 * bytes give 0x01021001. A byte count of 256 or more spills into the context bits.
	 */
	public int pack_fields() {
		int fields = frameFields.srcId << 24;

		fields |= (frameFields.contextId << 16) & 0xff0000;

		if (frameFields.isFCR) {
			fields |= 1;
		}

		if (frameFields.isLSM) {
			if (recordType == TraceRecord.TRACETYPE_PC) 
			{
				if (sourceTfm instanceof TFMessage) 
				{
					TFMessage tf = (TFMessage) sourceTfm;
					if (tf.associatedTd0 == null && tf.associatedTla == null && tf.associatedTsa == null) {
						fields |= 2;
					}
				}
			} 
			else if (isLoadStore) 
			{
				fields |= 2;
			}
		}

		if (frameFields.isIM) {
			fields |= 4;
		}


		if (noUpr128) {
			fields |= 8;
		}


		if (macro) {
			fields |= (1 << 4);
		}

		if (msa) {
			fields |= (1 << 5);
		}

		if (overflow) {
			fields |= (1 << 6);
		}

		fields |= nbytes << 8;

		return fields;
	}


	/**
	 * Writes to the shared flags object, so the LSM marker and pack_fields bit 1 change for this
	 * record.
	 */
	public void setisLSM() 
	{

		frameFields.isLSM = true;
	}


	/**
	 * Builds the leader and body: frame number, ids chosen by leaderFormat, an optional cycle
	 * count, marker columns, then the body padded to leaderPad. When the body is empty, it returns
	 * an empty string with no leader.
	 */
	String toConsoleOutputString(long baseTime) 
	{
		StringBuilder sb = new StringBuilder();

		String tmp = decodeTraceType(this, baseTime).trim();

		if (tmp.isEmpty()) 
		{
			return sb.toString();
		}

		if (outputFrameNum == -1) 
		{
			outputFrameNum = framenum;
		}
		sb.append(ITraceRecord.getFrameString(outputFrameNum));
		sb.append("  ");

		switch (leaderFormat) 
		{
		case 0:
			sb.append(getSrcIdStr());
			sb.append(" ");
			sb.append(getContextIdStr());
			sb.append(" ");
			// Layout 0 also prints the guest id from the tmoas captured at construction, unless it
			// is -1.
			if (tmoas.getGuestid() != -1) 
			{
				sb.append(tmoas.getGuestid());
			}
			break;
		case 1:
			sb.append("{");
			sb.append(getSrcIdStr());
			sb.append("}");
			break;
		case 2:
			sb.append(getSrcIdStr());
			break;
		case 3:
			sb.append("{");
			sb.append(getSrcIdStr());
			sb.append(" ");
			sb.append(getContextIdStr());
			sb.append("}");
			break;
		case 4:
			sb.append(getSrcIdStr());
			sb.append(" ");
			sb.append(getContextIdStr());
			break;
		case 5:
			sb.append("{");
			sb.append(getContextIdStr());
			sb.append("}");
			break;
		case 6:
			sb.append(getContextIdStr());
			break;
		default:
			break;
		}


		if (showCycleCount) 
		{
			if (recordType == TraceRecord.TRACETYPE_PC) 
			{
				// Only PC records print the count; other records get six spaces so the following
				// columns still line up.
				sb.append(String.format(" %1$05d", cycleCount));
			} 
			else 
			{
				sb.append(String.format("      ", cycleCount));
			}
		}

		getMarkerStr(sb);

		sb.append(padRight(tmp, leaderPad));

		return sb.toString();
	}

	@Override
	public String toOutputString() {
		return toOutputString(false);
	}

	/**
	 * Produces this record's text, or null when nothing was printed. With showTmMessages set, the
	 * previous printed record's source messages are inserted above when its frame number differs,
	 * and this record's own messages follow when isLast is set. The very first call treats the
	 * record as its own predecessor, so no dump is inserted.
	 */
	@Override
	public String toOutputString(boolean isLast) 
	{
		createTextualOuput();
		if (consoleStringBuilder == null || consoleStringBuilder.length() == 0) 
		{
			return null;
		}
		if (lastOutputRecord == null)
		{
			lastOutputRecord = this;
		}

		TraceRecord tfSource = lastOutputRecord;

		if (CmdLineArgs.showTmMessages)
		{
			if (tfSource != null && tfSource.framenum != framenum)
			{
				appendTfInfo(tfSource, false);
			}
			if (isLast) 
			{
				appendTfInfo(this, true);
			}
			// lastOutputRecord moves on only while message dumps are enabled.
			lastOutputRecord = this;
		}

		return consoleStringBuilder.toString();

	}


	/**
	 * Type name with frame number for debugging. An unknown type returns "BAD FRAME TYPE" without
	 * the frame number.
	 */
	@Override
	public String toString() 
	{
		String rn = ITraceRecord.getFrameString(framenum);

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
		case 40:
			return rn + " TRACETYPE_LOAD128";
		case 41:
			return rn + " TRACETYPE_STORE128";
		default:
			return "BAD FRAME TYPE";
		}

	}

	/**
	 * Reads the flag from the source message rather than from the isInsComp field set in the
	 * constructor. Sources that are not TFMessage count as instructions.
	 */
	@Override
	public boolean isInsComp() 
	{
		if(sourceTfm instanceof TFMessage) 
		{
			TFMessage tfm = (TFMessage) sourceTfm;
			return tfm.isInst;
		}

		return true;
	}

	/**
	 * Only TFMessage sources can report a load; any other source gives false.
	 */
	@Override
	public boolean isLoad() 
	{
		if(sourceTfm instanceof TFMessage) 
		{
			TFMessage tfm = (TFMessage) sourceTfm;
			return tfm.isLoad;
		}

		return false;
	}

	@Override
	public boolean isStore() 
	{
		if(sourceTfm instanceof TFMessage) 
		{
			TFMessage tfm = (TFMessage) sourceTfm;
			return tfm.isStore;
		}

		return false;
	}

	@Override
	public BigInteger getData() {
		return dataValue;
	}

	/**
	 * Only TF3 sources can be performance counter frames.
	 */
	@Override
	public boolean isPerfCounter() {
		if(sourceTfm instanceof TF3) 
		{
			TF3 tfm = (TF3) sourceTfm;
			return tfm.isPcvFrame;
		}

		return false;
	}

	/**
	 * Must run before output for toTraceLineString to see source or symbol text. The symbol lookup
	 * also gets the PC of the last load/store.
	 */
	void generateSouceInfo(BigInteger lastLoadStorePC)
	{
		// Source information
		if (MipsDequeEngine.resolveSourceInfo)
			sourceInfo = SourceInfoManager.getSourceInfo(this);
		else
			sourceInfo = SourceInfoManager.NO_SOURCE_INFO;

		// Symbol Information
		if (MipsDequeEngine.resolveSymbolInfo)
			symbolInfo = SymbolInfoManager.getSymbolInfo(lastLoadStorePC, this);
		else
			symbolInfo = SymbolInfoManager.NO_SYMBOL_INFO;
	}

}
