/*
 * A count together with minimum, maximum and total times, all read-only.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface StatisticsSnapshot {
   int getCount();

   long getMaxTime();

   long getMinTime();

   long getTotalTime();
}
