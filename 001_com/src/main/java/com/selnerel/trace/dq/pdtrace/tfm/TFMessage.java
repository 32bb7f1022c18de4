package com.selnerel.trace.dq.pdtrace.tfm;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.model.IPrintTmFormat;
import com.selnerel.trace.dq.model.ITFMessage;
import com.selnerel.trace.dq.pdtrace.ITmoas;
import com.selnerel.trace.dq.pdtrace.cm2.Cm2TfMessage;

import java.math.BigInteger;

/**
 * Base class for all TF trace messages
 * 
 *
 */
public abstract class  TFMessage implements ITFMessage, IPrintTmFormat
{

	/**
	 * Subclasses grow this while parsing; it sets the masking, the displayed length and the number
	 * of words printed.
	 */
	public int msgBitCount = 0;

	public final static BigInteger BI_1 = BigInteger.valueOf(1);
	public final static BigInteger BI_3 = BigInteger.valueOf(3);
	public final static BigInteger BI_7 = BigInteger.valueOf(7);
	public final static BigInteger BI_FFFF = BigInteger.valueOf(0xffff);
	
	// static values common to several classes
	static final int TTYPE_MASK	= 0x07;
	static final int TMODE_MASK	= 0x01;
	static final int TEND_MASK  = 0x01;

	// values common to all classes
	public BigInteger frameValue = BigInteger.ZERO;
	public long frameNumMajor = 0;
	public long srcWidth = 0;
	public int insComp;
	public long pc = 0;
	public boolean isCid = false;
	public long loadStoreAddress = 0;
	public long loadStoreData = 0; 
	public boolean isInstructionMiss = false;
	public boolean isFuncCallRet = false; 
	public boolean upr128 = false;
	public boolean isTestedForTraceRestart = false;  // Set to true if this record was tested to see if it preceeded a SYNC_RESTART record
	public boolean isTestedForBranchLikely = false; // Set to true if it was tested to make sure it wasn't a branch likely.
	public boolean isAddDelaySlot = false; // Set to true if tests pass ok.
	
	public boolean isBranchLikleyMaybeKilled = false;  // Branch likley may or may not be killed.

	public TF3 associatedTpc = null;
	public TF3 associatedTmo = null;
	public TF3 cid = null;
	
	public int contextId = 0;
	public long srcId = 0;

	/** Mode descriptor (TMOAS) in force for this message. */
	public ITmoas tmoas = null;

	/** Associated instruction-complete message (of a TD, TLA, TSA, TMO or TPC). */
	public TFMessage associatedInscomp = null;
	
	public boolean virtual = false;
	
	/** Associated timedata message. */
	public TF34Message associatedTd0 = null;
	
	/** Associated TFMessage such as a tf1, tf2 or tf4 msg  */
	public TFMessage associatedPc = null;
	
	/** Associated timedata1 message. */
	public TF34Message associatedTd1 = null;
	
	/** Address of venue that is the result of the Branch. */
	public long branchDestinationAddress = -1;

	/** Coherency manager COS id, -1 if none */
	public long cosId = -1;
	
	public Cm2TfMessage associatedCmMessage = null;
	public TFMessage lsu2ndBackReference = null; // Pointer to a prior straddling TF12 message
	public boolean isLsuInstruction = false; // "LSU Access", this instruction needs to get serviced by the Ls unit and an entry into tabl LD/ST
	public boolean isCoherentCacheMiss = false; // "CCM", this instruction needs to get serviced by the CoherencyManager and an entry into table COS
	public boolean isIpcConsumed = false;
	public boolean overflow = false;

	// "INSCOMP_"-prefixed names are the "official" names, whereas
	// the un-prefixed are the short names used in the output trace file.
	public static final int 
		INSCOMP_NI   = 0x00, // no instruction 
		INSCOMP_I    = 0x01, // instruction, ALU or LD/ST or branch
		INSCOMP_IL   = 0x02, // instruction, load
		INSCOMP_IS   = 0x03, // instruction, store
		INSCOMP_IPC  = 0x04, // instruction and program counter address
	
		INSCOMP_IB   = 0x05, // instruction in the branch pipe		
		INSCOMP_ILB  = 0x06, // instruction in THB LD/ST pipe
		INSCOMP_ISB  = 0x07, // instruction in 1HB LD/ST pipe

