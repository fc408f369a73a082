/*
 * Sends session image events to registered SessionImageListeners and wraps a
 * VirtualDirectoryManager that issues session ids and resolves keys. A request produces two
 * events, one for the start and one for setting the user, and an end produces an event with no
 * request; neither is built unless a listener is registered. initIdGenerator must run before
 * newSessionId or resolveKey, and after releaseIdGenerator those calls need it to run again,
 * because the field is null until then.
 */
package com.aldalor.apps.zoom.server.LpServer.session2;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.ImageHolder;
import com.aldalor.apps.zoom.server.LpServer.api.ImageSessionHolder;
import com.aldalor.apps.zoom.server.LpServer.api.SessionImageController;
import com.aldalor.apps.zoom.server.LpServer.core.VirtualDirectoryManager;
import com.aldalor.apps.zoom.server.LpServer.context.ContextList;
import com.aldalor.apps.zoom.server.LpServer.events.EventSupport;
import com.aldalor.apps.zoom.server.LpServer.session.SessionImage;
import com.aldalor.apps.zoom.server.LpServer.listener.SessionImageListener;

import java.util.Enumeration;
import java.util.EventListener;

public class SessionManager extends EventSupport
  implements SessionImageListener, SessionImageController
{
  /**
   * Null until initIdGenerator runs and again after releaseIdGenerator.
   */
  private VirtualDirectoryManager idGenerator;
  public boolean hasListeners()
  { return getListenerCount() > 0; }

  public void fireSessionEnded(SessionImage sessionImage)
  {
    // The request argument is null, since an ended image has no triggering request.
    if (getListenerCount() > 0)
      fireSessionImageEnded(new SessionImageEvent(this, sessionImage, null));
  }

  /**
   * Started is always fired before user-set, which carries the user of the image's session.
   */
  public void fireSessionImageRequested(SessionImage sessionImage, ContextList request)
  {
    if (getListenerCount() > 0) {
      fireSessionImageStarted(new SessionImageEvent(this, sessionImage, request));
      // The user event takes its NameKey from the image's owning session, so the image must
      // already have a session.
      fireSessionImageUserSet(new SessionImageUserEvent(this, sessionImage, request, sessionImage.getSession().getKey()));
    }
  }

  /**
   * Maps a key to a path through the VirtualDirectoryManager's resolvePath.
   */
  public String resolveKey(String key)
  { return this.idGenerator.resolvePath(key); }

  public void initIdGenerator()
  { this.idGenerator = new VirtualDirectoryManager(); }

  public void releaseIdGenerator()
  { this.idGenerator = null; }

  public void addSessionListener(SessionImageListener listener)
  { addListener((EventListener) listener); }

  /**
   * The new id is the value returned by getRootDir of the current generator.
   */
  public String newSessionId()
  { return this.idGenerator.getRootDir(); }

  public boolean removeSessionListener(SessionImageListener listener) {
    // Passes on removeListener's result, which tells the caller whether the listener was removed.
    return removeListener(listener);
  }

  public void fireSessionImageEnded(ImageHolder event)
  {
    // Logs the image id before dispatching, so the debug log shows each event even when it reaches
    // no listener.
    SysLog.WriteDebugLog(new StringBuffer().append("SessionImageEvent.sessionImageEnded, id = ").append(event.getSessionImage().getId()).toString());
    Enumeration enumeration = getListeners();
    while (enumeration.hasMoreElements())
      ((SessionImageListener)enumeration.nextElement()).fireSessionImageEnded(event);
  }

  public void fireSessionImageStarted(ImageHolder event)
  {
    SysLog.WriteDebugLog(new StringBuffer().append("SessionImageEvent.sessionImageStarted, id = ").append(event.getSessionImage().getId()).toString());
    Enumeration enumeration = getListeners();
    while (enumeration.hasMoreElements())
      ((SessionImageListener)enumeration.nextElement()).fireSessionImageStarted(event);
  }

  public void fireSessionImageUserSet(ImageSessionHolder event)
  {
    // This handler takes an ImageSessionHolder so that listeners can read the user id and name
    // along with the image.
    SysLog.WriteDebugLog(new StringBuffer().append("ImageUserEvent.sessionImageUserSet, id = ").append(event.getSessionImage().getId()).toString());
    Enumeration enumeration = getListeners();
    while (enumeration.hasMoreElements())
      ((SessionImageListener)enumeration.nextElement()).fireSessionImageUserSet(event);
  }
}
