package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.iflowtrace.IFlowTraceProcessor;
import com.selnerel.trace.dq.model.ITraceProcessor;
import com.selnerel.trace.dq.model.ITraceSource;
import com.selnerel.trace.dq.pdtrace.PdtraceProcessor;
import com.selnerel.trace.dq.pdtrace.PdtraceProcessorTcb5;

/**
 * Creates the trace processor for a device: iFlowtrace (CONFIG3 bit 8) is decoded by the iFlow
 * processor; PDtrace from TCB revision 6 on (new TMO format, data messages belonging to the oldest
 * waiting load/store, I6400/I6500) by PdtraceProcessor; earlier TCB revisions by
 * PdtraceProcessorTcb5.
 */
public class TraceProcessorFactory {

	private static final int FIRST_TCB_REV_OF_PDTRACE_PROCESSOR = 6;

	/**
	 * The iFlow processor and PdtraceProcessor take their configuration from
	 * MipsDequeEngine.deviceConfiguration, so that must be this device while they are built.
	 */
	public static ITraceProcessor makeTraceProcessor(ITraceSource traceSource, DeviceConfiguration deviceConfig) {
		if (deviceConfig.targetConfiguration.isIflowTrace) {
			return new IFlowTraceProcessor(traceSource);
		}
		if (deviceConfig.tcbRev >= FIRST_TCB_REV_OF_PDTRACE_PROCESSOR) {
			return new PdtraceProcessor(traceSource);
		}
		return new PdtraceProcessorTcb5(traceSource, deviceConfig);
	}
}
