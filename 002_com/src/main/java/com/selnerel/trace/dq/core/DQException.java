/*
 * Checked exception for the trace dequeuer that carries an integer error code from the constants
 * below. It can also carry the address and ASID of a failed memory read, or the TFMessage being
 * handled when the error occurred. getMessage replaces the inherited message with a fixed text
 * chosen by the code.
 */
package com.selnerel.trace.dq.core;

import com.selnerel.trace.dq.pdtrace.tfm.TFMessage;

/**
 ** Class for throwing tracedequer specific exceptions
*/

public class DQException extends Exception {
	static final long serialVersionUID=-55445566443322L;

	/**
	 * The codes are consecutive offsets from ERR_BASE, and getMessage switches on them.
	 */
	static final int ERR_BASE = 0;
	public static final int MEMORY_READ_ERROR = ERR_BASE+0;
	public static final int NO_MORE_TF_MSG = ERR_BASE+1;
	public static final int GET_TRACE_DATA_ERROR = ERR_BASE+2;
	public static final int TM_PARSE_ERROR = ERR_BASE+3;
	public static final int DASM_ERROR = ERR_BASE+4;
	public static final int SYM_ERROR = ERR_BASE+5;
	public static final int TF_MSG_OVERFLOW = ERR_BASE+6;
	public static final int INACTIVE_TC = ERR_BASE+7;
	public static final int MAX_WORDS_PROCESSED = ERR_BASE+8;
	/**
	 * TF5_OVERFLOW and TMO_NOT_FOUND have no case in getMessage, so they report "Unknown Error".
	 */
	public static final int TF5_OVERFLOW = ERR_BASE+9;
	public static final int TMO_NOT_FOUND = ERR_BASE+10;
	

	private long MemReadErrAddress = 0;
	private long MemReadErrASID = 0;

	private int errCode;
	private TFMessage tfMsg = null;

	public DQException(int errCode, Throwable cause){
		super(cause);
		this.errCode = errCode;		
	}
		
	public DQException(int errCode, Throwable cause, TFMessage tfm){
		super(cause);
		this.errCode = errCode;	
		setTfMsg(tfm);
	}

	public int getErrCode(){
		return errCode;
	}

	/**
	 * The address constructors always set MEMORY_READ_ERROR. The ASID is 0 unless the
	 * three-argument form supplies one.
	 */
	public DQException(Throwable cause,long MemReadErrorAddr){
		super(cause);
		this.errCode = DQException.MEMORY_READ_ERROR;		
		this.MemReadErrAddress = MemReadErrorAddr;
		this.MemReadErrASID = 0;
	}
		
	public DQException(Throwable cause,long MemReadErrorAddr, long ASID){
		super(cause);
		this.errCode = DQException.MEMORY_READ_ERROR;		
		this.MemReadErrAddress = MemReadErrorAddr;
		this.MemReadErrASID = ASID;
	}
		

	public long getMemReadErrorAddress(){
		return MemReadErrAddress;
	}
		
	public long getMemReadErrorASID(){
		return MemReadErrASID;
	}
		
	/**
	 * The cause's message is not used. The memory-read text does not include the address, which
	 * can be read only through getMemReadErrorAddress.
	 */
	@Override
	public String getMessage(){
		switch (errCode){
		case MEMORY_READ_ERROR:
			return "MemRead Error: ";
		case NO_MORE_TF_MSG:
			return "No More TF Messages to Process";
		case GET_TRACE_DATA_ERROR:
			return "Error fetching Trace Data";
		case TM_PARSE_ERROR:
			return "Error parsing raw trace data to tracemessages";
		case DASM_ERROR:
			return "Error attempting to dasm memory";
		case SYM_ERROR:
			return "Error decoding symbols from elf";
		case TF_MSG_OVERFLOW:
			return "TF Message Overflow";
		case INACTIVE_TC:
			return "Inactive TC";
		case MAX_WORDS_PROCESSED:
			return "Specified maximum number of words processed";
		default:
			return "Unknown Error";
		}
	}

	/**
	 * Returns null unless the constructor that takes a TFMessage was used.
	 */
	public TFMessage getTfMsg() {
		return tfMsg;
	}

	private void setTfMsg(TFMessage tfMsg) {
		this.tfMsg = tfMsg;
	}

}
