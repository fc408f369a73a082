/*
 * Maps a level name, ignoring case, to its numeric log level.
 */
package com.aldalor.apps.zoom.server.LpServer.core.logging;

public class LogLevelParser
{
	public static final int 
		NO_LOG = 0, 
		MINIMAL = 1, 
		STANDARD = 2, 
		TRACKING = 3, 
		DEBUG = 4;
		
	public static int parseLevel(String level)
	{
		if (level.equalsIgnoreCase("NO_LOG"))
		{
			return NO_LOG;
		}
		if (level.equalsIgnoreCase("MINIMAL"))
		{
			return MINIMAL;
		}
		if (level.equalsIgnoreCase("STANDARD"))
		{
			return STANDARD;
		}
		if (level.equalsIgnoreCase("TRACKING"))
		{
			return TRACKING;
		}
		if (level.equalsIgnoreCase("DEBUG"))
		{
			return DEBUG;
		}
		
		// Unknown names fall back to NO_LOG; a null name throws NullPointerException.
		return NO_LOG;
	}


}
