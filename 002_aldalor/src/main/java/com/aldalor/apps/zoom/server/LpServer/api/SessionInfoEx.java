package com.aldalor.apps.zoom.server.LpServer.api;

import java.util.Enumeration;

/**
 * Session info with images, client address, user name, the last key part, statistics and its
 * application.
 */
public interface SessionInfoEx extends SessionInfo {
   Enumeration getImages();

   String getFirstPart();

   String getMiddlePart();

   Statistics getStatistics();

   SessionStatus getContainer();

   String getLastPart();
}
