package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.Clock;

import java.util.EventListener;

/**
 * Hourly (onTimer) and minute (onTimerTick) timer callbacks, both carrying a Clock argument.
 */
public abstract interface ServerEventListener extends EventListener
{
  public abstract void onTimer(Clock visitedPair);

  public abstract void onTimerTick(Clock visitedPair);
}
