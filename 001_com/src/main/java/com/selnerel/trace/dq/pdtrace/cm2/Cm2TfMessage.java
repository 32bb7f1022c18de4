/*
 * Holds the fields that the CM2 messages share and turns a TF1, TF2 or TF3 message into one row of
 * text columns. toStringArray checks the concrete type and fills the command, target, allocation,
 * state and stall columns. For a TF1 or TF2 that has a linked TF3 response, it takes the state and
 * stall columns from that response. toConsoleOutputString and getTmOutput join the columns with
 * three spaces. The lookup tables are indexed directly by the decoded bit fields.
 */
package com.selnerel.trace.dq.pdtrace.cm2;

import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.pdtrace.cm.CmTfMessage;

import java.util.Arrays;
import java.util.Vector;

/* 
 * Base class for decoded CM2 trace format messages.
 */
public abstract class Cm2TfMessage extends CmTfMessage {

	public long srcPort = 0;
	public long cosId = 0;
	/**
	 * When set on a TF1 or TF2 this must be a CM_TF3, because toStringArray casts it unchecked and
	 * would throw ClassCastException otherwise.
	 */
	public Cm2TfMessage associatedMessage = null;
	
	/**
	 * Indexed by the 3-bit target field, so its 8 entries cover every value.
	 */
	public static final Vector<String> CM_TARGET = new Vector<String>(Arrays.asList("Memory", "Memory","Mem w/Spec", "Mem w/Spec", "GCR", "GIC", "MMIO", "Reserved"));
	/**
	 * Indexed by the 5-bit command field; its 32 entries cover every code, and unnamed codes give
	 * an empty string.
	 */
	public static final Vector<String> CM_MCMD = new Vector<String>(Arrays.asList("IDLE", "LEGACY_WR_UC", "LEGACY_RD_UC", "LEGACY_WR_WB", "LEGACY_RD_WB",
			"LEGACY_SYNC", "L2_L3_CACHEOP_WR", "L2_L3_CACHEOP_RD", "COH_RD_OWN", "COH_RD_SHR", "COH_RD_DISCARD", "COH_RD_SHR_ALWAYS", "COH_UPGRADE", 
			"COH_WB", "", "", "COH_COPYBACK", "COH_COPYBACKINV", "COH_INV", "COH_WR_INV", "COH_CMPL_SYNC", "COH_CMPL_SYNC_MEM", "", "COH_WR_INV_FULL", 
			"COH_RD_OWN_SC", "", "", "", "COH_UPGRADE_SC", "", "", ""));
	public static final Vector<String> CM_STALL_CAUSES = new Vector<String>(Arrays.asList("----", "Wait CPU Intv", "Waiting for IMQ", "IWDB Full", "TRSQ Full", 
			"IRTQ Full", "Wait req/clear RMQ", "PDTrace Stall"));
	public static final Vector<String> CM_SRC_STATE = new Vector<String>(Arrays.asList("INV","SHR","MOD","EXC","RESERVED","RESERVED","RESERVED","RESERVED"));

	/**
	 * Always includes the COS column, unlike getTmOutput in test format, and leaves three trailing
	 * spaces.
	 */
	public String toConsoleOutputString() {
		String out = "";
		String[] parts = toStringArray(true,true);
		for (int i=0; i < parts.length; i++) {
			out += parts[i] + "   ";
		}
		return out;
	}
	
