/*
 * Relays session command start and end notices to registered RequestPairListener objects. The fire
 * methods wrap a SessionCommand in a SessionCommandEvent only when at least one listener is
 * registered, then hand it to sessionCommandStarted or sessionCommandEnded. Those log the request
 * id and call the same method on each listener in turn. visit registers a listener and accept
 * removes one, both through the listener list kept by EventSupport.
 */
package com.aldalor.apps.zoom.server.LpServer.core.events.command;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.RequestPair;
import com.aldalor.apps.zoom.server.LpServer.api.Visitor;
import com.aldalor.apps.zoom.server.LpServer.events.EventSupport;
import com.aldalor.apps.zoom.server.LpServer.session.SessionCommand;
import com.aldalor.apps.zoom.server.LpServer.listener.RequestPairListener;

import java.util.Enumeration;

public class SessionCommandController extends EventSupport implements RequestPairListener, Visitor {
  public SessionCommandController() {
  }

  /**
   * With no listeners no event object is built and nothing is logged; calling sessionCommandEnded
   * directly still logs.
   */
  public void fireSessionCommandEnded(SessionCommand command) {
    int count = getListenerCount();
    if (count > 0) {
      RequestPair requestPair = new SessionCommandEvent(this, command);
      sessionCommandEnded(requestPair);
    }
  }

  public void fireSessionCommandStarted(SessionCommand command) {
    int count = getListenerCount();
    if (count > 0) {
      RequestPair requestPair = new SessionCommandEvent(this, command);
      sessionCommandStarted(requestPair);
    }
  }

  public void initialize() {
  }

  public void destroy() {
  }

  public void visit(RequestPairListener commandListener) {
    addListener(commandListener);
  }

  /**
   * Unregisters the listener and returns removeListener's result; visit is the matching
   * registration.
   */
  public boolean accept(RequestPairListener commandListener) {
    return removeListener(commandListener);
  }

  /**
   * The request id is read for the log first, so a null pair or a null request throws before any
   * listener is called.
   */
  public void sessionCommandEnded(RequestPair requestPair) {
    SysLog.WriteDebugLog(new StringBuffer("SessionCommandEventInterface.sessionCommandEnded, id = ").append(requestPair.getRequest().getId()).toString());
    Enumeration enumeration = getListeners();
    while (enumeration.hasMoreElements()) {
      RequestPairListener commandListener = (RequestPairListener) enumeration.nextElement();
      commandListener.sessionCommandEnded(requestPair);
    }
  }

  public void sessionCommandStarted(RequestPair requestPair) {
    SysLog.WriteDebugLog(new StringBuffer("SessionCommandEventInterface.sessionCommandStarted, id = ").append(requestPair.getRequest().getId()).toString());
    Enumeration enumeration = getListeners();
    while (enumeration.hasMoreElements()) {
      RequestPairListener commandListener = (RequestPairListener) enumeration.nextElement();
      commandListener.sessionCommandStarted(requestPair);
    }
  }
}
