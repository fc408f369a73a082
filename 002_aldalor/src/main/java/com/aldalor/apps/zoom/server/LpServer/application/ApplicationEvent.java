/*
 * Carries the Application whose session started or ended, with the ApplicationConfig that fired it
 * as the event source; getStatus returns that Application as its SessionStatus.
 */
package com.aldalor.apps.zoom.server.LpServer.application;

import com.aldalor.apps.zoom.server.LpServer.api.SessionStatus;
import com.aldalor.apps.zoom.server.LpServer.api.SessionStatusHolder;
import com.aldalor.apps.zoom.server.LpServer.session.Application;

import java.util.EventObject;

public class ApplicationEvent extends EventObject
  implements SessionStatusHolder
{
  private Application session;

  public ApplicationEvent(ApplicationConfig config, Application session)
  {
    super(config);
    this.session = session;
  }

  public SessionStatus getStatus()
  {
    return this.session;
  }
}
