/*
 * Only removal reports an outcome, as a boolean; adding a listener returns nothing.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.SessionListener;

/**
 * Adds and removes session listeners.
 */
public interface SessionController {
   boolean removeSessionListener(SessionListener listener);

   void addSessionListener(SessionListener listener);
}
