/*
 * Holds a trigger type and a slot index, both fixed by the constructor and returned unchanged by
 * the two getters.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ICbtBkpt;

/**
 * One complex-breakpoint trigger slot, as unpacked by MipsDevice.
 */
public class CbtBkpt implements ICbtBkpt
{
	private final HDI_CBT_TYPE type;
	private final int index;

	public CbtBkpt(HDI_CBT_TYPE type, int index)
	{
		this.type = type;
		this.index = index;
	}

	public HDI_CBT_TYPE getType()
	{
		return type;
	}

	public int getIndex()
	{
		return index;
	}
}
