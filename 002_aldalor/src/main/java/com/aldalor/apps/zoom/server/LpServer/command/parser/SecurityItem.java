package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.core.command.IntRange;

import java.util.Locale;

/**
 * OBJ=Security,res: the access state of the tiles of a range of resolution levels. Access control
 * fills in the tile masks.
 */
public class SecurityItem extends ObjectTypeRequest
{
	private IntRange resolution;
	private byte[][] tileMasks;
	private int firstLevel;
	private int lastLevel;

	protected SecurityItem(Locale locale, IntRange resolution)
	{
		super(locale, 132);

		this.resolution = resolution;
	}

	public int getMode()
	{return resolution.getMode();}

	public int getStart()
	{return resolution.getLow();}

	public int getEnd()
	{return resolution.getHigh();}

	/**
	 * The array is stored as given, together with the first and last level it covers.
	 */
	public synchronized void setTileMasks(byte[][] masks, int first, int last)
	{
		tileMasks = masks;
		firstLevel = first;
		lastLevel = last;
	}

	/**
	 * Tile masks are not part of the key; only the resolution range is.
	 */
	public String hashKey()
	{
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);

		appendObjType(sb);
		TilRequest.appendRange(sb, resolution);

		appendSds(sb);

		return sb.toString();
	}
}
