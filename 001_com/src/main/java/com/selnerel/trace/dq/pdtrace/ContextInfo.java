package com.selnerel.trace.dq.pdtrace;

import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.pdtrace.tfm.TF3;
import com.selnerel.trace.dq.pdtrace.tfm.TF34Message;

import java.math.BigInteger;

/**
 * Main object for storing trace decoder context information
 * 
 */
public class ContextInfo {
	private final DeviceConfiguration deviceConfig;

	private long adLoad = 0;

	private long adStore = 0;

	/** Set once a full (non-delta) load / store address has been seen since init. */
	private boolean isAdLoadSet = false;

	private boolean isAdStoreSet = false;

	private long restartRestoreAdValLoads = 0;

	private long restartRestoreAdValStores = 0;

	public boolean lastOperationWasFused = false;

	public long currentPc = 0;

	public TF34Message lastMode = null;


	/**
	 * Depth of the ring buffer of recent PCs in pastInstStack2; newer entries overwrite the
	 * oldest.
	 */
	private static final int STACK_SIZE = 5;

	int stackPtr = 0;

	/**
	 * Index of the entry pushed before the newest one, two slots behind stackPtr modulo
	 * STACK_SIZE; it stays negative until two PCs have been pushed.
	 */
	public int stackPtrPrev = NO_STACK_PTR_CONST;

	private static final int NO_STACK_PTR_CONST = -2;

	/**
	 * Counts every push since init and is not capped at STACK_SIZE.
	 */
	int stackSize = 0;

	public StackInstruction[] pastInstStack2 = new StackInstruction[STACK_SIZE];

	public boolean isValidPcSet = false;

	public boolean isActive = false;

	public boolean traceStarted = false;

	/** Set once an IPC sync has been found for this context. */
	public boolean ipcFound = false;
	
	public boolean macro=false;

	/**
	 * Constructor.
	 */
	public ContextInfo(DeviceConfiguration deviceConfig) {
		this.deviceConfig = deviceConfig;
		// When the trace captures PCs, the context stays inactive until the first PC arrives
		// through setPCValue.
		isActive = !deviceConfig.traceCapturedPC;
		
	};

	/**
	 * Return current cpu mode
	 *
	 */
	public TF34Message getCurrentMode() throws DQException {

		// A mode must be set, or a PC pushed, before this is called; otherwise DQException 7 is
		// raised.
		if (lastMode != null)
			return lastMode;
		else
			throw new DQException(7, null);

	}

	/**
	 * Return true if no mode has been set yet.
	 *
	 */
	public boolean isModeNotSet() {

		if (lastMode != null)
			return false;
		else
			return true;

	}

	/**
	 * Return the load addressed being used by the instructions.
	 *
	 */
	public long getLoadAd() {
		return adLoad & deviceConfig.virtualAddressMask;
	}

	/**
	 * Return the store address being used by the instructions.
	 *
	 */
	public long getStoreAd() {
		return adStore & deviceConfig.virtualAddressMask;
	}

	/**
	 * Set the load address value in context
	 * @param val The value
	 * @param deltaVal True if the value is the 'delta' from the current value,
	 *                 and must be added to it.
	 *
	 */
	public boolean setLoadAd(long val, boolean deltaVal) {

		// Only the delta is masked before adding, so the sum may exceed the mask; getLoadAd masks
		// it on read.
		if (deltaVal)
			adLoad += val & deviceConfig.virtualAddressMask;
		else
			adLoad = val & deviceConfig.virtualAddressMask;
		// A delta is only trustworthy once a full address has been set.
		isAdLoadSet |= !deltaVal;
		return isAdLoadSet;
	}
	/**
	 * Set the store address value in context
	 * @param val The value
	 * @param deltaVal True if the value is the 'delta' from the current value,
	 *                 and must be added to it.
	 *
	 */
	public boolean setStoreAd(long val, boolean deltaVal) {
		if (deltaVal)
			adStore += val & deviceConfig.virtualAddressMask;
		else
			adStore = val & deviceConfig.virtualAddressMask;
		isAdStoreSet |= !deltaVal;
		return isAdStoreSet;
	}

	/**
	 * Build the default mode used when no mode has been set yet.
	 *
	 */

	private TF3 getMips32Tf3 () {
		TF3 tf3 = new TF3(deviceConfig, 0,BigInteger.valueOf(0x0040000000002368L));
		return tf3;
	}

	public void setPCValue(long pc) {
		isValidPcSet = true;
		currentPc = pc & deviceConfig.virtualAddressMask;
		
		int cpuMode = lastMode ==null?0:lastMode.tmoas.getCpuMode();
		// With no mode yet, the default mode is installed and its cpu mode is stored with this PC,
		// so getCurrentMode stops throwing.
		if(null == lastMode){
			TF3 test = getMips32Tf3();
			cpuMode = test.tmoas.getCpuMode();
			lastMode = test;
		}
		
		StackInstruction si = new StackInstruction(cpuMode, currentPc);

		// stackPtr names the next free slot.
		pastInstStack2[stackPtr++] = si;
		stackPtrPrev++;
		stackSize++;
		// Both indices wrap here: after the fifth push stackPtr returns to 0 and stackPtrPrev is
		// 3.
		if (stackPtr == STACK_SIZE) {
			stackPtr = 0;
			stackPtrPrev = STACK_SIZE - 2;
		}
		// stackPtrPrev wraps on its own, for example on the seventh push when stackPtr becomes 2.
		if (stackPtrPrev == STACK_SIZE) {
			stackPtrPrev = 0;
		}

		isActive = true;
	}

	/**
	 * Restore Load / Store address values from context.
	 *
	 */
	public void restoreAdLoadStore() {
		// Takes the values from the last saveAdLoadStore, or zero after init.
		adLoad = restartRestoreAdValLoads;
		adStore = restartRestoreAdValStores;
	};

	/**
	 * Save Load / Store address values from context.
	 *
	 */

	public void saveAdLoadStore() {
		restartRestoreAdValLoads = adLoad;
		restartRestoreAdValStores = adStore;
	}

	/**
	 * Init the context information.
	 *
	 */
	public void init() {
		// Stack indices and isValidPcSet are kept; only the push count is cleared.
		currentPc = 0;
		lastMode = null;
		adLoad = 0 & deviceConfig.virtualAddressMask;
		adStore = 0 & deviceConfig.virtualAddressMask;
		restartRestoreAdValLoads = 0 & deviceConfig.virtualAddressMask;
		restartRestoreAdValStores = 0 & deviceConfig.virtualAddressMask;
		stackSize = 0;
		isAdLoadSet = false;
		isAdStoreSet = false;
		ipcFound = false;
		isActive = !deviceConfig.traceCapturedPC;
	}
}
