package com.aldalor.apps.zoom.server.LpServer.core.events.session;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.SessionRequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.RequestInfo;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.events.EventSupport;
import com.aldalor.apps.zoom.server.LpServer.session2.SessionManager;
import com.aldalor.apps.zoom.server.LpServer.session.NameKey;
import com.aldalor.apps.zoom.server.LpServer.session.Session;
import com.aldalor.apps.zoom.server.LpServer.listener.SessionListener;

import java.util.Enumeration;

/**
 * Dispatches session start, user and end events to registered listeners, and is itself a
 * SessionListener, so it can be chained under another controller.
 */
public class SessionController extends EventSupport implements SessionListener, com.aldalor.apps.zoom.server.LpServer.api.SessionController {
 
  private SessionManager sessionManager;

  public SessionController() {
  }

  public void fireSessionEnded(Session session) {
    // With no listeners no event object is built and nothing is logged, not even the debug line in
    // sessionEnded.
    int i = getListenerCount();
    if (i > 0) {
      // The end event carries no request state, so listeners get null from getRequest.
      SessionRequestContext requestContext = new SessionEvent(this, session, null);
      sessionEnded(requestContext);
    }
  }

  public void fireSessionStarted(Session session, RequestState requestState) {
    // the listener count must be greater than 0 to fire an event
    int count = getListenerCount();
    if (count > 0) {
      // create session event
      SessionRequestContext eventContext = new SessionEvent(this, session, requestState);
      // notify all the listeners that new session was started
      sessionStarted(eventContext);
      
      // notify all the listeners about user setup
      RequestInfo eventInfo = new SessionUserEvent(this, session, requestState, null);
      // A started session always gets a user-set event too, with a null name key; listeners
      // calling getUserId or getUserName on this event will fail because the key is null.
      sessionUserSet(eventInfo);
    }
  }

  public void fireSessionUserSet(Session session, RequestState requestState, NameKey nameKey) {
    int i = getListenerCount();
    if (i > 0) {
      RequestInfo requestInfo = new SessionUserEvent(this, session, requestState, nameKey);
      sessionUserSet(requestInfo);
    }
  }

  public void initialize() {
    // The session manager is fetched here but not read anywhere in this class.
    this.sessionManager = ServerGateway.getSessionImageController();
  }

  public void destroy() {
  }

  public void addSessionListener(SessionListener sessionlisteners) {
    super.addListener(sessionlisteners);
  }

  public boolean removeSessionListener(SessionListener sessionlisteners) {
    return super.removeListener(sessionlisteners);
  }

  // Log the session end event notifying all the registered listeners about
  // session ended action for the particular session pointed by the context
  public void sessionEnded(SessionRequestContext requestContext) {
    
    // Assumes the context carries a session; a null session fails here before any listener is
    // told.
    SysLog.WriteDebugLog(new StringBuffer("SessionEvent.sessionEnded, id = ").append(requestContext.getSession().getId()).toString());
    
    Enumeration listeners = super.getListeners();
    while (listeners.hasMoreElements()) {
      SessionListener listener = (SessionListener) listeners.nextElement();
      // Listeners are called in turn on the caller's thread; an exception from one stops delivery
      // to the rest.
      listener.sessionEnded(requestContext);
    }
  }

  // Log the session start event notifying all the registered listeners about
  // session start action for the particular session pointed by the context
  public void sessionStarted(SessionRequestContext requestContext) {
    
    SysLog.WriteDebugLog(new StringBuffer("SessionEvent.sessionStarted, id = ").append(requestContext.getSession().getId()).toString());

    Enumeration listeners = super.getListeners();
    while (listeners.hasMoreElements()) {
      SessionListener listener = (SessionListener) listeners.nextElement();
      listener.sessionStarted(requestContext);
    }
  }

  // Notify all listeners about session user action for the particular session pointed by the context
  public void sessionUserSet(RequestInfo requestInfo) {
    Enumeration listeners = super.getListeners();
    while (listeners.hasMoreElements()) {
      SessionListener listener = (SessionListener) listeners.nextElement();
      listener.sessionUserSet(requestInfo);
    }
  }
}
