/*
 * Holds one breakpoint together with an array of alternative breakpoints; the array reference is
 * stored and returned exactly as passed in.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.ICbtBkpt;
import com.melradex.ics.hdi.model.ICbtChoice;

public class CbtChoice implements ICbtChoice
{
	ICbtBkpt bkpt;
	ICbtBkpt[] choices;
	
	public CbtChoice(ICbtBkpt bkpt, ICbtBkpt[] choices)
	{
		this.bkpt = bkpt;
		this.choices = choices;
	}
	
	public ICbtBkpt getBkpt() 
	{
		return bkpt;
	}

	public ICbtBkpt[] getChoices() 
	{
		return choices;
	}

	
}
