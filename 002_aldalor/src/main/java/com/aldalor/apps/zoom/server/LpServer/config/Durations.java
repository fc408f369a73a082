package com.aldalor.apps.zoom.server.LpServer.config;

/**
 * Durations class.
 * Defines time duration constants in milliseconds.
 * 
 */

public class Durations {

  public static final long second = 1000;
  /**
   * Each unit builds on the one before. For example, day is 24 * 60 * 60 * 1000 = 86,400,000 ms,
   * which fits easily in a long.
   */
  public static final long minute = 60 * second;
  public static final long hour   = 60 * minute;
  public static final long day    = 24 * hour;

}
