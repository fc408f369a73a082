package com.aldalor.apps.zoom.server.LpServer.core.logging;

import java.io.File;
import java.io.FilenameFilter;

public class LogFileFilter  implements FilenameFilter
{
   /**
   * Accepts the system log archives MGISys_*.log, but not MGISys.log itself.
   */
   public boolean accept(File dir, String name)
   {
      // Checked first because the live file would otherwise be tested against the prefix rule as
      // well.
      if (name.equalsIgnoreCase("MGISys.log"))
         return false;
		
		// The prefix and suffix match is case-sensitive, unlike the check above.
		if (name.startsWith("MGISys_") && name.endsWith(".log"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
