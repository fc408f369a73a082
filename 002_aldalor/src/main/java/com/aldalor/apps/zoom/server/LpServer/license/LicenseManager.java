/*
 * Loads the server license and checks it, keeping all results in static fields that every instance
 * shares. The constructor reads version and build from a resource bundle and stores itself as the
 * instance used for timer registration. load() reads registration properties and the CD key,
 * builds a LicenseInfo, and parses the key with a KeyValidator. It then copies the key's limits
 * into the static fields, registers for timer events and validates. The status code set by
 * markValid, markExceeded, markExpired or a failed load drives isEnabled(), and timer events
 * recheck expiry through checkExpiry.
 */
package com.aldalor.apps.zoom.server.LpServer.license;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.events.EventSupport;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.listener.ServerEventListener;
import com.aldalor.apps.zoom.server.LpServer.listener.ServerListener;
import com.aldalor.apps.zoom.server.LpServer.license2.KeyValidator;
import com.aldalor.apps.zoom.server.LpServer.license2.LicenseInvalidException;
import com.aldalor.apps.zoom.server.LpServer.license2.InvalidKeyException;
import com.aldalor.apps.zoom.server.LpServer.license2.LicenseInfo;
import com.aldalor.apps.zoom.server.LpServer.api.LicenseController;
import com.aldalor.apps.zoom.server.LpServer.api.Clock;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class LicenseManager extends EventSupport
		implements LicenseController, ServerListener, ServerEventListener
{
  private static final String LICENSE_CLASS_NAME = "com.aldalor.apps.zoom.server.LpServer.Object.Controller.License.License";
  /**
   * Set true only by setLoaded and read only by isLocked.
   */
  private static boolean loaded = false;

  // 0 valid, 3 license terms exceeded, 4 expired, 5 license could not be loaded
  private static int status;


  /**
   * Holds the most recently constructed object; load and unregisterTimer register and remove this
   * one rather than the receiver, so a construction must happen before load.
   */
  private static LicenseManager instance = null;

  /**
   * Both stay null until load gets past key parsing; validate and logLicense dereference the
   * checker and so need a prior successful load.
   */
  private static KeyValidator licenseChecker = null;
  private static LicenseInfo licenseInfo = null;

  private static String version = null; private static String build = null; private static String owner = null; private static String company = null;

  private static Vector extensions = null;

  private static int maxSessions = 0;

  private static Calendar startDate = null;
  private static Calendar endDate = null;

  private static int maxImages = 0;

  private static int maxProcessors = 0;

  private static boolean enterpriseEdition = false;
  private static boolean openEdition = false;
  private static boolean extensionsEnabled = false;

  private static boolean unlimited = false;

  public LicenseManager()
  {
    Environment.GetTime();

    // The bundle name is the same string as LICENSE_CLASS_NAME; a missing bundle or missing
    // Version or Build key throws MissingResourceException, which is unchecked and ends
    // construction.
    ResourceBundle bundle = ResourceBundle.getBundle("com.aldalor.apps.zoom.server.LpServer.Object.Controller.License.License");
    version = bundle.getString("Version");
    build = bundle.getString("Build");

    instance = this;
  }

  public String getCdKey()
  {
    // Returns the raw property, including any ",<major version>" suffix that load splits off.
    return ServerGateway.getPropertyController().getProperty("MGIServer.Registration.CDKey.MGI");
  }

  public LicenseInfo getLicenseInfo()
  {
    return licenseInfo;
  }

  /**
   * Collects every failed check so one critical log line lists them all. Product level 0 accepts
   * any OS category. For example, level 1 on OS category 3 with a past end date yields "Unlicensed
   * operating system. License expired. ", sets status to 3 and then 4, and returns false.
   */
  private static boolean validate() throws LicenseException
  {
    String errors = "";

    if ((licenseChecker.getProductLevel() != 0) &&
      (licenseChecker.getProductLevel() != Environment.GetOsCategory())) {
      errors = new StringBuffer().append(errors).append("Unlicensed operating system. ").toString();
    }

    if (licenseChecker.getSessionLimit() < Environment.GetNumberOfProcessors()) {
      errors = new StringBuffer().append(errors).append("Unlicensed number of processors. ").toString();
    }

    // Runs before the expiry check appends, so only the OS and processor failures give status 3.
    if (!errors.equals("")) {
      markExceeded();
    }

    // An expiry found here overwrites a status of 3 with 4.
    if (Environment.GetDate().after(endDate.getTime())) {
      errors = new StringBuffer().append(errors).append("License expired. ").toString();

      markExpired();
    }

    if (!errors.equals("")) {
      SysLog.WriteCriticalErrorLog(new StringBuffer().append("License validation failed: ").append(errors).toString(), 2016);
      return false;
    }

    return true;
  }

  private static void markExpired()
  {
    // Logs only on the change into 4, so repeated timer checks after expiry write one message.
    if (status != 4)
    {
      status = 4;
      SysLog.WriteSystemLog("Your license has expired. Please renew your license.", 1012);
    }
  }

  private static void markValid()
  {
    status = 0;
    SysLog.WriteSystemLog("Your license is valid", 1009);
  }

  private static void markExceeded()
  {
    status = 3;

    SysLog.WriteSystemLog("You have exceeded the terms of your license. The server will no longer process image requests.", 1011);
  }

  /**
   * Needs a prior successful load, since it reads licenseChecker, startDate and endDate.
   */
  public static void logLicense()
  {
    SysLog.WriteDebugLog(new StringBuffer().append("License OS: ").append(licenseChecker.getProductLevel()).append(" (0 - unlimited, 1 - NT, 3 - Unix)").toString());

    SysLog.WriteDebugLog(new StringBuffer().append("License Start Date: ").append(startDate.getTime().toString()).toString());
    SysLog.WriteDebugLog(new StringBuffer().append("License End Date: ").append(endDate.getTime().toString()).toString());

    SysLog.WriteDebugLog(new StringBuffer().append("License Max Images: ").append(maxImages).toString());

    SysLog.WriteDebugLog(new StringBuffer().append("License Max Processors: ").append(maxProcessors).toString());
    SysLog.WriteDebugLog(new StringBuffer().append("Support Enterprise Edition: ").append(enterpriseEdition).toString());
    SysLog.WriteDebugLog(new StringBuffer().append("Support Open Edition: ").append(openEdition).toString());
    SysLog.WriteDebugLog(new StringBuffer().append("Support Extensions: ").append(extensionsEnabled).toString());
    if (extensionsEnabled) {
      SysLog.WriteDebugLog("Enabled extensions:");

      Enumeration e = extensions.elements();
      while (e.hasMoreElements())
        SysLog.WriteDebugLog(new StringBuffer().append("  - ").append((String)e.nextElement()).toString());
      return;
    }
  }

  /**
   * getStartTime returns endDate, so this sets status 4 once the current time passes the key's
   * expiry date. Nothing here sets status back to valid; only a later load can.
   */
  private void checkExpiry(long pNow)
  {
    Date now = new Date(pNow);
    if (now.after(getStartTime().getTime())) {
      markExpired();
    }
  }

  public void setLoaded()
  {
    loaded = true;
  }

  /**
   * The locals extensions and company shadow the static fields of the same names, which is why
   * those fields are assigned below with the class name.
   */
  public void load() throws LicenseException {
    PropertiesManager props = ServerGateway.getPropertyController();
    Enumeration extensionKeys = null;
    Vector extensions = null;
    String ext = null;
    String host = null;
    String customer = null;
    String company = null;

    String producedDate = null;

    String token = null;
    String licstr = null;
    int majVer = 0;
    try
    {
      host = props.getStringProperty("MGIServer.Registration.HostId");
      customer = props.getStringProperty("MGIServer.Registration.Username");
      company = props.getStringProperty("MGIServer.Registration.Company");

      producedDate = props.getStringProperty("MGIServer.Registration.InstallDate");

      // Each matching property's value names an extension. Blank values are skipped and a
      // "-NOLOAD" suffix is removed, so "Foo-NOLOAD" is stored as "Foo". If no name enumeration
      // comes back, extensions stays null.
      extensionKeys = props.getPropertyNames("Extension.*");
      if (extensionKeys != null) {
        extensions = new Vector();
        while (extensionKeys.hasMoreElements()) {
          ext = ((String)extensionKeys.nextElement()).trim();
          ext = props.getProperty(ext).trim();
          if (!ext.equals("")) {
            if (ext.endsWith("-NOLOAD")) {
              ext = ext.substring(0, ext.length() - "-NOLOAD".length());
            }
            extensions.addElement(ext);
          }
        }
      }

      // the CD key property holds "<key>[,<major version>]"
      String tks = props.getStringProperty("MGIServer.Registration.CDKey.MGI");

      // StringTokenizer skips empty tokens. "KEY,3" gives licstr "KEY" and majVer 3, "KEY" gives
      // majVer 0, and ",3" gives licstr "3" and majVer 0. A non-numeric second token makes
      // parseInt throw NumberFormatException, which this catch does not handle.
      StringTokenizer tok = new StringTokenizer(tks, ",");
      if (tok.hasMoreTokens())
        licstr = tok.nextToken();
      else {
        licstr = "";
      }
      if (tok.hasMoreTokens()) {
        token = tok.nextToken();
        majVer = Integer.parseInt(token);
      } else {
        majVer = 0;
      }


    }
    catch (PropertyException pe)
    {
      // Status 5 is set before each of the three throws in load; static fields from an earlier
      // successful load are left as they were.
      status = 5;
      SysLog.WriteCriticalErrorLog("Your Properties file has been corrupted. Contact technical support.", 2014);

      throw new LicenseException(new StringBuffer().append("License validation failed: ").append(pe).toString());
    }
    try
    {
      licenseInfo = new LicenseInfo("LPZS3.5", host, customer, company, producedDate, extensions, majVer);
    }
    catch (LicenseInvalidException lie)
    {
      status = 5;

      throw new LicenseException(new StringBuffer().append("License validation failed: ").append(lie).toString());
    }

    // Replaces any earlier validator; the fields below are copied from this one.
    licenseChecker = new KeyValidator(licenseInfo);
    try
    {
      licenseChecker.parseCdKey(licstr);
    }
    catch (InvalidKeyException ike)
    {
      status = 5;

      throw new LicenseException(new StringBuffer().append("License validation failed: ").append(ike).toString());
    }

    owner = licenseInfo.getCustomer();
    LicenseManager.company = licenseInfo.getSite();
    LicenseManager.extensions = licenseInfo.getModules();
    // getVersion returns this value, which comes from the key's edition.
    maxSessions = licenseChecker.getEdition();

    startDate = licenseChecker.getStartDate();

    endDate = licenseChecker.getExpiryDate();

    maxImages = licenseChecker.getUserLimit();

    // The same session limit is compared with the processor count in validate; getExpiryDays
    // returns it.
    maxProcessors = licenseChecker.getSessionLimit();

    enterpriseEdition = licenseChecker.isWebEnabled();
    openEdition = licenseChecker.isMapEnabled();
    extensionsEnabled = licenseChecker.isLimitedEnabled();

    unlimited = licenseChecker.isSpecialFlag();

    // Registration comes before validation, so timer-driven expiry checks run even when validation
    // fails.
    ServerGateway.getTimerController().addTimerListener(instance);

    // A failed validation leaves status at 3 or 4 and load still returns normally, so callers
    // learn the outcome from isEnabled rather than from an exception.
    if (validate()) {
      markValid();
    }
    SysLog.WriteSystemLog(SysLog.GetLogTitle(" - initializing"), 0);

    logLicense();
  }

  /**
   * Runs load() again and logs a failure the way the server start does.
   */
  public void refreshLicense()
  {
    try {
      // Only LicenseException is caught here; status 5 set by a failed load stays in place.
      load();
    } catch (LicenseException licenseException) {
      SysLog.WriteCriticalErrorLog("Your license key is invalid", 2002);
      SysLog.WriteDebugLog("Licensing error: " + licenseException);
    }
  }

  public void unregisterTimer()
  {
    ServerGateway.getTimerController().removeTimerListener(instance);
  }

  public void onTimer(Clock clock) {
    // Every timer event rechecks expiry against the current time.
    checkExpiry(Environment.GetTime());
  }

  public void onTimerTick(Clock clock)
  {
  }

  public void addServerListener(ServerListener listener)
  {
    addListener((EventListener) listener);
  }

  protected void finalize()
  {
  }

  public Vector getExtensions()
  {
    return extensions;
  }

  public boolean isUnlimited() {
    return unlimited;
  }

  public Calendar getStartTime()
  {
    // Returns endDate, which load takes from the key's expiry date.
    return endDate;
  }

  public Calendar getEndTime()
  {
    // Returns startDate, which load takes from the key's start date.
    return startDate;
  }

  public int getLicenseCount()
  {
    // Returns the status code described on the status field.
    return status;
  }

  public int getMaxUsers()
  {
    return maxImages;
  }

  public int getExpiryDays()
  {
    // Returns maxProcessors, which holds the key's session limit.
    return maxProcessors;
  }

  public String getProductName()
  {
    // Returns the static company field, which load sets from licenseInfo's site.
    return company;
  }

  public String getLicenseKey()
  {
    // Returns owner, the customer name copied from licenseInfo.
    return owner;
  }

  public int getVersion() {
    return maxSessions;
  }

  public String getBuild() {
    return build;
  }

  public String getVersion2()
  {
    return version;
  }

  public String getFullVersion()
  {
    // StringBuffer appends a null String as "null", so this reads "null null" before the
    // constructor has run.
    return new StringBuffer().append(version).append(" ").append(build).toString();
  }

  public boolean isValid() {
    // Returns the key's web-enabled flag stored in enterpriseEdition.
    return enterpriseEdition;
  }

  public boolean isExpired()
  {
    // Returns the key's limited-enabled flag stored in extensionsEnabled.
    return extensionsEnabled;
  }

  public boolean isTrial()
  {
    // Returns the key's map-enabled flag stored in openEdition.
    return openEdition;
  }

  public boolean isEnabled()
  {
    // Status 3, 4 and 5 give false. Status starts at the int default 0, so this returns true
    // before any load.
    return (status == 0) || (status == 2);
  }

  public boolean isLocked()
  {
    return loaded;
  }

  public boolean removeServerListener(ServerListener listener)
  {
    return removeListener(listener);
  }
}
