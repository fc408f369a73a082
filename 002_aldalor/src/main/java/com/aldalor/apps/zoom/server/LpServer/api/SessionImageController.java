package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.SessionImageListener;

/**
 * Session image listeners and new session ids.
 */
public interface SessionImageController {
   void addSessionListener(SessionImageListener listener);

   boolean removeSessionListener(SessionImageListener listener);

   String newSessionId();
}
