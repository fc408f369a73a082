/*
 * Session-wide counters and timestamps, a user property store keyed by Object, and a GraphicsState
 * render policy that can be replaced or cleared.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import java.util.Date;

public interface SessionInfo {
   long getId();

   long getRequestCount();

   long getSessionCount();

   long getSessionCommandCount();

   long getSessionImageCount();

   Date getStartDate();

   Date getLastDate();

   void clearRenderPolicy();

   /**
    * These have the same signatures as PropertyHolder's methods, though this interface does not
    * extend it.
    */
   Object getUserProperty(Object key);

   Object removeUserProperty(Object key);

   Object setUserProperty(Object key, Object value);

   GraphicsState getRenderPolicy();

   void setRenderPolicy(GraphicsState policy);
}
