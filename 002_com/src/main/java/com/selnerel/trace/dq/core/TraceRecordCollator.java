package com.selnerel.trace.dq.core;

import com.selnerel.elf.core.SourceInfo;
import com.selnerel.trace.dq.model.ITraceRecord;
import com.selnerel.trace.dq.pdtrace.ContextInfo;
import com.selnerel.trace.dq.pdtrace.ContextManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The trace records of several trace sources merged into one stream in frame order: one trace
 * processor per device, each reading its own raw trace source (as TfCollator), all starting at the
 * same raw frame. Records of one source keep their order; of the sources' next records, the one
 * output at the lowest frame goes first, and on equal frames the device listed first.
 *
 * The processors keep their per-context state in statics (the context table, the source info and
 * last load/store PC tables, and the engine's current device, which the older decoders read). When
 * merging, each processor's set is switched in while it works and kept aside while the others do.
 */
public class TraceRecordCollator implements Iterable<ITraceRecord> {

	private final ArrayList<DeviceConfiguration> devices;
	private final long startFrame;

	/**
	 * @param deviceConfigs the devices to merge; a device listed twice is taken once
	 * @param startFrame    raw frame every source starts reading at
	 */
	public TraceRecordCollator(ArrayList<DeviceConfiguration> deviceConfigs, long startFrame) {
		this.devices = TfCollator.distinct(deviceConfigs);
		this.startFrame = startFrame;
	}

	/**
	 * Each call decodes afresh from the start frame.
	 */
	@Override
	public Iterator<ITraceRecord> iterator() {
		if (devices.size() == 1) {
			DeviceConfiguration dc = devices.get(0);
			dc.rawTraceSource.setStartFrame(startFrame);
			return TraceProcessorFactory.makeTraceProcessor(dc.rawTraceSource, dc).iterator();
		}
		ArrayList<Source> sources = new ArrayList<Source>();
		for (DeviceConfiguration dc : devices) {
			sources.add(new Source(dc));
		}
		return new Merger(sources);
	}

	/** The frame a record is printed at: a mode record is shown at the frame of the record it precedes. */
	private static long outputFrame(TraceRecord record) {
		return record.outputFrameNum != -1 ? record.outputFrameNum : record.framenum;
	}

	/** One device's processor, its next record and its share of the processors' static state. */
	private final class Source {
		final DeviceConfiguration deviceConfig;
		final Iterator<ITraceRecord> records;
		TraceRecord head = null;
		boolean done = false;

		ContextInfo[] contexts;
		SourceInfo[] sourceInfo;
		BigInteger[] lastLoadStorePC;

		Source(DeviceConfiguration deviceConfig) {
			this.deviceConfig = deviceConfig;
			deviceConfig.rawTraceSource.setStartFrame(startFrame);
			StaticState outside = new StaticState();
			MipsDequeEngine.deviceConfiguration = deviceConfig;
			try {
				// The processor builds its own tables as it is made.
				records = TraceProcessorFactory.makeTraceProcessor(deviceConfig.rawTraceSource, deviceConfig).iterator();
				keepState();
			} finally {
				outside.restore();
			}
		}

		/** Fetches the next record unless one is waiting or the source is finished. */
		void fill() {
			if (done || head != null) {
				return;
			}
			StaticState outside = new StaticState();
			ContextManager.stateArray = contexts;
			TraceProcessor.sourceInfoTracker = sourceInfo;
			TraceProcessor.lastLoadStorePC = lastLoadStorePC;
			MipsDequeEngine.deviceConfiguration = deviceConfig;
			try {
				if (records.hasNext()) {
					head = (TraceRecord) records.next();
				} else {
					done = true;
				}
				keepState();
			} finally {
				outside.restore();
			}
		}

		private void keepState() {
			contexts = ContextManager.stateArray;
			sourceInfo = TraceProcessor.sourceInfoTracker;
			lastLoadStorePC = TraceProcessor.lastLoadStorePC;
		}
	}

	/** The statics as they were before a source was switched in. */
	private static final class StaticState {
		final ContextInfo[] contexts = ContextManager.stateArray;
		final SourceInfo[] sourceInfo = TraceProcessor.sourceInfoTracker;
		final BigInteger[] lastLoadStorePC = TraceProcessor.lastLoadStorePC;
		final DeviceConfiguration engineDevice = MipsDequeEngine.deviceConfiguration;

		void restore() {
			ContextManager.stateArray = contexts;
			TraceProcessor.sourceInfoTracker = sourceInfo;
			TraceProcessor.lastLoadStorePC = lastLoadStorePC;
			MipsDequeEngine.deviceConfiguration = engineDevice;
		}
	}

	private static final class Merger implements Iterator<ITraceRecord> {
		private final ArrayList<Source> sources;

		Merger(ArrayList<Source> sources) {
			this.sources = sources;
		}

		@Override
		public boolean hasNext() {
			boolean any = false;
			for (Source s : sources) {
				s.fill();
				any |= (s.head != null);
			}
			return any;
		}

		@Override
		public ITraceRecord next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			Source first = null;
			for (Source s : sources) {
				if (s.head != null && (first == null || outputFrame(s.head) < outputFrame(first.head))) {
					first = s;
				}
			}
			TraceRecord record = first.head;
			first.head = null;
			return record;
		}
	}
}
