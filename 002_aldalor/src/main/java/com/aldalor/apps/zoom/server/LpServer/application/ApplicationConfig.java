/*
 * Holds the server's session and HTTP settings and passes application start and end notices on to
 * registered ApplicationListeners. loadSettings reads each value from the property controller;
 * until it runs, the getters return the zero, false or empty defaults set in the field
 * declarations. fireSessionStarted and fireSessionEnded wrap an Application in an
 * ApplicationEvent, but only when a listener is registered, and then hand it to
 * fireApplicationStarted or fireApplicationEnded, which call every listener in turn. The class
 * also exposes three RenderPolicy graphics states and loads watermark images through the native
 * interface, logging each image that fails.
 */
package com.aldalor.apps.zoom.server.LpServer.application;

import com.aldalor.apps.zoom.server.LpServer.Module.IipErrorInfo;
import com.aldalor.apps.zoom.server.LpServer.Module.NativeInterface;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.ApplicationController;
import com.aldalor.apps.zoom.server.LpServer.api.GraphicsState;
import com.aldalor.apps.zoom.server.LpServer.api.SessionStatusHolder;
import com.aldalor.apps.zoom.server.LpServer.config.ErrorCodes;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.events.EventSupport;
import com.aldalor.apps.zoom.server.LpServer.core.controllers.state.NativeBridge;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.session.Application;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.listener.ApplicationListener;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Locale;

