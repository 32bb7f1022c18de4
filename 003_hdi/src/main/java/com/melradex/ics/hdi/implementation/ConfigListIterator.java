/*
 * Server-handle-backed iterator over configuration name/value pairs. Each record arrives as two
 * fixed-width string fields whose widths come from HdiServer constants, name first. If the server
 * changes either width, those constants must change with it, or every field after it is read at
 * the wrong offset.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IConfig;
import com.melradex.ics.hdi.model.IIterator;

public class ConfigListIterator implements IIterator<IConfig> 
{
	HdiServer server;
	int hIterator;
	
	public ConfigListIterator(HdiServer server, int hIterator)
	{
		this.server = server;
		this.hIterator = hIterator;
	}
	
	@Override
	public IConfig Next() throws HdiException 
	{
		WireResponse wire = server.iteratorNext(hIterator, false);
		// Consumes the whole fixed-width name field whatever the name's length, so the value
		// always begins at the same position.
		String name = wire.unpackFixedLengthString(HdiServer.HDI_LEN_CONFIG_NAME);
		String value = wire.unpackFixedLengthString(HdiServer.HDI_LEN_CONFIG_VALUE);
		return new Config(name, value);
	}

	@Override
	public IConfig Prev() throws HdiException 
	{
		WireResponse wire = server.iteratorPrev(hIterator, false);
		String name = wire.unpackFixedLengthString(HdiServer.HDI_LEN_CONFIG_NAME);
		String value = wire.unpackFixedLengthString(HdiServer.HDI_LEN_CONFIG_VALUE);
		return new Config(name, value);
	}
	
	@Override
	public boolean equals(IIterator<IConfig> other) throws HdiException 
	{
		if (other instanceof ConfigListIterator) 
		{
			ConfigListIterator castedOther = (ConfigListIterator) other;
			return server.iteratorEqual(hIterator, castedOther.hIterator);
		}
		return false;
	}

	@Override
	public boolean hasNext() throws HdiException
	{
		return server.iteratorHasNext(hIterator);
	}
	
	@Override
	public boolean hasPrev() throws HdiException 
	{
		return server.iteratorHasPrev(hIterator);
	}

	@Override
	public IIterator<IConfig> makeClone() throws HdiException 
	{
		// Asks the server to duplicate the handle; the new iterator starts at the same position
		// but moves independently.
		int itClone = server.iteratorClone(hIterator);
		return new ConfigListIterator(server, itClone);
	}

	@Override
	public void close() throws HdiException
	{
		// Each iterator, including each clone, owns one server handle that only this call
		// releases.
		server.iteratorClose(hIterator);
	}

}
