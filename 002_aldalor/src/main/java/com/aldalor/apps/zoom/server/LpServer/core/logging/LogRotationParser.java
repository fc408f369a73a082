/*
 * Maps a rotation name, ignoring case, to its rotation code.
 */
package com.aldalor.apps.zoom.server.LpServer.core.logging;

public class LogRotationParser
{
	public static final int 
		ROTATE_NONE = 0, 
		DAILY = 1, 
		WEEKLY = 2, 
		MONTHLY = 3, 
		BASED_ON_SIZE = 4;
		
	public static int parseRotation(String rotation)
	{
		if (rotation.equalsIgnoreCase("DAILY"))
		{
			return DAILY;
		}
		if (rotation.equalsIgnoreCase("WEEKLY"))
		{
			return WEEKLY;
		}
		if (rotation.equalsIgnoreCase("MONTHLY"))
		{
			return MONTHLY;
		}
		if (rotation.equalsIgnoreCase("BASED_ON_SIZE"))
		{
			return BASED_ON_SIZE;
		}
				
		// Any other name, including "ROTATE_NONE", yields ROTATE_NONE; null throws
		// NullPointerException.
		return ROTATE_NONE;
	}

}
