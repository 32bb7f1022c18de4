/*
 * Immutable snapshot of one reported event. It records where the event came from (probe id and
 * device index), its type and source, the ECR and PC values captured with it, and the cause of the
 * last break.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IEvent;
import com.melradex.ics.hdi.model.IMipsDevice;

public class Event implements IEvent
{

	Source source;
	int probeId;
	int deviceIndex;
	Type type;
	IMipsDevice.BreakCause breakCause = null;
	int ecrValue;
	long pcValue;
	
	public Event(Type type, Source source, int probeId, int deviceIndex, int ecrValue, long pcValue, IMipsDevice.BreakCause breakCause )
	{
		this.type = type;
		this.source = source;
		this.probeId = probeId;
		this.deviceIndex = deviceIndex;
		this.breakCause = breakCause;	
		this.ecrValue = ecrValue;
		this.pcValue = pcValue;
		// A null break cause is replaced with HDI_BKPT_NONE_YET, so getReasonForLastBreak never
		// returns null.
		if (this.breakCause == null)
			this.breakCause = IMipsDevice.BreakCause.HDI_BKPT_NONE_YET; 	
	}
	

	@Override
	public Source getSource() {
		return source;
	}

	@Override
	public Type getType() {
		return type;
	}


	@Override
	public int getDeviceIndex() {
		return deviceIndex;
	}

	@Override
	public int getProbeId() {
		return probeId;
	}
	
	@Override
	public IMipsDevice.BreakCause getReasonForLastBreak()
	{
		return breakCause;
	}
	
	@Override
	public int getEcrValue()
	{
		return ecrValue;
	}

	@Override
	public long getPcValue() {
		return pcValue;
	}

}
