package com.aldalor.apps.zoom.server.LpServer.config;

/**
 * Service states are plain int codes that also act as indexes into stateNames, so the constants
 * and the array must stay in the same order.
 */
public class ServiceState
{
private static final String[] stateNames = {"RUNNING", "PENDING_PAUSE", "PAUSED", "PENDING_STOP", "STOPPED", "PENDING_RUNNING"};

public static final int stateRunning = 0;
public static final int statePendingPause = 1;
public static final int statePaused = 2;
public static final int statePendingStop = 3;
public static final int stateStopped = 4;
public static final int statePendingRunning = 5;

/**
 * Gets the string representation of the given state.
 *
 * @returns The string representation of the given state,
 * or null if the state is unknown.
 */
public static final String getStateName (int aState)
   {
   String lName = null;
   // Any code outside 0 to 5 returns null instead of throwing.
   if ((aState >= 0) && (aState < stateNames.length))
      {
      lName = stateNames[aState];
      }
   return lName;
   }

}
