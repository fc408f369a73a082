package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.core.command.IntRange;

import java.util.Locale;

/**
 * OBJ=Stream,name[,byterange]: a byte range of a named stream of the image file.
 */
public class StreamItem extends ObjectTypeRequest
{
	private String name;
	// The optional byte range; null when not given.
	private IntRange byteRange;

	protected StreamItem(Locale locale, String name, IntRange byteRange)
	{
		super(locale, 131);

		this.name = name;
		this.byteRange = byteRange;
	}

	public String hashKey()
	{
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);

		appendObjType(sb);
		// The name always ends with a comma, so a separator stays even when no range follows.
		sb.append(name).append(',');
		if(byteRange != null)
			TilRequest.appendRange(sb, byteRange);

		appendSds(sb);

		return sb.toString();
	}
}
