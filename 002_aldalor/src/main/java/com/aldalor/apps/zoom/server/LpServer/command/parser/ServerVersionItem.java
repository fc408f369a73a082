package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.api.Request;

import java.util.Locale;

public class ServerVersionItem extends ObjectTypeRequest
{

	protected ServerVersionItem(Locale locale)
	{
		super(locale, 138);
	}

	/**
	 * Answers "Server-Version:" and the server's version and build, bypassing the retriever like
	 * FixedResponseRequest.
	 */
	public byte[] implement(Request req)
	{
		// getBytes uses the platform default charset, and the line ends in CR LF.
		return (getQueryString() + ":" + ServerGateway.getLicenseController().getFullVersion() + "\r\n").getBytes();
	}
}
