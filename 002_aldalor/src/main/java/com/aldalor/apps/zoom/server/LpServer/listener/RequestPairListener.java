package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.RequestPair;

import java.util.EventListener;

/**
 * Paired callbacks fired as request pairs are added or removed.
 */
public abstract interface RequestPairListener extends EventListener
{
  public abstract void itemRemoved(RequestPair paramRequestPair);

  public abstract void itemAdded(RequestPair paramRequestPair);
}
