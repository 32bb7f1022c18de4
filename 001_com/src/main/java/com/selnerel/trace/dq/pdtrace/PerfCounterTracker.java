package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.pdtrace.tfm.TF3;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tracks the last performance counter frame stored for each enabled counter.
 */
public class PerfCounterTracker {

	// counter tracker will store changing values as the program handles TFx/PCV
	private HashMap<String, TF3> previousCounterValues = new HashMap<>();

	/**
	 * Index into enabledCounters of the counter that the next stored frame belongs to. It wraps to
	 * 0.
	 */
	public int activeIndexPtr = 0;

	public boolean isTrackingEnabled = false;

	private boolean forcedIncrementOnCycle = false; // allows only one forced increment per counter cycle

	public TF3 initialPcvFound = null;

	private ArrayList<String> enabledCounters = null;

	public PerfCounterTracker(ArrayList<String> enabledCounterNums) {
		// Keeps the caller's list rather than a copy.
		this.enabledCounters = enabledCounterNums;
	}

	public TF3 getPreviousCounterFrame() {
		// "??" is returned once the index is out of range, and it has no entry.
		if (previousCounterValues.containsKey(getCurrentCounter()))
			return previousCounterValues.get(getCurrentCounter());
		return null;
	}

	public String getCurrentCounter() {
		if (activeIndexPtr < this.enabledCounters.size())
			return this.enabledCounters.get(activeIndexPtr);
		return "??";
	}

	public void storeEntry(TF3 tfm) {
		// With no counters enabled, nothing is stored.
		if (enabledCounters.size() <= 0)
			return;

		if (activeIndexPtr < enabledCounters.size()) {
			String keyName = enabledCounters.get(activeIndexPtr);
			this.previousCounterValues.put(keyName, tfm);
			activeIndexPtr++;
			// Wrapping completes a cycle and allows one forced skip again.
			if (activeIndexPtr >= enabledCounters.size()) {
				activeIndexPtr = 0;
				forcedIncrementOnCycle = false;
			}
		}

	}

	/**
	 * If something was stored this cycle, skips the active counter, at most once
	 * per cycle.
	 */
	public void forceInrementActivePointer() {
		// Only allowed after an entry this cycle, and at most once until storeEntry wraps. A wrap
		// here does not allow it again.
		if (forcedIncrementOnCycle == false && activeIndexPtr > 0) {
			forcedIncrementOnCycle = true;
			activeIndexPtr++;
			if (activeIndexPtr >= enabledCounters.size()) {
				activeIndexPtr = 0;
			}
		}
	}

	/**
	 * Nothing in this class writes it.
	 */
	public static int numCounter = 0;

	public static int getNumCounters() {
		return numCounter;
	}

	public String getCounterLabel(int i) {
		return enabledCounters.get(i);
	}

	/**
	 * Restarts the counter cycle at the first counter and forgets the stored frames.
	 */
	public void reset() {
		previousCounterValues.clear();
		activeIndexPtr = 0;
		forcedIncrementOnCycle = false;
	}

}
