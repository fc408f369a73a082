package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.StateListener;

/**
 * Holds state listeners; starts, pauses and stops the server and reports its state.
 */
public interface StateController {
   void addListener(StateListener listener);

   SessionStatus getSessionStatus();

   int getState();

   void pause(int delay);

   void unregisterListener(StateListener listener);

   boolean start();

   void stop(int delay);
}