		INSCOMP_NI74_LSM   = 0x08, // Extended instruction computation for ID on an Interleaver CM
		INSCOMP_NI74_BMP 	 = 0x09, // Extended instruction computation for LD on an Interleaver CM
		INSCOMP_NI74_RPL   = 0x0a, // Extended instruction computation for ST on an Interleaver CM

		INSCOMP_IBT  = 0x08,  // Branch taken (Non LSU instruction)
		INSCOMP_ILBT = 0x09,  //    Branch Taken (LSU instruction)
		INSCOMP_ISBT = 0x0a,  //    Branch Taken (4th pipe)
		INSCOMP_NI74_GST   = 0x0b, // no port assigned to target pipeline,  CM0: Global Store
		INSCOMP_NOP_IF   = 0x0c, // CM0: program 64-bit fetch block contains an instruction pair
		INSCOMP_FUSED_IB = 0x0d, // CM0: program 64-bit fetch block contains an instruction pair in which the second instruction is a one-hot branch
		INSCOMP_FUSED_IPC = 0x0e; // CM0: the earlier instruction of a fused instruction
	

	/**
	 * Right-aligned hex columns, most significant word first. Example: maxMsgLength 70 gives 3
	 * columns; a 40-bit message fills 2 words, so the first column is blank.
	 */
	protected String getTerseDataString(){
		StringBuilder sb = new StringBuilder();
		// w: number of 32-bit columns for the longest message
		int w = Math.max(1,
			(CoreTFFactory.maxMsgLength + 31)/32);
		// dw: number of 32-bit words in this message
		int dw = Math.max(1, (msgBitCount + 31)/32);
		// wc: index of the next word to display, columns beyond dw are padded with blanks
		int wc = dw-1;
		while (w > 0)
		{
			if (w > dw) sb.append(String.format("        "));
			else {
				long word = frameValue.shiftRight(wc-- *32)
					.and(BI_U32_MASK).longValue();
				sb.append(String.format("%1$08X", word));
			}
			if (w != 1)
				sb.append(" ");
			w--;
		}
		return sb.toString();

	}
	
	/**
	 * Get frame value formatted with zeros to max frame size.
	 * @return formatted data as string
	 */
	protected String getFrameDataString()
	{
		StringBuilder sb = new StringBuilder();
		// Always prints at least two words, e.g. msgBitCount 20 gives w = 1 and words 1 and 0.
		int w = Math.max(1, ((msgBitCount + 31)/32) - 1);
		while (w >= 0)
		{
			long word = frameValue.shiftRight(w*32)
				.and(BI_U32_MASK).longValue();
			sb.append(String.format("0x%1$08X", word));
			if (w != 0)
				sb.append("_");
			w--;
		}
		return sb.toString();
	}	
	
	protected static String cacheInfoAsTmString(TFMessage tfm){
		String dspCos = (tfm.cosId < 0) ? "no" : String.valueOf(tfm.cosId);
		return " LSUAccess=" + tfm.isLsuInstruction + " CCM=" + tfm.isCoherentCacheMiss + " cosid=" + dspCos;
		
	}
	
	/**
	 * Braces mark each line when output is formatted for test comparison.
	 */
	protected static String formatForTest(String tmLine){
		if (CmdLineArgs.formatForTest()){
			return "{" + tmLine + "}";
		}
		return tmLine;
	}
	
	@Override
	abstract public String getTmOutput();
	
	abstract public String getTerseTmOutput();

	public boolean isLoad = false;
	public boolean isStore = false;
	public boolean isInst = false;
	public boolean isIPC = false;
	public boolean isBranchDestination = false;
	public boolean isBranchDestinationTmoas = false;
	public boolean isFusedInstr = false;
	public boolean isIdleCycle = false;
	public boolean isFusedBranch = false;
	
	/** Associated Target load address message. */
	public TFMessage associatedTla = null;
	/** Associated Target store address message. */
	public TFMessage associatedTsa = null;

	/** True once the pc of this message has been computed */
	public boolean pcComputed = false;
	
