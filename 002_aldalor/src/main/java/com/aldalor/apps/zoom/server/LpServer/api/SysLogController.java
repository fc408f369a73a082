package com.aldalor.apps.zoom.server.LpServer.api;

import java.io.File;

/**
 * Log output by level to named files in a directory.
 */
public interface SysLogController {
   /**
    * append, log, write and record all take a message with an int level.
    */
   void append(String message, int level);

   void flush();

   String getDirectory();

   File[] getFiles();

   String getLogName();

   void setLogName(String name);

   void log(String message, int level);

   void log(String message);

   void setDirectory(String directory);

   void write(String message, int level);

   int getLevel();

   void record(String message, int level);
}
