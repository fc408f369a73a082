package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.Marker;
import com.aldalor.apps.zoom.server.LpServer.api.NamedValue;

import java.util.EventListener;

/**
 * Node callbacks take a Marker, while edge changes arrive as a NamedValue.
 */
public abstract interface PropertyListener extends EventListener
{
  public abstract void nodeChanged(Marker node);

  public abstract void nodeRemoved(Marker node);

  public abstract void edgeChanged(NamedValue node);
}
