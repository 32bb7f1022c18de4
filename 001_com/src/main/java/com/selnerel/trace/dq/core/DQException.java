/*
 * Carries a numeric error code and, for memory read failures, an address and ASID; getMessage maps
 * each code to fixed text instead of using the cause's message.
 */
package com.selnerel.trace.dq.core;

public class DQException extends Exception {

	static final long serialVersionUID = -55445566443322L;
	static final int ERR_BASE = 0;
	
    /**
     * Codes are consecutive offsets from ERR_BASE, so each constant is distinct and the switch
     * cases in getMessage stay unique.
     */
    public static final int MEMORY_READ_ERROR = ERR_BASE + 0;
    public static final int NO_MORE_TF_MSG = ERR_BASE + 1;
    public static final int GET_TRACE_DATA_ERROR = ERR_BASE + 2;
    public static final int TM_PARSE_ERROR = ERR_BASE + 3;
    public static final int DASM_ERROR = ERR_BASE + 4;
    public static final int SYM_ERROR = ERR_BASE + 5;
    public static final int TF_MSG_OVERFLOW = ERR_BASE + 6;
    public static final int INACTIVE_TC = ERR_BASE + 7;
    public static final int MAX_WORDS_PROCESSED = ERR_BASE + 8;


    /**
     * These stay 0 unless a memory read constructor supplies them.
     */
    private long MemReadErrAddress=0;
    private long MemReadErrASID=0;


    private int errCode;

    public DQException(int errCode, Throwable cause) {
    	super(cause);
        this.errCode = errCode;
    }
	
	public int getErrCode() {
		return errCode;
	}

    /**
     * This constructor always records MEMORY_READ_ERROR and sets the ASID to 0.
     */
    public DQException(Throwable cause, long MemReadErrorAddr) {
        super(cause);
        errCode = MEMORY_READ_ERROR;
        MemReadErrAddress = MemReadErrorAddr;
        MemReadErrASID = 0;
    }
    
    public DQException(Throwable cause, long MemReadErrorAddr, long ASID) {
        super(cause);
        errCode = MEMORY_READ_ERROR;
        MemReadErrAddress = MemReadErrorAddr;
        MemReadErrASID = ASID;
    }
    
    
    public long getMemReadErrorAddress()
    {
    	return MemReadErrAddress;
    }
    
    
    public long getMemReadErrorASID()
    {
    	return MemReadErrASID;
    }
    
    
    /**
     * The cause's message and the stored address are never included: DQException(NO_MORE_TF_MSG,
     * e) reports "No More TF Messages to Process" whatever e says.
     */
    @Override
	public String getMessage() {
        switch (errCode) {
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
               // Codes outside the defined constants, for example 9, give "Unknown Error".
               default:
                    return "Unknown Error";
        }
	}	

}