	/** Boolean denoting this particular TF Message could contain no data to output in the TraceMiner.
	 * This boolean is primarily used to differentiate the end of the output formatting between
	 * verbose and terse trace miner output. Subclasses of a valueless TFMessage should set this
	 * boolean to true.
	 */
	public boolean hasNoData = false;
	
	/**
	 * Needs deviceConfiguration set before use. Codes 8 to 10 are shared between the NI74 and
	 * branch-taken names, so in extended mode ILBT and ISBT also count as load and store here.
	 */
	void setInsComp(int lowerBits, int shift){
		insComp = (lowerBits >> shift) & MipsDequeEngine.deviceConfiguration.insCompMask; 
		isLoad = insComp == INSCOMP_IL || insComp == INSCOMP_ILB || insComp == INSCOMP_NI74_BMP;
		isStore = insComp == INSCOMP_IS || insComp == INSCOMP_ISB || insComp == INSCOMP_NI74_RPL ;
		isInst = insComp == INSCOMP_I || insComp == INSCOMP_IL || insComp == INSCOMP_ILB || insComp == INSCOMP_IS ||
    			insComp == INSCOMP_IB || insComp == INSCOMP_ISB || insComp == INSCOMP_FUSED_IB || 
    			insComp == INSCOMP_NI74_BMP || insComp == INSCOMP_NI74_RPL;

    	isIPC = (insComp == INSCOMP_IPC || insComp == INSCOMP_FUSED_IPC);
    	// Branch-taken codes count as branch destinations only in extended mode; otherwise the
    	// same values mean the NI74 codes.
    	isBranchDestinationTmoas = MipsDequeEngine.deviceConfiguration.useExtendedIBInscomp ? insComp == TFMessage.INSCOMP_IBT | insComp == TFMessage.INSCOMP_ILBT | insComp == TFMessage.INSCOMP_ISBT : false;
    	isBranchDestination = (insComp == INSCOMP_IB || insComp == INSCOMP_ILB || insComp == INSCOMP_ISB || insComp == INSCOMP_FUSED_IB || isBranchDestinationTmoas);
    	isFusedInstr = (insComp == INSCOMP_NOP_IF);
    	isFusedBranch = (insComp == INSCOMP_FUSED_IB);
    	isIdleCycle = insComp == INSCOMP_NI;
	}

	/**
	 * @return True implies this trace instruction is a load / load-related instruction.
	 */
	@Override
	public boolean isLoad() {
		return isLoad;
	}

	/**
	 * @return True implies this trace instruction is a store / store-related instruction.
	 */
	@Override
	public boolean isStore(){
		return isStore;
	}
	
	/**
	 * Exposes the Instruction Computation value of the trace instruction.
	 * @return Int representing the instruction computation.
	 */
	@Override
	public int getInsComp() {
		return insComp;
	}

	/**
	 * Exposes the Coherency Manager ID (cosid) associated with this Trace Line.
	 * @return Long representing the cosid value.
	 */
	@Override
	public long getCosId() {
		return cosId;
	}

	/**
	 * @return the upr128 flag
	 */
	@Override
	public boolean isUpr128() {
		return upr128;
	}

	@Override
	public long getContextId() {
		return contextId;
	}

	public void setContextId(int contextId) {
		this.contextId = contextId;
	}
	
	@Override
	public BigInteger getFrameValue()
	{
		return frameValue;
	}

	@Override
	public long getFrameNumMajor()
	{
		return frameNumMajor;
	}

	@Override
	public long getPc(){
		return pc;
	}

	@Override
	public long getLoadStoreAddress(){
		return loadStoreAddress;
	}

	@Override
	public long getLoadStoreData(){
		return loadStoreData;
	}

	@Override
	public boolean isInstructionMiss(){
		return isInstructionMiss;
	}

	@Override
	public boolean isFuncCallRet(){
		return isFuncCallRet;
	}

	@Override
	public long getCoreNum()
	{
		return srcId;
	}

	@Override
	public boolean isLsuCacheHit()
	{
		return isLsuInstruction; 
	}

	public boolean isCoherentCacheMiss()
	{
		return isCoherentCacheMiss; 
	}
	
	@Override
	public boolean isOverflow()
	{
		return overflow;
	}

