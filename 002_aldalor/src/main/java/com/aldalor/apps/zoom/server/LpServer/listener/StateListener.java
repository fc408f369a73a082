package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.IntPair;

import java.util.EventListener;

/**
 * Callback invoked with an IntPair (old state, current state) when the server state changes.
 */
public abstract interface StateListener extends EventListener
{
  public abstract void stateChanged(IntPair paramIntPair);
}
