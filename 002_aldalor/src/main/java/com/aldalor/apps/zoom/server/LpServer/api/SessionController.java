package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.SessionListener;

/**
 * Only membership checks and removal of session listeners are offered here.
 */
public interface SessionController {
   boolean isRegistered(SessionListener listener);

   void unregister(SessionListener listener);
}
