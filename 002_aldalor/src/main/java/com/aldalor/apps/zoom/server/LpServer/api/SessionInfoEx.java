package com.aldalor.apps.zoom.server.LpServer.api;

import java.util.Enumeration;

/**
 * Session info with attributes, host, id, statistics and server info.
 */
public interface SessionInfoEx extends SessionInfo {
   Enumeration getAttributeNames();

   String getHostName();

   String getSessionId();

   Statistics getStatistics();

   SessionStatus getSessionStatus();

   String getServerInfo();
}
