/*
 * Numbers log message kinds, with a display label and a level group for each.
 */
package com.aldalor.apps.zoom.server.LpServer.core.logging;

public class LogFlags
{
   public static final int SYSTEM = 1;
   public static final int CRITICAL = 2;
   public static final int IIP_ERROR = 3;
   public static final int WARNING = 4;
   public static final int INFORMATIVE = 5;
   public static final int TRACKING = 6;
   public static final int DEBUG = 7;
   
   /**
    * Index 0 is a placeholder so each constant from 1 to 7 indexes its label directly.
    */
   public static final String[] LABELS =
   {
      " ",
      " System",
      " Critical Error",
      " IIP Error",
      " Warning",
      " Informative",
      " Tracking",
      " Debug"
   };
   
   /**
    * Groups run from 1 to 4; e.g. WARNING maps to 2.
    */
   public static final int LEVEL_GROUPS[] =
   {
      0,
       1, // SYSTEM
       1, // CRITICAL
       3, // IIP_ERROR
       2, // WARNING
       2, // INFORMATIVE
       3, // TRACKING
       4  // DEBUG
   };
}
