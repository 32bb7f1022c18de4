package com.melradex.ics.hdi;

import com.melradex.ics.hdi.implementation.Hdi;
import com.melradex.ics.hdi.model.IHdi;

/**
 * HdiPlugin is the entry point of the Hardware Debug Interface library. It is a singleton that vends an IHdi interface. Its static getInstance() method is used
 * to create or retrieve the singleton instance. 
 */
public class HdiPlugin
{
	/**
	 * Lazily set by getInstance() and never cleared afterwards.
	 */
	private static HdiPlugin theInstance = null;
	
	private IHdi theHdiInstance = null;
	
	public static HdiPlugin getInstance()
	{
		if (theInstance == null)
		{
			theInstance = new HdiPlugin();
		}
		return theInstance;
	}
	
	public  IHdi getHdi()
	{
		if (theHdiInstance == null)
		{
			theHdiInstance = new Hdi();
		}
		
		return theHdiInstance;
	}
	
	/**
	 * serverPort is used only on the first creation; once an IHdi exists, later calls with any
	 * port return that same instance.
	 */
	public  IHdi getHdi(int serverPort)
	{
		if (theHdiInstance == null)
		{
			theHdiInstance = new Hdi(serverPort);
		}
		
		return theHdiInstance;
	}

}
