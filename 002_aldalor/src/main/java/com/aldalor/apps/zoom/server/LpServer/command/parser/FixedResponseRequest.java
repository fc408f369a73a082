/*
 * Object-type request with fixed type code 101 whose implement skips the retriever and always
 * returns IipConstants.iipHeaderBytes.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.config.IipConstants;

import java.util.Locale;

public class FixedResponseRequest extends ObjectTypeRequest
{

	protected FixedResponseRequest(Locale locale)
	{
		super(locale, 101);
	}

	public byte[] implement(Request req)
	{
		return IipConstants.iipHeaderBytes;
	}
}
