package com.selnerel.trace.dq.model;

import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.pdtrace.ITmoas;

import java.math.BigInteger;

/**
 * Translate the trace records.
 *
 */
public interface ITraceRecord {
	
	/**
	 * Trace Record type constants.
	 */
	public static final int TRACETYPE_UNKNOWN = -1;
	/**
	 * Values are distinct and run from 0 to 42 without gaps. TRACETYPE_UNKNOWN is -1, outside that
	 * range.
	 */
	public static final int TRACETYPE_TS = 0;
	public static final int TRACETYPE_PC = 1;
	public static final int TRACETYPE_INST = 2;
	public static final int TRACETYPE_LOAD = 3;
	public static final int TRACETYPE_STORE = 4;
	/**
	 * access record is only  used when the instruction pc and 
	 * associated load or store address are in the wrong order .
	 */
	public static final int TRACETYPE_ACCESS = 5;
	
	/**
	 * The sized load/store types pair up from 6 to 13: each load has an even value and its
	 * matching store the next odd value, for 8, 16, 32 and 64 bits.
	 */
	public static final int TRACETYPE_LOAD8 = 6;
	public static final int TRACETYPE_STORE8 = 7;

	public static final int TRACETYPE_LOAD16 = 8;
	public static final int TRACETYPE_STORE16 = 9;

	public static final int TRACETYPE_LOAD32 = 10;
	public static final int TRACETYPE_STORE32 = 11;
	
	public static final int TRACETYPE_LOAD64 = 12;
	public static final int TRACETYPE_STORE64 = 13;

	/**
	 * TRACETYPE_OVERFLOW (14) is a separate type from TRACETYPE_TFMSG_OVERFLOW (35), so overflow
	 * checks must name the one they mean.
	 */
	public static final int TRACETYPE_OVERFLOW = 14;

	public static final int TRACETYPE_TRIGGER_ABOUT = 15;
	public static final int TRACETYPE_TRIGGER_INFO = 16;

	public static final int TRACETYPE_NOTRACE_CYCLES = 17;
	public static final int TRACETYPE_BACKSTALL_CYCLES = 18;
	public static final int TRACETYPE_IDLE_CYCLES = 19;
	
	public static final int TRACETYPE_TCB_MESSAGE = 20;
	
	public static final int TRACETYPE_MODE_INIT = 21;
	public static final int TRACETYPE_MODE_CHANGE = 22;

	public static final int TRACETYPE_UTM = 23;
	public static final int TRACETYPE_INST_KILLED = 24;
	public static final int TRACETYPE_GAP = 25;
	public static final int TRACETYPE_PCV = 26;

	public static final int TRACETYPE_ERROR = 27;
	public static final int TRACETYPE_MEM_READ_ERROR = 28;
	public static final int TRACETYPE_TRIGGER_MATCH = 29;
	public static final int TRACETYPE_IPC_SYNC = 30;
	public static final int TRACETYPE_NO_INSTR_EXE = 31;
	public static final int TRACETYPE_IDLE_SLOT = 32;
	public static final int TRACETYPE_UNEXPECTED_PCDELTA = 33;
	public static final int TRACETYPE_UNRESOLVED_BRANCH = 34;
	public static final int TRACETYPE_TFMSG_OVERFLOW = 35;	
	public static final int TRACETYPE_MEM_ERROR_LIMIT = 36;
	public static final int TRACETYPE_RESYNCING = 37;
	public static final int TRACETYPE_BL_INTERRUPTED = 38;
	public static final int TRACETYPE_IFLOW_3_SYNC_INFO = 39;
	public static final int TRACETYPE_CID = 40;
	/**
	 * The 128-bit pair sits at 41 and 42, after every other type. A range test over 6 to 13 misses
	 * them, and here the load value is odd.
	 */
	public static final int TRACETYPE_LOAD128 = 41;
	public static final int TRACETYPE_STORE128 = 42;
	
	
	/**
	 * @return true if current message has instruction fetch complete, otherwise false.
	 */
	public boolean isFCR();
	
	/**
	 * @return true If MIUM is set or if the instruction access is an attempt to access a
	 *               location not in cacheable area or if any of the parity errors are asserted.
	 */
	public boolean isIM();

	/**
	 * @return true if current message is load/store.
	 */
	public boolean isLSM();

	/**
	 * @return source id (TCB src) of the record.
	 */
	public int getSourceId();
	
	/**
	 * @return context id or process id.
	 */
	public int getContext();	
	
	/**
	 * @return the records  frame type (port).
	 */
	public int getFrameType();
	
	/**
	 * @return Output string generated from trace record.
	 */
	public String toOutputString();
	
	/**
	 * @return Output string generated from trace record.
	 */
	public String toOutputString(boolean addContextFormat);
	
	/**
	 * @return Frame number of this trace record.
	 */
	public long getFrameNumber();
	
	/**
	 * @return address of this trace record.
	 */
	public long getAddr();

	public String getDasm();

	public DeviceConfiguration getDeviceConfig();

	public String getFrameString();

	public long getFrameWord();

	public ITmoas getTmoas();

	public boolean isInsComp();

	public boolean isLoad();

	public boolean isStore();

	public BigInteger getData();

	public boolean isPerfCounter();

	/**
	 * @return the frame number divided by frameMultiplier, in the engine's frame format.
	 */
	public static String getFrameString(long frame) {
		return String.format(MipsDequeEngine.frameFormatter, (double)frame / MipsDequeEngine.frameMultiplier);
	}
}
