/*
 * Loads the access-control database and the server extensions named in the configuration, and
 * keeps the extensions that loaded. initialize must be called first, because it creates the
 * gateway interface passed to every extension and the vector that holds them. On the first call,
 * startup builds the database and loads extensions only when the license is a trial or is valid;
 * on every call it reloads the database's access policies. Each property whose key matches the
 * extension pattern names one class to create and initialize.
 */
package com.aldalor.apps.zoom.server.LpServer.extension;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGatewayInterfaceImplementation;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.ExtensionController;
import com.aldalor.apps.zoom.server.LpServer.events.EventSupport;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.exceptions.AccessControlException;
import com.aldalor.apps.zoom.server.access.AccessControlExtension;

import java.util.Enumeration;
import java.util.Vector;

public class ExtensionManager extends EventSupport implements ExtensionController
{
  /**
   * Pattern handed to getPropertyNames to pick the keys that name extension classes.
   */
  public static final String EXTENSION_KEY_PATTERN = "Extension.*";
  public static final String NO_LOAD_SUFFIX = "-NOLOAD";
  private boolean initialized = false;
  private ServerGateway gateway;
  private ServerGatewayInterfaceImplementation gatewayInterface;
  private Vector extensions;
  /**
   * Static, so every ExtensionManager shares one database, and the most recent initDatabase call
   * replaces it.
   */
  private static AccessControlExtension database;

  public AccessControlExtension getDatabase()
  { return database; }

  public void initialize(ServerGateway gateway)
  {
    this.gatewayInterface = new ServerGatewayInterfaceImplementation();
    this.gateway = gateway;
    this.extensions = new Vector();
  }

  /**
   * If initialization throws, the error is only debug-logged and the object stays in place, so
   * startup still calls reloadAccessPolicies on it.
   */
  private void initDatabase()
  {
    database = new AccessControlExtension();
    try
    { database.initialize(this.gatewayInterface); }
    catch (AccessControlException accessException)
    { SysLog.WriteDebugLog(accessException.getMessage()); }
  }

  /**
   * Load failures are logged one extension at a time, and the loop goes on to the next key.
   */
  private void loadExtensions()
  {
    PropertiesManager propertyController = ServerGateway.getPropertyController();
    Enumeration enumeration = propertyController.getPropertyNames(EXTENSION_KEY_PATTERN);
    if (enumeration != null)
    {
      while (enumeration.hasMoreElements()) {
        String key = ((String)enumeration.nextElement()).trim();
        // Both the key and its value are trimmed, so padded entries such as " Foo-NOLOAD " are
        // still matched.
        String className = propertyController.getProperty(key).trim();
        // Blank entries and class names marked with the no-load suffix are skipped
        if ((className.equals("")) || (className.endsWith("-NOLOAD")))
          continue;
        try
        {
          // The class needs a public no-argument constructor and must implement ServerExtension;
          // otherwise the failure is logged under code 2012 or 2013.
          ServerExtension extension = (ServerExtension)Class.forName(className).newInstance();
          try
          {
            extension.initialize(this.gatewayInterface);
            // An extension is kept only after its initialize call returns normally.
            this.extensions.addElement(extension);
            SysLog.WriteSystemLog(new StringBuffer().append("The server extension ").append(extension.getExtensionName()).append(" has been loaded").toString(), 1007);
          } catch (AccessControlException accessException) {
            // The log names the extension using the exception's getName, because the extension's
            // own name is not reported on failure.
            SysLog.WriteSystemLog(new StringBuffer().append("The server extension ").append(accessException.getName()).append(" failed to load: ").append(accessException.getMessage()).toString(), 1008);
          }
        }
        catch (ClassNotFoundException exception)
        {
          SysLog.WriteCriticalErrorLog(new StringBuffer().append("Server Extension Error: ").append(key).append(" not found. Check that ").append(className).append(" is a valid class name").toString(), 2012);
        }
        catch (InstantiationException exception) {
          SysLog.WriteCriticalErrorLog(new StringBuffer().append("Server Extension Error: ").append(exception.getMessage()).toString(), 2013);
        }
        catch (IllegalAccessException exception) {
          SysLog.WriteCriticalErrorLog(new StringBuffer().append("Server Extension Error: ").append(exception.getMessage()).toString(), 2013);
        }
        catch (ClassCastException exception) {
          SysLog.WriteCriticalErrorLog(new StringBuffer().append("Server Extension Error: ").append(exception.getMessage()).toString(), 2013);
        }

      }

    }
  }

  /**
   * The initialized flag makes the database and extension setup run only once; calling startup
   * again only reloads the access policies.
   */
  public void startup()
  {
    if (!this.initialized) {
      initDatabase();
      if ((ServerGateway.getLicenseController().isTrial()) || (ServerGateway.getLicenseController().isValid())) {
        loadExtensions();
      }
      this.initialized = true;
    }
    try
    {
      // Reload errors are logged under code 2020 and are not thrown to the caller.
      database.reloadAccessPolicies(); } catch (AccessControlException accessException) {
      SysLog.WriteCriticalErrorLog(new StringBuffer().append("Error loading database: ").append(accessException.getMessage()).toString(), 2020);
    }
  }

  public void stop()
  {
  }

  /**
   * Returns an enumeration over the loaded extensions, which is empty if none loaded or if the
   * license check skipped loading.
   */
  public Enumeration getExtensions(){ return this.extensions.elements(); }

}