	@Override
	public boolean isIPC()
	{
		return isIPC;
	}
	
	@Override
	public boolean isInst()
	{
		return isInst;
	}

	@Override
	public boolean isFusedInstr()
	{
		return isFusedInstr;
	}

	@Override
	public boolean isFusedBranch()
	{
		return isFusedBranch;
	}
	
	@Override
	public boolean isIdleCycle()
	{
		return isIdleCycle;
	}
	
	@Override
	public boolean isBranchDestination()
	{
		return isBranchDestination;
	}
	
	public String frameNumtoString(boolean asFloat){
		
		// Float form divides by frameMultiplier; the integer form zero-pads to ten digits, e.g. 42
		// gives "0000000042".
		if(asFloat){
			double dNum = 0;
			dNum = (double)frameNumMajor/MipsDequeEngine.frameMultiplier;
			return String.format(MipsDequeEngine.frameFormatter,dNum);
		} else {
			String formatted = String.format("%010d", frameNumMajor);	
			return formatted;
		}
	}
	

	/**
	 * Reads the LSU bit at msgBitCount-1, so the caller must already have counted that bit. If it
	 * is set, one more bit holds CCM; if CCM is set, two more bits follow. msgBitCount grows by 0,
	 * 1 or 3. Returns the CCM flag.
	 */
	protected boolean lookForCacheHitAndCosId(BigInteger val){
		isLsuInstruction = ((val.shiftRight(msgBitCount-1).intValue() & 1) == 1);
		
		if (isLsuInstruction){
			msgBitCount++;
			isCoherentCacheMiss = ((val.shiftRight(msgBitCount-1).intValue() & 1) == 1);
			if (isCoherentCacheMiss){
				msgBitCount+=2;
			} 
			return isCoherentCacheMiss;
		}
		return false;
	}

	/**
	 * Short names are padded to three characters for column alignment; codes 8 to 11 and 14 read
	 * differently in extended mode.
	 */
	public static String decodeInsComp(int val){
		boolean extIbInscomp = MipsDequeEngine.deviceConfiguration.useExtendedIBInscomp;
		if (CmdLineArgs.tmValues){
			// Integer.toBinaryString is padded with spaces by the configured width format, then
			// the spaces become zeros, so a width of 4 prints 5 as "b0101".
			return "b" + String.format(MipsDequeEngine.deviceConfiguration.insCompWidthFormat, 
				Integer.toBinaryString(val)).replace(' ', '0');
		}
		switch (val) {
		case 0:
			return "ni ";
		case 1:
			return "i  ";
		case 2:
			return "il ";
		case 3:
			return "is ";
		case 4:
			return "ipc";
		case 5:
			return "ib ";
		case 6:
			return "ilb";
		case 7:
			return "isb";
		case 8:
			return (extIbInscomp) ? "ibt" : "ni74_lsm";
		case 9:
			return (extIbInscomp) ? "ilbt" : "ni74_bmp";
		case 10:
			return (extIbInscomp) ? "isbt" : "ni74_rpl";
		case 11:
			return (extIbInscomp) ? "ibft" : "ni74_gst";
		case 12:
			return "if ";
		case 13:
			return "ifb";
		case 14:
			return (extIbInscomp) ? "ipcf" : "if_ipc";		
		default:
			return "?  ";
		}
	}
	
