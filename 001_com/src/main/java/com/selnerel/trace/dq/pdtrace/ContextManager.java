package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.DeviceConfiguration;

public class ContextManager {

	public static ContextInfo stateArray[] = null;

	/**
	 * Create a context for each thread context index from 0 to numTc.
	 * 
	 */

	public static void init(DeviceConfiguration deviceConfig, int numTc) {
		// Sized numTc + 1 so index numTc is valid.
		stateArray = new ContextInfo[numTc + 1];
		for (int i = 0; i <= numTc; i++)
			stateArray[i] = new ContextInfo(deviceConfig);
	}

	/**
	 * @return the TMOAS of the context's current mode, or null while no mode is set.
	 */
	public static ITmoas getCurrentTmoas(int contextId) {
		if (stateArray == null || stateArray[contextId] == null || stateArray[contextId].lastMode == null)
			return null;
		return stateArray[contextId].lastMode.tmoas;
	}

	/**
	 * Records that the context has synced on an IPC.
	 */
	public static void registerIpcFound(int contextId) {
		stateArray[contextId].ipcFound = true;
	}

	public static void initAllTcStates() {

		// Requires init first; stateArray starts null.
		for (ContextInfo tcInfo : stateArray) {
			tcInfo.init();
		}
	}

}
