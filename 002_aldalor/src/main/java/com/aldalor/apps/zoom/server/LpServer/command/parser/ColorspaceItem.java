/*
 * Holds the resolution range and optional sub-image range of a colour-space request. It exposes
 * the resolution range through the ImageObject getters and builds the request's cache key.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.api.ImageObject;
import com.aldalor.apps.zoom.server.LpServer.core.command.IntRange;

import java.util.Locale;

/**
 * OBJ=Colorspace,res[,sub]: the colour space of a range of resolution levels.
 */
public class ColorspaceItem extends ObjectTypeRequest
	implements ImageObject
{
	/**
	 * Required: every getter and hashKey dereference it.
	 */
	private IntRange resolution;
	// The optional sub-image range; null when not given.
	private IntRange sub;

	protected ColorspaceItem(Locale locale, IntRange resolution, IntRange sub)
	{
		super(locale, 105);

		this.resolution = resolution;
		this.sub = sub;
	}

	public int getRangeType()
	{return resolution.getMode();}

	public int getRangeStart()
	{return resolution.getLow();}

	public int getRangeEnd()
	{return resolution.getHigh();}

	/**
	 * The key is the object type, then the resolution mode, low and high, then the sub range if
	 * given, then the SDS part. A missing sub range adds nothing.
	 */
	public String hashKey()
	{
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);

		appendObjType(sb);
		TilRequest.appendRange(sb, resolution);
		if(sub != null)
			TilRequest.appendRange(sb, sub);

		appendSds(sb);

		return sb.toString();
	}
}
