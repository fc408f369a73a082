/*
 * Carries four cache figures from CacheController.clearCache to each CacheListener; the
 * constructor sets them once and the getters only read them.
 */
package com.aldalor.apps.zoom.server.LpServer.core.events.cache;

import com.aldalor.apps.zoom.server.LpServer.api.StatisticsSnapshot;

public class CacheSnapshot implements StatisticsSnapshot {

  private int count;
  private long totalTime;
  private long maxTime;
  private long minTime;

  /**
   * CacheController passes current size, cleared time, request count and found count, in that
   * order.
   */
  public CacheSnapshot(int c, long total, long high, long low) {
    count      = c;
    totalTime  = total;
    maxTime    = high;
    minTime    = low;
  }

  public int getCount() {
    return count;
  }

  public long getTotalTime() {
    return totalTime;
  }

  public long getMaxTime() {
    return maxTime;
  }

  public long getMinTime() {
    return minTime;
  }
}
