/*
 * Writes system, informative, critical, debug and tracking log messages, starts a new log file,
 * lists archived files and counts critical errors.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import java.io.File;

public interface SysLogController {
   /**
    * The write methods with an int take it as the message's level.
    */
   void writeSystemLog(String message, int level);

   void dumpThreadGroups();

   String startNewLogFile();

   File[] getArchivedFiles();

   String getSysLogFileName();

   void writeInformativeLog(String message);

   /**
    * System and critical writes always take a level; debug writes never do.
    */
   void writeCriticalErrorLog(String message, int level);

   void writeDebugLog(String message);

   void writeTrackingLog(String message);

   void writeInformativeLog(String message, int level);

   int getCriticalErrorCount();

   void writeTrackingLog(String message, int level);
}
