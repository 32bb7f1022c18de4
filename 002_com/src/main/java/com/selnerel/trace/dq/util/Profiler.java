/*
 * Keeps run-wide counters for trace decoding in static fields and turns them into a timing and
 * throughput report. Callers count words through incWords and bump the other public counters
 * directly. stop fixes the elapsed time once and derives the rates, and getReport calls stop
 * before formatting. reset clears the counters and restarts the clock, and since all state is
 * static, every caller shares one set of figures.
 */
package com.selnerel.trace.dq.util;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.pdtrace.PdtraceProcessorTcb5;
import com.selnerel.trace.dq.pdtrace.tfm.CoreTFFactory;

public class Profiler {
	/**
	 * Set when the class loads, so timing starts then unless reset is called.
	 */
	private static long startTime = System.nanoTime();
	public static long wordsProcessed = 0;
	public static long recordsOutput = 0;
	public static long tfMessageCount = 0;
	static String args;
	private static double wordsPerSec;
	private static double tfmPerSec;
	private static double recordsPerSec;
	private static long totalTime;
	public static long objDumpRequests =0;

	/**
	 * Lets stop compute totalTime and the rates only once, so later reports repeat the first
	 * figures until reset.
	 */
	private static boolean running = true;
	
	public static long getWordsProcessed() {
		return wordsProcessed;
	}
	
	public static double getWordsPerSec() {
		return wordsPerSec;
	}
	
	public static double getRecordsPerSec() {
		return recordsPerSec;
	}
	
	public static void reset() {
		objDumpRequests = 0;
		wordsProcessed = 0;
		recordsOutput = 0;
		tfMessageCount = 0;
		startTime = System.nanoTime();
		running = true;
	}
	
	public static void setArgs(final String arguments) {
		args = arguments;
	}
	
	// Rate per second for a duration given in nanoseconds.
	private static double persec(long items, long time_ns) {
		// Example: 2,000,000 items over 500,000,000 ns is 2,000,000 / 0.5 = 4,000,000 per second;
		// a zero duration gives infinity or NaN, not an exception.
		return (double) items / (((double)time_ns) / 1000000000);
	}
	
	public static String humanTime(double timeInSeconds) {
		int totalsec = (int) timeInSeconds;
		// Milliseconds are truncated, so 3725.25 s gives 250 ms, then 1 h, 2 m, 5 s, formatted as
		// (00d:01h:02m:05.250s).
		int ms = (int) (1000 * (timeInSeconds - (double) totalsec));
		String s = String.format("%03d", ms);
		
		int days = totalsec / 86400;
		totalsec -= days * 86400;
		
		int hours = totalsec / 3600;
		totalsec -= hours * 3600;
		
		int minutes = totalsec / 60;
		totalsec -= minutes * 60;
		
		return "(" + String.format("%02d", days) + "d:" + String.format("%02d", hours) + "h:" + String.format("%02d", minutes) + "m:" + String.format("%02d", totalsec) + "." + s + "s)";
		
	}
	
	private static String timefor(double items, double rate) {
		// Estimated seconds to handle the items at the measured rate.
		double time = items / rate;
		int totalsec = (int) time;
		
		int days = totalsec / 86400;
		totalsec -= days * 86400;
		
		int hours = totalsec / 3600;
		totalsec -= hours * 3600;
		
		int minutes = totalsec / 60;
		totalsec -= minutes * 60;
		
		return String.format("%10.2f", time) + " seconds   " + humanTime(time);
	}
	
	public static void stop() {
		if(running) {
			totalTime = (System.nanoTime() - startTime);
			running = false;
			computeResults();
		}
	}
	
	/**
	 * Stays 1.0 until computeResults runs; with zero words processed it becomes NaN or infinity.
	 */
	static double recordsPerWord = 1.0;
	private static void computeResults() {
		wordsPerSec = persec(wordsProcessed, totalTime);
		recordsPerSec = persec(recordsOutput, totalTime);
		tfmPerSec = persec(tfMessageCount, totalTime);
		recordsPerWord = (double) recordsOutput / (double) wordsProcessed;
	}
	
	private static String estimate(double GB) {
		// Treats memory as 8-byte words, so 1 GB is 1,073,741,824 / 8 = 134,217,728 words.
		double wordsInMemory = GB * 1024 * 1024 * 1024 / 8;
		return timefor(wordsInMemory, wordsPerSec) + "   ~TraceRecords: " + String.format("%,13d", (long)(wordsInMemory * recordsPerWord)) + "\n";
	}
	
	private static String separator = "================================================================================================================\n";
	public static String getReport() {
		// Stopping first freezes totalTime and the rates before any of them are printed.
		stop();
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append(separator);
		
		sb.append("  PROFILING RESULTS\n");
		sb.append("\n");
		sb.append("  " + args + "\n");
		sb.append(separator);
		
		sb.append("  Total Time:          " + String.format("%,16d", totalTime / 1000000) + "ms     ");
		sb.append(humanTime(((double) totalTime / 1000000000.0)));
		sb.append("\n");
		sb.append("  Words Processed:     " + String.format("%,16d", wordsProcessed) + "  " + String.format("%,15.2f", wordsPerSec) + " words/sec\n");
		if(tfMessageCount > 0)
			sb.append("  TF Messages Parsed:  " + String.format("%,16d", tfMessageCount) + "  " + String.format("%,15.2f", tfmPerSec) + " msgs/sec\n");
		
		
		if(recordsOutput > 0)
			sb.append("  Trace Records Built: " + String.format("%,16d", recordsOutput) + "  " + String.format("%,15.2f", recordsPerSec) + " records/sec\n");
		sb.append(" \n");
		sb.append("  Trace Records generated per Raw Trace Word: " + String.format("%5.3f", recordsPerWord));
		sb.append(" \n");
		
		// The branch-likely count is reported only when the target is not iflow trace and
		// branch-likely handling is not skipped.
		if(!MipsDequeEngine.targetConfiguration.isIflowTrace && !MipsDequeEngine.skipBranchLikley) {
			sb.append("\n");			
			sb.append("  Number of Branch Likely Instructions processed: ");
			sb.append(PdtraceProcessorTcb5.branchLikelyCount);
			sb.append("\n");			
		}
		
		if (objDumpRequests > 0) {
			sb.append("\n");			
			sb.append("  Number of executions of objdump: ");
			sb.append(objDumpRequests);
			sb.append("\n");			
		}
		if (CoreTFFactory.tfMessageCounter > 0) {
			sb.append("\n");			
			sb.append("  Number of TF Messages created: ");
			sb.append(CoreTFFactory.tfMessageCounter);
			sb.append("\n");			
			sb.append("  Number of TF Messages wrapped: ");
			sb.append(CoreTFFactory.tfWrapMessageCounter);
			sb.append("\n");			
			sb.append("  Percent wasted: ");
			// Example: 200 wrapped out of 1000 created prints 20.00%; the enclosing check keeps
			// the divisor nonzero.
			double pw = 100.0 * (double)CoreTFFactory.tfWrapMessageCounter/(double)CoreTFFactory.tfMessageCounter;
			sb.append(String.format("%1$5.2f%%",pw));
			
			sb.append("\n");			
		}	
		
		sb.append(separator);
		return sb.toString();
	}
	
	// Counts one processed word; fails once the configured word limit is reached.
	public static void incWords() throws DQException {
		// Checking before incrementing keeps the count at or below maxWords, and a limit of zero
		// makes the first call throw.
		if (wordsProcessed >= MipsDequeEngine.maxWords) {
			throw new DQException(8, null);
		}
		wordsProcessed = wordsProcessed + 1;
	}

}
