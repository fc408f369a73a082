/*
 * Collects thread name strings, priority levels and three shared ThreadGroup objects as static
 * constants. The groups are created once, when the class is initialized, so every thread placed in
 * one of them shares that same group object.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

/**
 * ThreadNames class.
 * Defines thread names, priorities and thread groups.
 * 
 */

public class ThreadNames {

  public static final String requestFinishName = "request finish";
  public static final String stateControllerName = "state controller";
  public static final String sessionCleanupName = "session cleanup";
  public static final String cacheCleanupName = "cache cleanup";
  public static final String serverTimerName = "server timer";
  public static final String watchdogName = "watchdog";
  /**
   * Each of the three prefixes ends with a space, so a caller that appends a number gets a name
   * such as "Read SocketThread 3".
   */
  public static final String readThreadPrefix = "Read SocketThread ";
  public static final String implementThreadPrefix = "Implement SocketThread ";
  public static final String writeThreadPrefix = "Write SocketThread ";
  public static final String readThreadGroupName = "ReadSocketThreads";
  public static final String implementThreadGroupName = "ImplementSocketThreads";
  public static final String writeThreadGroupName = "WriteSocketThreads";
  /**
   * maxPriority 10 and minPriority 1 equal Thread.MAX_PRIORITY and Thread.MIN_PRIORITY, and
   * mediumPriority 5 equals Thread.NORM_PRIORITY. Thread.setPriority throws
   * IllegalArgumentException for any value outside 1 to 10.
   */
  public static final int maxPriority = 10;
  public static final int highPriority = 9;
  public static final int mediumHighPriority = 7;
  public static final int mediumPriority = 5;
  public static final int lowPriority = 3;
  public static final int minPriority = 1;
  /**
   * No parent is passed, so each group's parent is the thread group of whichever thread first
   * initializes this class.
   */
  public static final ThreadGroup readThreadGroup = new ThreadGroup(readThreadGroupName);
  public static final ThreadGroup implementThreadGroup = new ThreadGroup(implementThreadGroupName);
  public static final ThreadGroup writeThreadGroup = new ThreadGroup(writeThreadGroupName);

}
