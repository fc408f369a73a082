/*
 * Defines integer request codes as compile-time constants, grouped by thousands: commands in the
 * 1000s, message kinds in the 2000s, two codes in the 3000s, further commands in the 4000s, and
 * short groups at 5000, 6000 and 7000. Because the values are static final int constants, Java
 * inlines them into the classes that use them, so changing a number means recompiling every user.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

/**
 * IipCommand codes
 * 
 */

public class RequestCodes {

  /**
   * The 1000 group runs from connectCmd 1000 to statusCmd 1015 without gaps.
   */
  public static final int connectCmd    = 1000;
  public static final int disconnectCmd = 1001;
  public static final int loginCmd      = 1002;
  public static final int logoutCmd     = 1003;
  public static final int openCmd       = 1004;
  public static final int closeCmd      = 1005;
  public static final int readCmd       = 1006;
  public static final int writeCmd      = 1007;
  public static final int listCmd       = 1008;
  public static final int queryCmd      = 1009;
  public static final int updateCmd     = 1010;
  public static final int deleteCmd     = 1011;
  public static final int insertCmd     = 1012;
  public static final int flushCmd      = 1013;
  public static final int pingCmd       = 1014;
  public static final int statusCmd     = 1015;
  /**
   * resetCmd jumps to 1020, so 1016 to 1019 have no named code.
   */
  public static final int resetCmd      = 1020;

  /**
   * The 2000 group is contiguous from requestStart 2000 to groupMessage 2020, and includes
   * requestReserved at 2015.
   */
  public static final int requestStart    = 2000;
  public static final int requestEnd      = 2001;
  public static final int byteMessage     = 2002;
  public static final int ifMessage       = 2003;
  public static final int forMessage      = 2004;
  public static final int elseMessage     = 2005;
  public static final int sessionMessage  = 2006;
  public static final int caseMessage     = 2007;
  public static final int zoneMessage     = 2008;
  public static final int yieldMessage    = 2009;
  public static final int imageMessage    = 2010;
  public static final int charMessage     = 2011;
  public static final int valueMessage    = 2012;
  public static final int newMessage      = 2013;
  public static final int gotoMessage     = 2014;
  public static final int requestReserved = 2015;
  public static final int tryMessage      = 2016;
  public static final int intMessage      = 2017;
  public static final int bufferMessage   = 2018;
  public static final int archiveMessage  = 2019;
  public static final int groupMessage    = 2020;

  /**
   * Only two codes sit in the 3000 range: 3000 and 3001.
   */
  public static final int voidMessage   = 3000;
  public static final int objectMessage = 3001;

  /**
   * The 4000 group runs without gaps from startCmd 4000 to longCmd 4015.
   */
  public static final int startCmd       = 4000;
  public static final int mapCmd         = 4001;
  public static final int tileCmd        = 4002;
  public static final int extentCmd      = 4003;
  public static final int projectCmd     = 4004;
  public static final int exportCmd      = 4005;
  public static final int commitCmd      = 4006;
  public static final int layerCmd       = 4007;
  public static final int modeCmd        = 4008;
  public static final int nullCmd        = 4009;
  public static final int dataCmd        = 4010;
  public static final int pointCmd       = 4011;
  public static final int detailCmd      = 4012;
  public static final int versionCmd     = 4013;
  public static final int jobCmd         = 4014;
  public static final int longCmd        = 4015;

  /**
   * The last groups are short: 5000 to 5002 and 6000 to 6001.
   */
  public static final int optionCmd      = 5000;
  public static final int routeCmd       = 5001;
  public static final int configCmd      = 5002;

  public static final int noticeCmd      = 6000;
  public static final int joinCmd        = 6001;

  /**
   * stopCmd, at 7000, is the highest request code and stands alone in its range.
   */
  public static final int stopCmd        = 7000;

}
