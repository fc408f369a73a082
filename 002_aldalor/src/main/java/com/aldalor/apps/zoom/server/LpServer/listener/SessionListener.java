package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.SessionRequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.RequestInfo;

import java.util.EventListener;

/**
 * Individual routes arrive as RequestContext2; whole route-set changes arrive as RequestInfo.
 */
public abstract interface SessionListener extends EventListener
{
  public abstract void routeSetChanged(RequestInfo routeSet);

  public abstract void routeRemoved(SessionRequestContext route);

  public abstract void routeChanged(SessionRequestContext route);
}
