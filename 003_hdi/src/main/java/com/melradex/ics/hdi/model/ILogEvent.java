/*
 * An IEvent that also carries a log subtype and message text.
 */
package com.melradex.ics.hdi.model;

public interface ILogEvent extends IEvent {
	SubType getSubType();
	String getText();
	
	static enum SubType {
		HDI_FUNCTION_ENTRY,
		HDI_FUNCTION_EXIT,
		HDI_FUNCTION_DETAIL,
		HDI_JTAG_DETAIL
	};
}
