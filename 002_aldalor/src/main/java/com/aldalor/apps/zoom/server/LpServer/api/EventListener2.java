package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.ServerEventListener;

/**
 * Adds and removes server event listeners.
 */
public interface EventListener2 {
   void addTimerListener(ServerEventListener listener);

   /**
    * removeTimerListener returns a boolean to report whether the listener was removed.
    */
   boolean removeTimerListener(ServerEventListener listener);
}
