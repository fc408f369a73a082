/*
 * Turns TIL options into one TilRequest whose resolution, tile and optional sub-tile are IntRange
 * values. Options must hold two or three comma-separated ranges, each a single number, a low-high
 * pair or "*". SDS values come from the third request line, and the raw options become the query
 * string. Every failure becomes a ParameterException with MIME type application/vnd.netfpx.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.core.command.IntRange;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidRangeException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

class TilRequestParser extends CommandParserBase
{

	public ProtocolCommand[] parse(ServerRequest request,
		String options, Vector lines,
		String path, String queryString, Locale locale)
		throws ParameterException, BadParamException, ConversionException
	{

		Object[] args = {"TIL=res,til[,sub]"};

		if((options == null) || ("".equals(options)))
		{
			// TIL=
			throw new ParameterException(this.formatMessage(
				1229,
				null,
				args,
				locale
				), "application/vnd.netfpx");
		}
		else
		{
			StringTokenizer st = new StringTokenizer(options, ",");
			int count = st.countTokens();
			// StringTokenizer skips empty fields, so "0,,5" counts as two tokens, while "0" or
			// "0,1,2,3" fail here.
			if((count < 2) || (count > 3))
			{
				throw new ParameterException(this.formatMessage(
					1229,
					options,
					args,
					locale
					), "application/vnd.netfpx");
			}
			else
			{
				try
				{
					// For example "0,3-5" gives res single 0, tile range 3 to 5 and sub null,
					// while "2,*" makes the tile range cover all.
					IntRange res = new IntRange(st.nextToken());
					IntRange tile = new IntRange(st.nextToken());
					IntRange sub = null; // optional
					if(st.hasMoreTokens())
					{
						sub = new IntRange(st.nextToken());
					}
					ProtocolCommand[] commands = new ProtocolCommand[1];
					commands[0] = new TilRequest(locale, res, tile, sub);
					ImageRequest img = (ImageRequest) commands[0];
					// This call is inside the try, so a non-numeric SDS value also lands in the
					// NumberFormatException branch.
					img.parseSds(lines);
					img.setQueryString(options);
					return commands;
				}
				catch(InvalidRangeException ire)
				{
					// Reached when a range has its high end below its low end, such as "0,5-3".
					throw new ParameterException(this.formatMessage(
						1225,
						options,
						null,
						locale
						), "application/vnd.netfpx");
				}
				catch(java.lang.NumberFormatException nfe)
				{
					Object[] sargs = {"TIL=RANGE res,RANGE tilefrom[-RANGE tileto]"};
					// TIL=N
					throw new ParameterException(this.formatMessage(
						1230,
						options,
						sargs,
						locale
						), "application/vnd.netfpx");
				}
			}

		}
	}
}