public class ApplicationConfig extends EventSupport
  implements ApplicationListener, ApplicationController
{
  private static final int DEFAULT_MAX_CONTENT_LENGTH = 1000000;
  /**
   * Stored in milliseconds once loadSettings has converted the configured minutes, so a property
   * value of 20 becomes 1,200,000.
   */
  private long sessionTimeout = 0L;
  /**
   * Stored in milliseconds by the same conversion as sessionTimeout.
   */
  private long sessionImageTimeout = 0L;
  private boolean dropCookies = false;
  private boolean forceUniqueLogin = false;
  private boolean serverEnabled = false;
  private String sessionCookieName = "";
  private int imageQuality = 0;
  /**
   * Stays 0 until loadSettings runs; after that it is always positive, because zero, negative and
   * missing values are all replaced by 1000000.
   */
  private int maxContentLength = 0;
  private String httpRealm = "";

  public boolean isDropCookies()
  {
    return this.dropCookies;
  }

  public boolean isForceUniqueLogin()
  {
    return this.forceUniqueLogin;
  }

  public String getSessionCookieName()
  {
    return this.sessionCookieName;
  }

  public int getImageQuality()
  {
    return this.imageQuality;
  }

  public int getMaxContentLength()
  {
    return this.maxContentLength;
  }

  public String getHttpRealm()
  {
    return this.httpRealm;
  }

  public long getSessionImageTimeout()
  {
    return this.sessionImageTimeout;
  }

  public long getSessionTimeout()
  {
    return this.sessionTimeout;
  }

  public boolean isServerEnabled()
  {
    return this.serverEnabled;
  }

  /**
   * Checking the listener count first means no ApplicationEvent is built when nobody is listening.
   */
  public void fireSessionEnded(Application application)
  {
    if (getListenerCount() > 0)
      fireApplicationEnded(new ApplicationEvent(this, application));
  }

  /**
   * Because this class also implements ApplicationListener, it can receive an event and pass it to
   * each listener it has registered, in the order getListeners enumerates them.
   */
  public void fireApplicationEnded(SessionStatusHolder event)
  {
    SysLog.WriteDebugLog("ApplicationEvent.applicationEnded");
    Enumeration enumeration = getListeners();
    while (enumeration.hasMoreElements())
      ((ApplicationListener)enumeration.nextElement()).fireApplicationEnded(event);
  }

  public void fireApplicationStarted(SessionStatusHolder event)
  {
    SysLog.WriteDebugLog("ApplicationEvent.applicationStarted");
    Enumeration enumeration = getListeners();
    while (enumeration.hasMoreElements())
      ((ApplicationListener)enumeration.nextElement()).fireApplicationStarted(event);
  }

  public void fireSessionStarted(Application application)
  {
    if (getListenerCount() > 0)
      fireApplicationStarted(new ApplicationEvent(this, application));
  }

  /**
   * Does nothing, so fields keep their values until loadSettings runs again.
   */
  public void reset()
  {
  }

  public void addApplicationListener(ApplicationListener listener)
  {
    addListener((EventListener) listener);
  }

  public void removeApplicationListener(ApplicationListener listener)
  {
    removeListener(listener);
  }

  /**
   * The default store maps to RenderPolicy's second policy, the alternate store to its third, and
   * the fallback store to its default policy.
   */
  public GraphicsState getDefaultStore()
  {
    return RenderPolicy.getSecondPolicy();
  }

  public GraphicsState getAlternateStore()
  {
    return RenderPolicy.getThirdPolicy();
  }

  public GraphicsState getFallbackStore()
  {
    return RenderPolicy.getDefaultPolicy();
  }

  /**
   * Returns false at once if no native interface is available; otherwise it returns true only if
   * every path loaded.
   */
  public boolean loadWatermarkImages(String[] paths)
  {
    boolean result = true;
    ServerGateway.getStateController();
    NativeInterface nativeInterface = NativeBridge.getNativeInterface();
    if (nativeInterface == null) return false;
    // Each entry of results lines up with the path at the same index, and 0 means that image
    // loaded.
    int[] results = nativeInterface.LoadWatermarkImages(paths);
    for (int i = 0; i < results.length; i++) {
      int errorNumber = results[i];
      if (errorNumber != 0) {
        // A non-zero code is used as an index into ErrorCodes.errorTable; for results {0, 5},
        // image #2 is logged with errorTable[5]'s message, and the loop keeps checking the
        // remaining images.
        IipErrorInfo info = ErrorCodes.errorTable[errorNumber];
        SysLog.WriteCriticalErrorLog(new StringBuffer().append("Error loading watermark image #").append(i + 1).append(" (").append(paths[i]).append("): ").append(info.GetMessage(Locale.US)).toString(), 2007);

        // The flag is cleared but the loop carries on, so one call logs every failed image.
        result = false;
      }
    }
    return result;
  }

  public void loadSettings()
  {
    PropertiesManager propertyController = ServerGateway.getPropertyController();
    try
    {
      // If the property is missing or invalid, the exception is swallowed and the field keeps its
      // current value before the conversion.
      this.sessionTimeout = propertyController.getLongProperty("MGIServer.Session.Timeout"); } catch (PropertyException exception) {
    }
    // Timeouts are configured in minutes
    this.sessionTimeout *= 60000L;
    try
    {
      this.sessionImageTimeout = propertyController.getLongProperty("MGIServer.SessionImage.Timeout"); } catch (PropertyException exception) {
    }
    // The same minutes-to-milliseconds conversion as the session timeout; 5 minutes becomes
    // 300,000.
    this.sessionImageTimeout *= 60000L;
    // Only the text ON, in any letter case, turns the option on; any other value leaves it off.
    this.dropCookies = propertyController.getProperty("MGIServer.Session.DropCookies").equalsIgnoreCase("ON");

    this.forceUniqueLogin = propertyController.getProperty("MGIServer.Session.ForceUniqueLogin").equalsIgnoreCase("ON");

    try
    {
      this.imageQuality = propertyController.getIntProperty("MGIServer.Image.QFactor"); } catch (PropertyException exception) {
      // A missing or invalid quality factor falls back to the property's registered default,
      // parsed as an int.
      this.imageQuality = Integer.parseInt(propertyController.getDefault("MGIServer.Image.QFactor"));
    }

    this.httpRealm = propertyController.getProperty("MGIServer.Http.Realm");

    try
    {
      this.maxContentLength = propertyController.getIntProperty("MGIServer.Http.MaxContentLength");
      // A configured value of 0 or -5 is replaced by the one-million default, and so is a missing
      // property.
      if (this.maxContentLength <= 0)
        this.maxContentLength = 1000000; } catch (PropertyException exception) {
      this.maxContentLength = 1000000;
    }
  }
}
