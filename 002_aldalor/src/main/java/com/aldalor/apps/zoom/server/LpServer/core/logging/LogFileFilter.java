package com.aldalor.apps.zoom.server.LpServer.core.logging;

import java.io.File;
import java.io.FilenameFilter;

public class LogFileFilter  implements FilenameFilter
{
   /**
   * Accepts ServerLog_*.log files, but not ServerLog.log itself.
   */
   public boolean accept(File dir, String name)
   {
      // Checked first because the live file would otherwise be tested against the prefix rule as
      // well.
      if (name.equalsIgnoreCase("ServerLog.log"))
         return false;
		
		// The prefix and suffix match is case-sensitive, unlike the check above.
		if (name.startsWith("ServerLog_") && name.endsWith(".log"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
