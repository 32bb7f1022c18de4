package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.pdtrace.tfm.TF2;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TF4;
import com.selnerel.trace.dq.pdtrace.tfm.TF5;
import com.selnerel.trace.dq.pdtrace.tfm.TF8SDBID;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;

import java.util.BitSet;

/**
 * Follows the stream of TF messages of one device, as PdtraceTmMsgManager cuts them, for what
 * the whole stream shows: whether the traced load/store PCs can be placed (synced), and how many
 * VPs (contexts) the stream names.
 * <p>
 * With PC capture, the PC of each traced load or store comes in a TPC message, either absolute
 * (TMode 1) or as a delta from the one before (TMode 0). The stream is synced from the first
 * absolute TPC on, and loses sync at an overflow (TF5), where messages were dropped.
 */
public class DataStreamProcessor {

	private final DeviceConfiguration deviceConfig;
	private boolean synced = false;
	private final BitSet vpsSeen = new BitSet();

	/**
	 * The processor becomes the device's data stream processor (DeviceConfiguration
	 * .dataStreamProcessor), where DeviceConfiguration and TraceProcessor query it.
	 */
	public DataStreamProcessor(DeviceConfiguration deviceConfig) {
		this.deviceConfig = deviceConfig;
		deviceConfig.dataStreamProcessor = this;
	}

	/**
	 * Takes the next message of the stream, in stream order.
	 */
	public void addTfMessage(TFMessage tfm) {
		if (tfm instanceof TF5) {
			synced = false;
			return;
		}
		if (tfm instanceof TF3) {
			TF3 tf3 = (TF3) tfm;
			if (tf3.isTPC && tf3.tMode == 1) {
				synced = true;
			}
		}
		// Only these messages carry a context id, and only when the trace names contexts.
		boolean tracesContext = deviceConfig.tracedVp != -1 || deviceConfig.contextIdBitCount > 0;
		if (tracesContext && (tfm instanceof TF2 || tfm instanceof TF3 || tfm instanceof TF4
				|| tfm instanceof TF8SDBID)) {
			vpsSeen.set(tfm.contextId);
		}
	}

	/**
	 * @return true once an absolute TPC has been seen and no overflow has followed it
	 */
	public boolean isSynced() {
		return synced;
	}

	/**
	 * @return the number of different VPs named in the stream so far; 0 when not known (the trace
	 *         names no contexts, or no message naming one has come yet)
	 */
	public int getVpCount() {
		return vpsSeen.cardinality();
	}
}
