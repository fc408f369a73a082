package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.SessionStatusHolder;

import java.util.EventListener;

/**
 * Callbacks for layers added or removed, each carrying a session status holder.
 */
public abstract interface ApplicationListener extends EventListener
{
  public abstract void layerRemoved(SessionStatusHolder paramSessionStatusHolder);

  public abstract void layerAdded(SessionStatusHolder paramSessionStatusHolder);
}
