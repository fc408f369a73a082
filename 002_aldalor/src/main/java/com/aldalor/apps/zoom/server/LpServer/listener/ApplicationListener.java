package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.SessionStatusHolder;

import java.util.EventListener;

/**
 * Callbacks for applications started or ended, each carrying a session status holder.
 */
public abstract interface ApplicationListener extends EventListener
{
  /**
   * Both callbacks must be implemented; the interface supplies no defaults.
   */
  public abstract void fireApplicationEnded(SessionStatusHolder paramSessionStatusHolder);

  public abstract void fireApplicationStarted(SessionStatusHolder paramSessionStatusHolder);
}