	/**
	 * Test for whether or not a trace message
	 * indicates a coherent cache miss.  
	 * 
	 * @param lowerBits trace bits
	 * @param shift to position of the coherency manager bit within the trace message
	 * @return true if a load or store with the coherency manager bit set.
	 */
	public boolean isCoherentCacheMiss(int lowerBits, int shift){
		// Depends on setInsComp having already set isLoad and isStore; any other instruction kind
		// returns false whatever the bit says.
		if (isLoad || isStore){
			int cmData = (lowerBits >> shift) & 1;
			if (cmData > 0){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString(){
		return frameNumtoString(true) + " " + this.getClass().getSimpleName() + " " + getFrameDataString();
	}
	
	// debug helper: prints the value shifted right by each bit position
	public static void shiftToZero(BigInteger val){
		for (int i = 0; i < val.bitLength(); i++){
			System.out.println(String.format("%3d :", i) + val.shiftRight(i).toString(16).toUpperCase());
		}
	}
	
	public static void shift4bits(BigInteger val){
		int bits = (val.bitLength() < 4) ? val.bitLength() : 4;
		for (int i = 0; i < bits; i++){
			System.out.println(String.format("%3d :", i) + val.shiftRight(i).toString(16).toUpperCase());
		}
	}

	/**
	 * Low 32 bits, 0xFFFFFFFF, used to cut frameValue into words.
	 */
	private final static BigInteger BI_U32_MASK = BigInteger.valueOf((1L << 32) -1);
	
	public void makeTerseHeader(StringBuilder sb){
		// frameNum
		sb.append(frameNumtoString(true));
		sb.append(": ");
		// terseIncludes letters choose columns: l length, r raw data, m message type, d detail.
		if (CmdLineArgs.terseIncludes.contains("l")){
			// Virtual messages carry no raw bits, so dashes replace length and data.
			sb.append((virtual) ? "--" : String.format("%1$02d", msgBitCount));
			sb.append(" ");
		}
		// raw data
		if (CmdLineArgs.terseIncludes.contains("r")){
			sb.append((virtual) ? "-------- --------" : getTerseDataString());
			sb.append(" ");
		}
		// message type
		if (CmdLineArgs.terseIncludes.contains("m")){
			String name = this.getClass().getSimpleName();
			if (name.length() > 3){
				// Class names are cut to three characters, so TF8SDBID prints as "TF8".
				name = name.substring(0, 3);
			}
			sb.append(name);
			if (this instanceof TF2 || this instanceof TF3 || this instanceof TF4 ||
					this instanceof TF8 || this instanceof TF8SDBID){
				sb.append(" ic");
				if ( MipsDequeEngine.deviceConfiguration.traceIncludesContextId) {
					sb.append("[");
					sb.append(String.valueOf(contextId));
					sb.append("]");
				}	
				sb.append("=");
				sb.append(TFMessage.decodeInsComp(insComp));
			} else if (this instanceof TF1){
				sb.append(" idle   ");
			} else {
				sb.append("        ");
			}
		}

	}

	public void makeTerseTrailer(StringBuilder sb){
		DeviceConfiguration targetConfig = MipsDequeEngine.deviceConfiguration;
		if (CmdLineArgs.terseIncludes.contains("m") && targetConfig.hasLsmBit){
			sb.append(" lsu=");
			sb.append((isLsuInstruction) ? "1" : "0");
			sb.append(" ccm=");
			// The CCM bit exists only when the LSU bit is set, so "x" marks it as absent.
			sb.append(((isCoherentCacheMiss) ? "1" : (isLsuInstruction) ? "0" : "x"));
			sb.append(" cos=");
			sb.append((cosId < 0) ? "x" : String.valueOf(cosId));
		}
		this.makeTerseTrailerDetail(sb);

	}
	
	/**
	 * Prints only blank padding the width of the detail column; the width follows
	 * virtualAddressFormatWidth.
	 */
	public void makeTerseTrailerDetail(StringBuilder sb){
		// primary infomation
		if (CmdLineArgs.terseIncludes.contains("d")){
			sb.append("     ");
			if (MipsDequeEngine.deviceConfiguration.virtualAddressFormatWidth == 8L){
				sb.append("          ");
			} else {
				sb.append("                  ");
			}

		}

	}

	protected static int addCoherencyManagerLSUBit(DeviceConfiguration dqTargetInfo) {
		return (dqTargetInfo.hasLsmBit) ? 1 : 0;
	}

	/**
	 * tracedVp other than -1 overrides any traced value. Without either source contextId is left
	 * unchanged. Needs frameValue already set.
	 */
	public void extractContextId(int shift) {

		if (MipsDequeEngine.deviceConfiguration.tracedVp != -1) {
			contextId = MipsDequeEngine.deviceConfiguration.tracedVp;
		} else if (MipsDequeEngine.deviceConfiguration.traceIncludesContextId) {
			contextId = (frameValue.shiftRight(shift).intValue()) & MipsDequeEngine.deviceConfiguration.contextIdBitMask;
		}
	}

	
}
