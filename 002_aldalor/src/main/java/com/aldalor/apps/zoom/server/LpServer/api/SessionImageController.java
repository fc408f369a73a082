package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.SessionImageListener;

/**
 * Session image listeners and a name for the controller.
 */
public interface SessionImageController {
   void add(SessionImageListener listener);

   boolean contains(SessionImageListener listener);

   String getName();
}
