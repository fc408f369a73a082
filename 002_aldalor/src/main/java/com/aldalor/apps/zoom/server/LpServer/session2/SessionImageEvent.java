/*
 * An event from SessionManager that carries the SessionImage it is about and the ContextList
 * request that caused it, exposed through their interface types.
 */
package com.aldalor.apps.zoom.server.LpServer.session2;

import com.aldalor.apps.zoom.server.LpServer.api.ImageHolder;
import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.SessionState;
import com.aldalor.apps.zoom.server.LpServer.context.ContextList;
import com.aldalor.apps.zoom.server.LpServer.session.SessionImage;

import java.util.EventObject;

public class SessionImageEvent extends EventObject
  implements ImageHolder
{
  private SessionImage sessionImage;
  private ContextList requestImage;

  public SessionImageEvent(SessionManager manager, SessionImage sessionImage, ContextList requestImage)
  {
    super(manager);
    this.sessionImage = sessionImage;
    this.requestImage = requestImage;
  }

  /**
   * Null for end events, because fireSessionEnded builds the event without a request.
   */
  public ImageRequest getRequestImage()
  {
    return this.requestImage;
  }

  public SessionState getSessionImage() {
    return this.sessionImage;
  }
}
