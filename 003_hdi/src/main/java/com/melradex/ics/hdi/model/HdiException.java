/*
 * Exception that carries a numeric error code and its own message; a null message keeps the
 * default text, and getMessage returns this stored text.
 */
package com.melradex.ics.hdi.model;

public class HdiException extends Exception {
	private static final long serialVersionUID = -4147073832086809215L;

	int code = HDI_UNKNOWN_ERROR;
	String message = "Unknown error";
	
	static final public int HDI_UNKNOWN_ERROR = -1;

	public HdiException(int code, String message, Throwable cause)
	{
		super(cause);
		this.code = code;
		if(message != null)
			this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

}
