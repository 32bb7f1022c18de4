package com.selnerel.trace.dq.model;

/**
 * Interface classes used to to format the TraceRecord data.
 * For example the TraceRecordOutputFormatter outputs the TraceRecord
 * in the convenient format in the output files.
 * <br>
 * The TraceRecordDebugFormatter is handy when testing this program.
 *
 */
public interface ITraceRecordFormatter {
}
