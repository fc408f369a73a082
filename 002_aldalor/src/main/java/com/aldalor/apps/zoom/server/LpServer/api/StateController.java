package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.StateListener;

/**
 * Holds state listeners, a maximum size and a timeout for session state.
 */
public interface StateController {
   void add(StateListener listener);

   SessionStatus getStatus();

   int getSize();

   /**
    * setMaxSize bounds the size reported by getSize.
    */
   void setMaxSize(int size);

   void remove(StateListener listener);

   boolean isEmpty();

   void setTimeout(int timeout);
}