	/**
	 * Returns nine columns (frame, source, address, command, target, allocation, state, stall,
	 * COS), or eight without COS. Address is filled only for TF2, and COS stays ? for TF1. An
	 * unaligned TF3 row shrinks to frame, source, state and stall. Another subclass gets empty
	 * type-specific columns.
	 */
	public String[] toStringArray(boolean isAligned, boolean includeCosId) {
		String frameNumString = getFrameNumStr();
		String sourceString = String.valueOf(srcPort);
		String addressString = "";
		String mCmd = "";
		String addrTarget = "";
		String alloc = "";
		String srcState = "";
		String stallCause = "";
		String tf3SrcState = "";
		String tf3StallCause = "";
		String cosIdString = "?";
		// Handle CM TF1
		if (this instanceof CM_TF1) {
			CM_TF1 cmTf1 = (CM_TF1)this;
			mCmd = CM_MCMD.get((int)cmTf1.mCmd);
			addrTarget = CM_TARGET.get((int)cmTf1.addrTarg);
			alloc = decodeL2Allocation((int)cmTf1.addrTarg);
			if (cmTf1.associatedMessage != null) {
				CM_TF3 cmTf3 = (CM_TF3)cmTf1.associatedMessage;
				srcState = decodeRespBV(cmTf3.respBv, cmTf3.intvResult);
				stallCause = CM_STALL_CAUSES.get((int)cmTf3.stallCause);
			}
		} else if (this instanceof CM_TF2) {
			// Handle CM TF2
			CM_TF2 cmTf2 = (CM_TF2)this;
			mCmd = CM_MCMD.get((int)cmTf2.mCmd);
			addrTarget = CM_TARGET.get((int)cmTf2.addrTarg);
			alloc = decodeL2Allocation((int)cmTf2.addrTarg);
			// Prints at least two hex digits after a leading space, so address 0x80 becomes "
			// 0x80".
			addressString = String.format(" 0x%1$02X", cmTf2.address);
			cosIdString = String.valueOf(cmTf2.cosId);
			if (cmTf2.associatedMessage != null) {
				CM_TF3 cmTf3 = (CM_TF3)cmTf2.associatedMessage;
				srcState = decodeRespBV(cmTf3.respBv, cmTf3.intvResult);
				stallCause = CM_STALL_CAUSES.get((int)cmTf3.stallCause);
			}
		} else if (this instanceof CM_TF3) {
			CM_TF3 cmTf3 = (CM_TF3)this;
			tf3SrcState = decodeRespBV(cmTf3.respBv, cmTf3.intvResult);
			tf3StallCause = CM_STALL_CAUSES.get((int)cmTf3.stallCause);
			cosIdString = String.valueOf(cmTf3.cosId);
		}

		// TF1 and TF2 always take the full layout; only TF3 and other subclasses can drop to the
		// short one.
		if (isAligned || (this instanceof CM_TF2) || (this instanceof CM_TF1)) {	
			if (this instanceof CM_TF3) {
				if (includeCosId) {
					return new String[] { frameNumString, sourceString, addressString, mCmd, addrTarget, alloc, tf3SrcState, tf3StallCause, cosIdString };
				} else {
					return new String[] { frameNumString, sourceString, addressString, mCmd, addrTarget, alloc, tf3SrcState, tf3StallCause };
				}
			} else {
				if (includeCosId) {
					return new String[] { frameNumString, sourceString, addressString, mCmd, addrTarget, alloc, srcState, stallCause, cosIdString };
				} else {
					return new String[] { frameNumString, sourceString, addressString, mCmd, addrTarget, alloc, srcState, stallCause };
				}
			}
		} else {
			return new String[] { frameNumString, sourceString, tf3SrcState, tf3StallCause };
		}
	}


	/**
	 * Target values 0 and 2 give NO, 1 and 3 give YES, 4 to 6 name the non-memory target, and any
	 * other value gives --.
	 */
	private static String decodeL2Allocation(int val) {
		String allocString = "";
		switch (val) {
		case 0:
		{
			allocString = "NO";
			break;
		}
		case 1:
		{
			allocString = "YES";
			break;
		}
		case 2:
		{
			allocString = "NO";
			break;
		}
		case 3:
		{
			allocString = "YES";
			break;
		}
		case 4: {
			allocString = "GCR";
			break;
		}
		case 5: {
			allocString = "GIC";
			break;
		}
		case 6: {
			allocString = "MMIO";
			break;
		}
		default: {
			allocString = "--";
		}
		}
		return allocString;
	}

	/**
	 * A reserved or out-of-range intervention state returns an error sentence, which ends up in
	 * the state column. Otherwise each of the low 4 response bits, lowest first, adds the state
	 * name or three dashes, so respBv 0b0011 with intvResVal 1 gives SHRSHR------.
	 */
	private static String decodeRespBV(long respBvVal, long intvResVal) {
		String retString = "";
		String intvRes;

		if (intvResVal < 0 || intvResVal > 7) {
			return String.format(
					"Error in reconstruction of CM trace:  Global intervention state %d out of range (0 thru 7).",
					intvResVal).trim();
		}

		if (intvResVal > 3) {
			return String
					.format("Error in reconstruction of CM trace:  Global intervention state %d is reserved.",
							intvResVal).trim();
		}

		intvRes = CM_SRC_STATE.get((int) intvResVal);

		for (int i = 0; i < 4; i++) {
			long temp = (respBvVal >>> i) & 0x1;
			if (temp > 0)
				retString += intvRes;
			else
				retString += "---";
		}

		return retString.trim();
	}

	private String getFrameNumStr() {
		// Shows the frame number divided by 100 in a 10-wide field with two decimals, so 12345
		// becomes "    123.45".
		double dNum = (double)frameNumMajor/100;
		return String.format("%10.2f", dNum);
	}
	
	@Override
	public String getTmOutput() {
		// In test format the COS column is left out and the row is wrapped in braces.
		String[] parts = toStringArray(true, !CmdLineArgs.formatForTest());
		StringBuilder sb = new StringBuilder();
		if (CmdLineArgs.formatForTest()) {
			sb.append("{");
		}
		for (int i=0; i < parts.length; i++) {
			sb.append(parts[i] + "   ");
		}
		if (CmdLineArgs.formatForTest()) {
			sb.append("}");
		}
		return sb.toString();
	}
}
