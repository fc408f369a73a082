package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.Marker;
import com.aldalor.apps.zoom.server.LpServer.api.NamedValue;

import java.util.EventListener;

/**
 * Start and end callbacks take a Marker, while property changes arrive as a NamedValue.
 */
public abstract interface PropertyListener extends EventListener
{
  public abstract void fireStarted(Marker node);

  public abstract void fireEnded(Marker node);

  public abstract void firePropertyChanged(NamedValue node);
}
