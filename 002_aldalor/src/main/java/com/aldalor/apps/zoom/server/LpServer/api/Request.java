/*
 * Session info that also exposes the request's context, parameters, response, session, status and
 * attributes, and a path that can be set.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface Request extends SessionInfo {
   SessionStatus getContext();

   TextStyle getParameters();

   RequestContext getResponse();

   SessionInfoEx getSession();

   Statistics getStatus();

   SessionState getAttributes();

   String getPath();

   void setPath(String path);
}
