package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.IntPair;

import java.util.EventListener;

/**
 * Callback invoked with an IntPair when a module changes.
 */
public abstract interface StateListener extends EventListener
{
  public abstract void moduleChanged(IntPair paramIntPair);
}
