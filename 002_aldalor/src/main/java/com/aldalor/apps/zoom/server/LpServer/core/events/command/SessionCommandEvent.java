/*
 * Event handed to RequestPairListener objects for one session command, with the firing controller
 * as its EventObject source.
 */
package com.aldalor.apps.zoom.server.LpServer.core.events.command;

import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.RequestPair;
import com.aldalor.apps.zoom.server.LpServer.session.SessionCommand;

import java.util.EventObject;

public class SessionCommandEvent extends EventObject implements RequestPair {

  private SessionCommand command;

  public SessionCommandEvent(SessionCommandController commandController, SessionCommand sessionCommand) {
    super(commandController);
    command = sessionCommand;
  }

  /**
   * The context is whatever the wrapped command's getCommand returns; a null command throws here.
   */
  public RequestContext getContext() {
    return command.getCommand();
  }

  public Request getRequest() {
    return command;
  }
}
