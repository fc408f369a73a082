package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.RequestPair;

import java.util.EventListener;

/**
 * Paired callbacks fired as session commands start or end.
 */
public abstract interface RequestPairListener extends EventListener
{
  public abstract void sessionCommandEnded(RequestPair paramRequestPair);

  public abstract void sessionCommandStarted(RequestPair paramRequestPair);
}
