package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.SessionRequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.RequestInfo;

import java.util.EventListener;

/**
 * Session start and end arrive as SessionRequestContext; a user set arrives as RequestInfo.
 */
public abstract interface SessionListener extends EventListener
{
  public abstract void sessionUserSet(RequestInfo routeSet);

  public abstract void sessionEnded(SessionRequestContext route);

  public abstract void sessionStarted(SessionRequestContext route);
}
