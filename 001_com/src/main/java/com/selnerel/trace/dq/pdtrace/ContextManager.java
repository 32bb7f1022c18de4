package com.selnerel.trace.dq.pdtrace;

public class ContextManager {

	public static ContextInfo stateArray[] = null;

	/**
	 * Create a context for each thread context index from 0 to numTc.
	 * 
	 */

	public static void init(int numTc) {
		// Sized numTc + 1 so index numTc is valid.
		stateArray = new ContextInfo[numTc + 1];
		for (int i = 0; i <= numTc; i++)
			stateArray[i] = new ContextInfo();
	}

	public static void initAllTcStates() {

		// Requires init first; stateArray starts null.
		for (ContextInfo tcInfo : stateArray) {
			tcInfo.init();
		}
	}

}
