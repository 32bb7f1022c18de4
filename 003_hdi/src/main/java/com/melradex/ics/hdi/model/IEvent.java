package com.melradex.ics.hdi.model;

/**
 * When getType is HDI_EVENT_LOG, the object is an ILogEvent and can be cast to one to get its
 * subtype and text.
 */
public interface IEvent {
	Type getType();
	Source getSource();
	int getProbeId();
	int getDeviceIndex(); // corresponds to device 0 based index
	int getEcrValue();
	long getPcValue();
	IMipsDevice.BreakCause getReasonForLastBreak();
	
	/**
	 * Several events come in pairs, such as power off/restored and the ECR_ALL_ONES and ALL_ZEROS
	 * pairs. State set by the first event of a pair should be cleared by the second. For
	 * HDI_EVENT_RUNNING_PC_UNIMPORTANT, the PC is meaningful only for CPU elements.
	 */
	static enum Type {
		HDI_EVENT_LOG,                       /** Interpret event structure as: ILogEvent **/
		HDI_EVENT_MESSAGE,
		HDI_EVENT_EMULATION_RUNNING,
		HDI_EVENT_EMULATION_HALTED,
		HDI_EVENT_EMULATION_FROZEN,
		HDI_EVENT_VPE_DISABLED,              /** VPE Disabled due to Halt VPE implementation             **/
		HDI_EVENT_VPE_NO_LONGER_DISABLED,    /** VPE Disable condition due to Halt VPE implementation
		 envoked.  This means that single stepping just caused the Disabled condition to go away and other VPEs/TCs can take control **/
		HDI_EVENT_BREAKPOINT_HIT,
		HDI_EVENT_STEP,
		HDI_EVENT_PC_NON_HALT_TC,
		HDI_FDC_PASSTHROUGH_INPUT,
		HDI_EVENT_TARGET_POWER_OFF,
		HDI_EVENT_TARGET_POWER_RESTORED,
		HDI_EVENT_TARGET_RESET_DETECTED,          /** Target reset has been detected. Reset has not yet been acknowledged ****/
		HDI_EVENT_TARGET_RESET_ACKNOWLEDGED,      /** Reset occured and was acknowledged. Initialization may occur unless
                                                last status was TARGET_HELD_IN_RESET.														  ****/

		HDI_EVENT_TARGET_HELD_IN_RESET,           /** Target is held in reset and will not be enabled to run/halt until reset is complete. ****/
		HDI_EVENT_ECR_ALL_ONES,
		HDI_EVENT_ECR_ALL_ONES_RESTORED,
		HDI_EVENT_ECR_ALL_ZEROS,
		HDI_EVENT_ECR_ALL_ZEROS_RESTORED,
		HDI_EVENT_EMULATION_RESTARTED,
		HDI_EVENT_HW_RESTART,              /** Target has been sent Hot Restart Sequence, but Probe is unaware of actual Hot Restart **/
		HDI_EVENT_JTAG_INIT_FORCE,         /** Target not expected to work without an init force sequence **/
		HDI_EVENT_GO_FROM_RESET,           /** Target is in reset and is ready to run **/
		HDI_EVENT_RESET_CPU,               /** Reset event                            **/
		HDI_RESET_DID_NOT_OCCUR,
		HDI_EVENT_RUNNING_PC_UNIMPORTANT   /** Emulation is running and PC may change as it likes.    **/
	};                                     /** HDI users should be aware that HDI cannot guarantee if **/
	/** any PC are showing up for anything that is not a CPU.
                                               HDI can guarantee that PCs are showing up properly for
                                               elements that are CPUs. **/
	
	static enum Source {
		HDI_PROBE,
		HDI_DEVICE,
		HDI_UNASSIGNED // This can be used by some instrumentation modules
	};	
}
