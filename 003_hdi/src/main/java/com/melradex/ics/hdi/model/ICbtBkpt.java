package com.melradex.ics.hdi.model;

/**
 * The index stays within 0-127 whatever the type. HDI_CBT_OFF means the slot is disabled or not
 * configured.
 */
public interface ICbtBkpt {
	HDI_CBT_TYPE getType();

	/**
	 * In the range 0-127. Use with hdiSetCbtTrigger() to set the trigger to the corresponding TCB
	 */
	int getIndex();

	/**
	 * Values returned by method getType()
	 */
	public static enum HDI_CBT_TYPE {
		HDI_CBT_OFF,	// trigger is disabled or not configured.
		HDI_CBT_INST, 	// trigger configured as an instruction breakpoint.
		HDI_CBT_DATA	// trigger configured as a data breakpoint.
	};
	
	
}
