/*
 * Event of type HDI_EVENT_LOG that carries a text message and a subtype; the source, probe id and
 * device index pass to the Event constructor, with 0, 0L and null filling its remaining
 * parameters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IEvent;
import com.melradex.ics.hdi.model.ILogEvent;

// ===========================================================================================
public class LogEvent extends Event implements ILogEvent {
	String text;
	SubType subtype;
	IEvent.Source source;
	Object sourceObject;
	
	// ------------------------------------------------------------------------------------------------------------------------------------
	public LogEvent(String text, SubType subtype, IEvent.Source source, int probeId, int deviceIndex) {
		// Has to come first, as Java requires for super calls; the text and subtype are then kept
		// in this class rather than in Event.
		super(IEvent.Type.HDI_EVENT_LOG,source,probeId,deviceIndex,0,0L,null);
		this.text=text;
		this.subtype=subtype;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------
	public String getText() { return text; }
	
	// ------------------------------------------------------------------------------------------------------------------------------------
	public SubType getSubType() { return subtype; }
	
	// ------------------------------------------------------------------------------------------------------------------------------------
}
