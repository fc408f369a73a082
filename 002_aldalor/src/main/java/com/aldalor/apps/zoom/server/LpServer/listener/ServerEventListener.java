package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.Clock;

import java.util.EventListener;

/**
 * Scale removal and change callbacks, both carrying a Clock argument.
 */
public abstract interface ServerEventListener extends EventListener
{
  public abstract void scaleRemoved(Clock visitedPair);

  public abstract void scaleChanged(Clock visitedPair);
}
