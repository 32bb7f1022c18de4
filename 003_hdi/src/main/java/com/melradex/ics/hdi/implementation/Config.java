/*
 * Immutable name/value pair: the constructor fixes both strings and the getters hand them back as
 * given, unchecked.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.IConfig;

/**
 * One name/value pair read by ConfigListIterator.
 */
public class Config implements IConfig
{
	private final String name;
	private final String value;

	public Config(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
