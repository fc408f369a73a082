/*
 * Adds to the image event the NameKey of the user who owns the image's session; SessionManager
 * fills it from the session's key.
 */
package com.aldalor.apps.zoom.server.LpServer.session2;

import com.aldalor.apps.zoom.server.LpServer.api.ImageSessionHolder;
import com.aldalor.apps.zoom.server.LpServer.context.ContextList;
import com.aldalor.apps.zoom.server.LpServer.session.NameKey;
import com.aldalor.apps.zoom.server.LpServer.session.SessionImage;

public class SessionImageUserEvent extends SessionImageEvent
  implements ImageSessionHolder
{
  private NameKey user;

  public SessionImageUserEvent(SessionManager manager, SessionImage sessionImage, ContextList requestImage, NameKey user)
  {
    super(manager, sessionImage, requestImage);
    this.user = user;
  }

  public String getUserId()
  {
    // The user id is the key's last part.
    return this.user.getLastPart();
  }

  public String getUserName()
  {
    // The user name is the key's middle part.
    return this.user.getMiddlePart();
  }
}
