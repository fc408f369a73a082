package com.aldalor.apps.zoom.server.LpServer.core.events.session;

import com.aldalor.apps.zoom.server.LpServer.api.RequestInfo;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.session.NameKey;
import com.aldalor.apps.zoom.server.LpServer.session.Session;

/**
 * Session event that also carries the name key of the user being set, which is null when fired
 * from session start.
 */
public class SessionUserEvent extends SessionEvent implements RequestInfo {
  private NameKey key;

  public SessionUserEvent(SessionController listenerController, Session session, RequestState requestState, NameKey nameKey) {
    super(listenerController, session, requestState);
    key = nameKey;
  }

  public NameKey getKey() {
    return key;
  }

  /**
   * User ID accessor
   * @return the user id taken from the name key
   */  
  public String getUserId() {
    // Throws NullPointerException when the event was built without a name key.
    return key.getMiddlePart();
  }

  /**
   * User Name accessor
   * @return the user name taken from the name key
   */
  public String getUserName() {
    return key.getLastPart();
  }
}
