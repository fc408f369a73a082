/*
 * Session info extended with attribute names, use counts, host and session ids, statistics, server
 * properties, and a title and author that can be set.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import java.util.Enumeration;

public interface SessionState extends SessionInfo {
   Enumeration getAttributeNames();

   long getTotalUses();

   long getCurrentUses();

   String getHostName();

   String getSessionId();

   Statistics getStatistics();

   SessionInfoEx getConfiguration();

   SessionStatus getAuthor();

   ServerProperties getServerInfo();

   String getTitle();

   void setTitle(String title);

   /**
    * Takes a String, although getAuthor returns a SessionStatus.
    */
   void setAuthor(String author);
}
