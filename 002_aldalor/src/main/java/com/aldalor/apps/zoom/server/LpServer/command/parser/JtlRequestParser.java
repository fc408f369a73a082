/*
 * Parses JTL options of the form res,til[,sub] into one JpegRequest, reads SDS values from the
 * request lines and keeps the options as the query string. Null or empty options and a wrong token
 * count raise a ParameterException with message 1229, and non-integer values raise one with
 * message 1230, each with MIME type application/vnd.netfpx.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

class JtlRequestParser extends CommandParserBase
{

	public ProtocolCommand[] parse(ServerRequest request,
		String options,
		Vector lines,
		String path,
		String queryString,
		Locale locale)
		throws ParameterException,BadParamException, ConversionException
	{

	    Object[] args = {"JTL=res,til[,sub]"};

		if((options == null) || ("".equals(options)))
		{
			// JTL=
			throw new ParameterException(this.formatMessage(
				1229,
				null,
				args,
				locale), "application/vnd.netfpx");
		}
		else
		{
			StringTokenizer st = new StringTokenizer(options, ",");
			int count = st.countTokens();
			// StringTokenizer skips empty fields, so "2,,17" still counts as two tokens, while "2"
			// or "1,2,3,4" fail here.
			if(count < 2 || count > 3)
			{
				throw new ParameterException(this.formatMessage(
					1229,
					options,
					args,
					locale), "application/vnd.netfpx");

			}
			else
			{
				try
				{
					int res = Integer.parseInt(st.nextToken());
					int tile = Integer.parseInt(st.nextToken());
					// Stays -1 when only two values are given: "2,17" yields res 2, tile 17, sub
					// -1.
					int sub = -1;		// default
					if(st.hasMoreTokens())
					{
						sub = Integer.parseInt(st.nextToken());
					}
					ProtocolCommand[] commands = new ProtocolCommand[1];
					commands[0] = new JpegRequest(locale, res, tile, sub);
					ImageRequest img = (ImageRequest) commands[0];
					// This call is inside the try, so a non-numeric SDS value also ends in the
					// 1230 message.
					img.parseSds(lines);
					img.setQueryString(options);
					return commands;
				}
				catch(java.lang.NumberFormatException nfe)
				{
					Object[] sargs = {"JTL=INT res,INT til[,INT sub]"};

					// JTL=N
					throw new ParameterException(this.formatMessage(
						1230,
						options,
						sargs,
						locale), "application/vnd.netfpx");

				}
			}

		}
	}
}
