package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.StatisticsSnapshot;

import java.util.EventListener;

/**
 * Called with a StatisticsSnapshot whenever the cache is cleared.
 */
public abstract interface CacheListener extends EventListener
{
  public abstract void cacheCleared(StatisticsSnapshot note);
}
