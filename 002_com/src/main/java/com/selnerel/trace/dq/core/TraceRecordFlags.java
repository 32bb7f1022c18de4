package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.pdtrace.tfm.TF4;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;

/**
 * The ids and marker flags a trace record carries: the trace source id, the context (TC/VP) id,
 * and the function call/return (FCR), instruction miss (IM) and load/store miss (LSM) flags of
 * the TF message the record is built from. LSM can be set on the record later (setisLSM).
 */
public class TraceRecordFlags {
	public int srcId = 0;
	public int contextId = 0;
	public boolean isFCR = false;
	public boolean isIM = false;
	public boolean isLSM = false;

	/**
	 * A record that comes from no TF message: source 0, context 0, no flags.
	 */
	public TraceRecordFlags() {
	}

	public TraceRecordFlags(int srcId, int contextId) {
		this.srcId = srcId;
		this.contextId = contextId;
	}

	/**
	 * Ids and flags of the message. Only a TF4 carries the load/store miss flag.
	 */
	public TraceRecordFlags(TFMessage tfm) {
		this(tfm, false);
	}

	/**
	 * A message can give more than one record: the second record of a fused instruction pair, or
	 * the performance counter record of a TF3 that also completed an instruction. Such a later
	 * record takes the ids of the message but not its flags, which belong to the first record.
	 *
	 * @param flagsOnEarlierRecord true for such a later record
	 */
	public TraceRecordFlags(TFMessage tfm, boolean flagsOnEarlierRecord) {
		this((int) tfm.srcId, tfm.contextId);
		if (!flagsOnEarlierRecord) {
			isFCR = tfm.isFuncCallRet;
			isIM = tfm.isInstructionMiss;
			isLSM = (tfm instanceof TF4) && ((TF4) tfm).isLoadStoreMiss;
		}
	}

	/**
	 * As for the message, but with the given context id (e.g. the VP id of a TF3 CID message).
	 */
	public TraceRecordFlags(TFMessage tfm, int contextId) {
		this(tfm);
		this.contextId = contextId;
	}
}
