/*
 * Session info with a second render-policy enumeration and statistics; setTimeRange and
 * setStartTime take a Calendar and return Statistics.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import java.util.Calendar;
import java.util.Enumeration;

public interface SessionStatus extends SessionInfo {
   /**
    * Interface fields are implicitly public, static and final, so this acts as a shared constant.
    */
   String ANONYMOUS_USER = "Anonymous";

   Enumeration getRenderPolicy2();

   Statistics getStatus();

   Statistics setTimeRange(Calendar time);

   Statistics setStartTime(Calendar time);
}
