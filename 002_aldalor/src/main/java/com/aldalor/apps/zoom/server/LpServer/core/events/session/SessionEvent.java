/*
 * Event handed to SessionListener objects, carrying a session and its request state, with the
 * firing SessionController as its EventObject source.
 */
package com.aldalor.apps.zoom.server.LpServer.core.events.session;

import com.aldalor.apps.zoom.server.LpServer.api.SessionRequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.api.SessionInfoEx;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.session.Session;

import java.util.EventObject;

public class SessionEvent extends EventObject implements SessionRequestContext {

  private Session session;
  private RequestState request;

  /**
   * requestState may be null: fireSessionEnded passes null, while fireSessionStarted passes its
   * caller's state.
   */
  public SessionEvent(SessionController sessionController, Session _session, RequestState requestState) {
    super(sessionController);
    session = _session;
    request = requestState;
  }

  /**
   * Null for events built by fireSessionEnded.
   */
  public ServerRequest getRequest() {
    return request;
  }

  public SessionInfoEx getSession() {
    return session;
  }
}
