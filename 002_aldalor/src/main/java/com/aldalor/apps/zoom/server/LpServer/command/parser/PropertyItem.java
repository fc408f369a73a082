package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.DocumentInfo;
import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidHexException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidPropertyException;

import java.util.Locale;

/**
 * OBJ=Property,name,8hex[-8hex]: the property streams of a named group over a range of 32-bit ids.
 */
public class PropertyItem extends ObjectTypeRequest
	implements DocumentInfo
{
	private String name;
	// 0 for a single id, 1 for a range
	private short mode;
	private long first;
	private long last;

	protected PropertyItem(Locale locale, String name)
	{
		super(locale, 129);

		this.name = name;
	}

	/**
	 * An id is exactly eight hex digits; anything else is not hex, and a range whose end is below
	 * its start names no property.
	 */
	private static long parseId(String id)
		throws InvalidHexException
	{
		// parseLong alone would accept shorter ids such as "ff"; eight digits give at most
		// ffffffff, 4294967295, which fits a long.
		if(id.length() != 8)
			throw new InvalidHexException("Property id must be 8 hex digits: " + id);
		try
		{
			return Long.parseLong(id, 16);
		}
		catch(NumberFormatException e)
		{
			throw new InvalidHexException("Property id must be 8 hex digits: " + id);
		}
	}

	public synchronized void setProperty(String id)
		throws InvalidHexException, InvalidPropertyException
	{
		// A single id is stored as a range of one, with first equal to last.
		first = last = parseId(id);
		mode = 0;
	}

	public synchronized void setPropertyRange(String from, String to)
		throws InvalidHexException, InvalidPropertyException
	{
		long a = parseId(from);
		long b = parseId(to);
		if(b < a)
			throw new InvalidPropertyException(from + "-" + to);
		// Fields change only after both ids parse and pass the order check, so a failed call
		// leaves the previous values.
		first = a;
		last = b;
		mode = 1;
	}

	public String getKey()
	{return name;}

	/**
	 * DocumentInfo carries mode, first and last through getVersion, getSize and getCreated.
	 */
	public short getVersion()
	{return mode;}

	public long getSize()
	{return first;}

	public long getCreated()
	{return last;}

	public String hashKey()
	{
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);

		appendObjType(sb);
		// Ids are written in hex without leading zeros, e.g. 0000001a as 1a.
		sb.append(name).append(',').
			append(StringUtil.formatInt(mode)).
			append(Long.toHexString(first)).append(',').
			append(Long.toHexString(last)).append(',');

		appendSds(sb);

		return sb.toString();
	}
}
