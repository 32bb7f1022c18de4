package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.pdtrace.PdtraceTmMsgManager;
import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;

import java.util.ArrayList;

/**
 * The PDtrace TF messages of several trace sources merged into one stream in frame order. Each
 * device decodes the words of its own source id from its own raw trace source (its
 * rawTraceSource), so every device needs one of its own; all start at the same raw frame. Messages
 * of one source keep their order; of the heads, the lowest frame goes first, and on equal frames
 * the device listed first.
 */
public class TfCollator {

	private static class Source {
		final DeviceConfiguration deviceConfig;
		final PdtraceTmMsgManager messageManager;
		ArrayList<TFMessage> block = new ArrayList<TFMessage>();
		int index = 0;
		boolean done = false;

		Source(DeviceConfiguration deviceConfig, PdtraceTmMsgManager messageManager) {
			this.deviceConfig = deviceConfig;
			this.messageManager = messageManager;
		}

		TFMessage head() {
			return block.get(index);
		}
	}

	private final ArrayList<Source> sources = new ArrayList<Source>();

	/** With more than one source, each is decoded with the engine's device switched to its own. */
	private final boolean merging;

	/**
	 * @param deviceConfigs the devices to merge; a device listed twice is taken once
	 * @param startFrame    raw frame every source starts reading at
	 */
	public TfCollator(ArrayList<DeviceConfiguration> deviceConfigs, long startFrame) {
		ArrayList<DeviceConfiguration> devices = distinct(deviceConfigs);
		merging = devices.size() > 1;
		for (DeviceConfiguration dc : devices) {
			dc.rawTraceSource.setStartFrame(startFrame);
			DeviceConfiguration engineDevice = MipsDequeEngine.deviceConfiguration;
			if (merging) {
				MipsDequeEngine.deviceConfiguration = dc;
			}
			try {
				sources.add(new Source(dc, new PdtraceTmMsgManager(dc, dc.rawTraceSource)));
			} finally {
				MipsDequeEngine.deviceConfiguration = engineDevice;
			}
		}
	}

	/**
	 * Reads the next block of every source whose block is used up. A source is finished when it
	 * returns an empty block.
	 */
	public boolean hasNext() throws DQException {
		boolean any = false;
		for (Source s : sources) {
			while (!s.done && s.index >= s.block.size()) {
				s.block = readBlock(s);
				s.index = 0;
				if (s.block.isEmpty()) {
					s.done = true;
				}
			}
			any |= !s.done;
		}
		return any;
	}

	/**
	 * The message with the lowest frame among the sources' next messages, or null when every
	 * source is finished.
	 */
	public TFMessage next() throws DQException {
		if (!hasNext()) {
			return null;
		}
		Source first = null;
		for (Source s : sources) {
			if (!s.done && (first == null || s.head().frameNumMajor < first.head().frameNumMajor)) {
				first = s;
			}
		}
		TFMessage tfm = first.head();
		first.index++;
		return tfm;
	}

	private ArrayList<TFMessage> readBlock(Source s) throws DQException {
		// The message decoders read the configuration of the device being decoded from the engine.
		DeviceConfiguration engineDevice = MipsDequeEngine.deviceConfiguration;
		if (merging) {
			MipsDequeEngine.deviceConfiguration = s.deviceConfig;
		}
		try {
			return s.messageManager.getNextTFMessageBlock();
		} finally {
			MipsDequeEngine.deviceConfiguration = engineDevice;
		}
	}

	/**
	 * Each device must read its own raw trace source: a message manager reads every word and
	 * drops those of other sources, so two managers on one reader would each lose the other's
	 * words. A device listed twice is therefore taken once.
	 */
	static ArrayList<DeviceConfiguration> distinct(ArrayList<DeviceConfiguration> deviceConfigs) {
		ArrayList<DeviceConfiguration> result = new ArrayList<DeviceConfiguration>();
		for (DeviceConfiguration dc : deviceConfigs) {
			if (!result.contains(dc)) {
				result.add(dc);
			}
		}
		return result;
	}
}
