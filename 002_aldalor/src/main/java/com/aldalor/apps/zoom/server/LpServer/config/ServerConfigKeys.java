/*
 * Names the property keys used to read the server configuration and the literal values used for
 * on/off switches, and registers built-in defaults for a subset of those keys. Most keys are
 * "MGIServer."-prefixed strings. The database keys are built by joining a shared prefix, a field
 * name and, for the driver and URL keys, a dotted database name. applyDefaults passes each default
 * to PropertiesManager.setDefault, so those defaults exist only after it has been called. Keys it
 * does not mention, such as imageDirectory or iipIpAddress, get no default here. Every constant is
 * a compile-time constant, so other classes compile its value in and must be rebuilt when a key
 * string changes.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;

public class ServerConfigKeys
{
/**
 * A bare file name with no directory part.
 */
public final static String propertiesFileName = "MGIServer.properties";
/**
 * All six switch values are uppercase literals; applyDefaults uses valueOn and valueOff for its
 * on/off keys.
 */
public final static String valueOn = "ON";
public final static String valueOff = "OFF";
public final static String valueTrue = "TRUE";
public final static String valueFalse = "FALSE";
public final static String valueYes = "YES";
public final static String valueNo = "NO";

/**
 * Has no default in applyDefaults. The same holds for installDirectory, imageDirectory,
 * defaultDocument, the environment keys, and every registration key except registrationCdKey.
 */
public final static String propertiesLastModified = "MGIServer.Properties.LastModified";

public final static String installDirectory = "MGIServer.Install.Directory";

public final static String defaultDocument = "MGIServer.DefaultDocument";
public final static String imageDirectory = "MGIServer.Image.Directory";
public final static String imageMaxCvtKPixels = "MGIServer.Image.MaxCvtKPixels";
public final static String imageQFactor = "MGIServer.Image.QFactor";
public final static String imageBackground = "MGIServer.Image.Background";
public final static String imageProgressive = "MGIServer.Image.Progressive";
public final static String watermarkMaxKPixels = "MGIServer.Watermark.MaxWatermarkKPixels";
public final static String fileRetrievalMaxOpenFiles = "MGIServer.FileRetrieval.MaxOpenFiles";
/**
 * These two keys take policy names rather than numbers; applyDefaults stores the strings returned
 * by RenderPolicy.getPolicyName.
 */
public final static String renderPolicyAccessDefault = "MGIServer.RenderPolicy.Access.Default";
public final static String renderPolicyActionDefault = "MGIServer.RenderPolicy.Action.Default";
public final static String objectDebug = "MGIServer.Object.Debug";
/**
 * Only the port gets a default ("8077"); iipIpAddress has none.
 */
public final static String iipIpAddress = "MGIServer.IIP.IpAddress";
public final static String iipPort = "MGIServer.IIP.Port";
public final static String delivery = "MGIServer.Delivery";
public final static String localeDefaultLanguage = "MGIServer.Locale.DefaultLanguage";
public final static String localeTimeZoneId = "MGIServer.Locale.TimeZoneId";
public final static String errorCvtErrorAsImage = "MGIServer.Error.CvtErrorAsImage";
public final static String errorCvtErrorDirectory = "MGIServer.Error.CvtErrorDirectory";
public final static String httpMaxContentLength = "MGIServer.Http.MaxContentLength";
public final static String httpRealm = "MGIServer.Http.Realm";
/**
 * applyDefaults gives sessionTimeout "10" and sessionImageTimeout "5", and turns
 * sessionDropCookies on and sessionForceUniqueLogin off.
 */
public final static String sessionTimeout = "MGIServer.Session.Timeout";
public final static String sessionDropCookies = "MGIServer.Session.DropCookies";
public final static String sessionForceUniqueLogin = "MGIServer.Session.ForceUniqueLogin";
public final static String sessionImageTimeout = "MGIServer.SessionImage.Timeout";
public final static String registrationHostId = "MGIServer.Registration.HostId";
public final static String registrationUsername = "MGIServer.Registration.Username";
public final static String registrationCompany = "MGIServer.Registration.Company";
public final static String registrationInstallDate = "MGIServer.Registration.InstallDate";
public final static String registrationCdKey = "MGIServer.Registration.CDKey.MGI";
public final static String environmentOsName = "MGIServer.Environment.OsName";
public final static String environmentNumberOfProcessors = "MGIServer.Environment.NumberOfProcessors";
public final static String environmentHostId = "MGIServer.Environment.HostId";
public final static String environmentByteFactor = "MGIServer.Environment.ByteFactor";
public final static String environmentRequestFactor = "MGIServer.Environment.RequestFactor";
public final static String environmentSessionFactor = "MGIServer.Environment.SessionFactor";
public final static String environmentTimeFactor = "MGIServer.Environment.TimeFactor";
public final static String environmentStartDate = "MGIServer.Environment.StartDate";
/**
 * The log defaults are mixed-case words joined by underscores, such as "No_Log" and
 * "Based_On_Size", so whatever parses these keys must accept that spelling.
 */
public final static String sysLogConsoleLevel = "MGIServer.SysLog.LogToConsoleLevel";
public final static String sysLogFileDirectory = "MGIServer.SysLog.LogFileDirectory";
public final static String sysLogLoggingLevel = "MGIServer.SysLog.LoggingLevel";
public final static String sysLogRestartPolicy = "MGIServer.SysLog.RestartLogPolicy";
public final static String sysLogMaxSize = "MGIServer.SysLog.MaxLogSize";
public final static String usageLogEnable = "MGIServer.UsageLog.Enable";
public final static String usageLogFileName = "MGIServer.UsageLog.FileName";
public final static String usageLogSerialNumber = "MGIServer.UsageLog.SerialNumber";
/**
 * Here a bare key is the on/off switch and dotted sub-keys hold its settings; admin, uv and uvImob
 * follow the same pattern.
 */
public final static String cache = "MGIServer.Cache";
public final static String cacheSize = "MGIServer.Cache.Size";
public final static String cacheLoadFactor = "MGIServer.Cache.LoadFactor";
public final static String admin = "MGIServer.Admin";
public final static String adminIpAddress = "MGIServer.Admin.IpAddress";
public final static String adminPort = "MGIServer.Admin.Port";
public final static String adminHtml = "MGIServer.Admin.HTML";
public final static String adminStopTimeout = "MGIServer.Admin.StopTimeout";
public final static String uv = "MGIServer.Uv";
public final static String uvDirectory = "MGIServer.Uv.Directory";
public final static String uvEnablePastMaxZoom = "MGIServer.Uv.EnablePastMaxZoom";
public final static String uvZoomFactor = "MGIServer.Uv.ZoomFactor";
public final static String uvGridCount = "MGIServer.Uv.GridCount";
public final static String uvErrorPage = "MGIServer.Uv.ErrorPage";
public final static String uvHtmlIipProtocol = "MGIServer.Uv.Html.IipProtocol";
public final static String uvHtmlIipHostId = "MGIServer.Uv.Html.IipHostId";
public final static String uvHtmlIipPort = "MGIServer.Uv.Html.IipPort";
public final static String uvHtmlIipPath = "MGIServer.Uv.Html.IipPath";
/**
 * "MGIServer.UvImob" shares the text "MGIServer.Uv" but not the following dot, so it forms its own
 * key family and is not a sub-key of uv.
 */
public final static String uvImob = "MGIServer.UvImob";
public final static String uvImobEnablePastMaxZoom = "MGIServer.UvImob.EnablePastMaxZoom";
public final static String uvImobErrorPage = "MGIServer.UvImob.ErrorPage";
public final static String accessControlDirectory = "MGIServer.AccessControl.Directory";
/**
 * The IIP and admin thread keys mirror each other, plus iipConcurrentThreads, which has no admin
 * counterpart. The IIP defaults allow 32 read and write threads against the admin side's 4, with a
 * watchdog tick of 50 against 500.
 */
public final static String iipConcurrentThreads = "MGIServer.IIP.ConcurrentThreads";
public final static String iipWatchdogTickDuration = "MGIServer.IIP.WatchdogTickDuration";
public final static String iipSpawnThreadAfterTicks = "MGIServer.IIP.SpawnThreadAfterTicks";
public final static String iipReadMaxThreads = "MGIServer.IIP.ReadMaxConcurrentThreads";
public final static String iipKeepAliveMaxThreads = "MGIServer.IIP.KeepAliveMaxConcurrentThreads";
public final static String iipReadTimeout = "MGIServer.IIP.ReadTimeout";
public final static String iipImplementMaxThreads = "MGIServer.IIP.ImplementMaxConcurrentThreads";
public final static String iipWriteMaxThreads = "MGIServer.IIP.WriteMaxConcurrentThreads";
public final static String adminWatchdogTickDuration = "MGIServer.Admin.WatchdogTickDuration";
public final static String adminSpawnThreadAfterTicks = "MGIServer.Admin.SpawnThreadAfterTicks";
public final static String adminReadMaxThreads = "MGIServer.Admin.ReadMaxConcurrentThreads";
public final static String adminKeepAliveMaxThreads = "MGIServer.Admin.KeepAliveMaxConcurrentThreads";
public final static String adminReadTimeout = "MGIServer.Admin.ReadTimeout";
public final static String adminImplementMaxThreads = "MGIServer.Admin.ImplementMaxConcurrentThreads";
public final static String adminWriteMaxThreads = "MGIServer.Admin.WriteMaxConcurrentThreads";
public final static String serverBinding = "MGIServer.ServerBinding";

/**
 * These four are fragments rather than complete keys: a suffix, a prefix ending in a dot, a key
 * ending in the wildcard "*", and a separator.
 */
public final static String addressSuffix = ".Address";
public final static String mimeTypesPrefix = "MGIServer.MimeTypes.";
public final static String imageVirtualDirectoryWildcard = "MGIServer.Image.VirtualDirectory.*";
public final static String doubleHashSeparator = "##";

public final static String assistantPluginSubDirectory = "MGIServer.Assistant.Template.PluginSubDirectory";
public final static String assistantUvSubDirectory = "MGIServer.Assistant.Template.UvSubDirectory";
public final static String assistantTemplateFile = "MGIServer.Assistant.Template.File";
/**
 * A relative path, not a property key; applyDefaults uses it as the default value of
 * assistantTemplateFile.
 */
public final static String uvAssistantPage = "uv/uvassist.html";

/**
 * Same text as imageVirtualDirectoryWildcard with "servercomponents" in place of "*", making it
 * one concrete key in that wildcard family.
 */
public final static String serverComponentsVirtualDirectory = "MGIServer.Image.VirtualDirectory.servercomponents";

public final static String controlServerAddress = "MGIServer.ControlServer.Address";
public final static String controlServerUseProxy = "MGIServer.ControlServer.UseProxyServer";
public final static String controlServerProxyAddress = "MGIServer.ControlServer.ProxyServerAddress";
public final static String controlServerTransmitTotals = "MGIServer.ControlServer.TransmitTotals";
public final static String controlServerFile = "MGIServer.ControlServer.File";

/**
 * These queue keys spell the segment "Iip", unlike the "IIP" in the thread keys above, so the two
 * sets are different strings.
 */
public final static String iipQueueReadSize = "MGIServer.Iip.Queue.ReadSize";
public final static String iipQueueProcessSize = "MGIServer.Iip.Queue.ProcessSize";
public final static String iipQueueWriteSize = "MGIServer.Iip.Queue.WriteSize";
public final static String adminQueueReadSize = "MGIServer.Admin.Queue.ReadSize";
public final static String adminQueueProcessSize = "MGIServer.Admin.Queue.ProcessSize";
public final static String adminQueueWriteSize = "MGIServer.Admin.Queue.WriteSize";

/**
 * The suffixes below are appended to this prefix; e.g. dbUser is "MGIServer.DBConnection." +
 * "User" = "MGIServer.DBConnection.User".
 */
public final static String dbConnectionPrefix = "MGIServer.DBConnection.";
public final static String dbDriverKey = "Driver";
public final static String dbUrlKey = "URL";
public final static String dbUserKey = "User";
public final static String dbPasswordKey = "Pswd";
public final static String dbOriginalBlobKey = "OriginalBlob";
public final static String dbTypeKey  = "DBType";
public final static String dbPoolSizeKey  = "PoolSize";
public final static String dbImageTableKey = "ImageTable";
public final static String dbImagePathKey = "ImagePath";
public final static String dbImageKey = "Image";
public final static String dbCaseSensitiveKey = "CaseSensitive";

public final static String dotSeparator = ".";
/**
 * The driver and URL keys add a dotted database name, so oracleDriver is
 * "MGIServer.DBConnection.Driver.Oracle" and db2Url is "MGIServer.DBConnection.URL.Db2".
 */
public final static String oracleDriver = dbConnectionPrefix + dbDriverKey + dotSeparator + "Oracle";
public final static String db2Driver = dbConnectionPrefix + dbDriverKey + dotSeparator + "Db2";
public final static String oracleUrl = dbConnectionPrefix + dbUrlKey + dotSeparator + "Oracle";
public final static String db2Url = dbConnectionPrefix + dbUrlKey + dotSeparator + "Db2";
public final static String dbUser = dbConnectionPrefix + dbUserKey;
public final static String dbPassword = dbConnectionPrefix + dbPasswordKey;
public final static String dbOriginalBlob = dbConnectionPrefix + dbOriginalBlobKey;
public final static String dbType = dbConnectionPrefix + dbTypeKey;
public final static String dbPoolSize = dbConnectionPrefix + dbPoolSizeKey;
public final static String dbImageTable = dbConnectionPrefix + dbImageTableKey;
public final static String dbImagePath = dbConnectionPrefix + dbImagePathKey;
public final static String dbImage = dbConnectionPrefix + dbImageKey;
public final static String dbCaseSensitive = dbConnectionPrefix + dbCaseSensitiveKey;

/**
 * Calls PropertiesManager.setDefault once per key, passing every value as a string, numbers
 * included, so readers must parse them. Apart from user.timezone, it reads no properties itself.
 */
public static void applyDefaults()
   {
   // This literal key is the same string as adminStopTimeout.
   PropertiesManager.setDefault ("MGIServer.Admin.StopTimeout", "5");

   PropertiesManager.setDefault (delivery, valueOn);
   PropertiesManager.setDefault (iipPort, "8077");

   PropertiesManager.setDefault (imageMaxCvtKPixels, "1000");
   PropertiesManager.setDefault (imageQFactor, "80");
   PropertiesManager.setDefault (imageBackground, "0,0,0");
   PropertiesManager.setDefault (imageProgressive, valueOn);

   PropertiesManager.setDefault (watermarkMaxKPixels, "256");
   PropertiesManager.setDefault (fileRetrievalMaxOpenFiles, "50");
   // Stores names rather than ints: getPolicyName(authorizedYes) masks 0 to index 0, giving
   // "AUTHORIZED_YES", and getPolicyName(actionImage) gives index 4, "ACTION_IMAGE".
   PropertiesManager.setDefault (renderPolicyAccessDefault, RenderPolicy.getPolicyName (RenderPolicy.authorizedYes));
   PropertiesManager.setDefault (renderPolicyActionDefault, RenderPolicy.getPolicyName (RenderPolicy.actionImage));

   PropertiesManager.setDefault (sessionTimeout, "10");
   PropertiesManager.setDefault (sessionDropCookies, valueOn);
   PropertiesManager.setDefault (sessionForceUniqueLogin, valueOff);
   PropertiesManager.setDefault (sessionImageTimeout, "5");

   PropertiesManager.setDefault (errorCvtErrorAsImage, valueOff);
   // The key gets an empty string as its default instead of being left without one.
   PropertiesManager.setDefault (errorCvtErrorDirectory, "");

   // The backslashes are escaped in the Java literal, so the stored value is the Windows path
   // c:\temp\MGILogs.
   PropertiesManager.setDefault (sysLogFileDirectory, "c:\\temp\\MGILogs");
   PropertiesManager.setDefault (sysLogLoggingLevel, "Minimal");
   PropertiesManager.setDefault (sysLogConsoleLevel, "No_Log");
   PropertiesManager.setDefault (sysLogRestartPolicy, "Based_On_Size");
   PropertiesManager.setDefault (sysLogMaxSize, "1000");

   PropertiesManager.setDefault (usageLogEnable, valueOff);
   PropertiesManager.setDefault (usageLogFileName, "billinglog");
   PropertiesManager.setDefault (usageLogSerialNumber, "0");

   PropertiesManager.setDefault (cache, valueOff);
   PropertiesManager.setDefault (cacheSize, "10");
   PropertiesManager.setDefault (cacheLoadFactor, "75");

   PropertiesManager.setDefault (uv, valueOff);
   PropertiesManager.setDefault (uvEnablePastMaxZoom, valueOff);
   PropertiesManager.setDefault (uvZoomFactor, "100");
   PropertiesManager.setDefault (uvGridCount, "4");

   PropertiesManager.setDefault (uvImob, valueOff);
   PropertiesManager.setDefault (uvImobEnablePastMaxZoom, valueOff);

   // Read from the running JVM's user.timezone system property when this method runs, so the
   // default can differ from host to host; System.getProperty returns null if that property is
   // unset.
   String lTimeZoneId = System.getProperty ("user.timezone");
   PropertiesManager.setDefault (localeTimeZoneId, lTimeZoneId);
   PropertiesManager.setDefault (localeDefaultLanguage, "en");

   PropertiesManager.setDefault (httpMaxContentLength, "1000000");
   PropertiesManager.setDefault (httpRealm, "Image Server");

   PropertiesManager.setDefault (iipConcurrentThreads, "1");
   PropertiesManager.setDefault (iipWatchdogTickDuration, "50");
   PropertiesManager.setDefault (iipSpawnThreadAfterTicks, "3");
   PropertiesManager.setDefault (iipReadMaxThreads, "32");
   PropertiesManager.setDefault (iipKeepAliveMaxThreads, "16");
   PropertiesManager.setDefault (iipReadTimeout, "30000");
   PropertiesManager.setDefault (iipImplementMaxThreads, "8");
   PropertiesManager.setDefault (iipWriteMaxThreads, "32");

   // The admin listener is off by default, and its default port "8088" differs from the IIP port
   // "8077".
   PropertiesManager.setDefault (admin, valueOff);
   PropertiesManager.setDefault (adminPort, "8088");
   PropertiesManager.setDefault (adminHtml, "./AdminHTML/");
   PropertiesManager.setDefault (adminWatchdogTickDuration, "500");
   PropertiesManager.setDefault (adminSpawnThreadAfterTicks, "10");
   PropertiesManager.setDefault (adminReadMaxThreads, "4");
   PropertiesManager.setDefault (adminKeepAliveMaxThreads, "4");
   PropertiesManager.setDefault (adminReadTimeout, "60000");
   PropertiesManager.setDefault (adminImplementMaxThreads, "4");
   PropertiesManager.setDefault (adminWriteMaxThreads, "4");

   PropertiesManager.setDefault (controlServerAddress, "127.0.0.1");
   PropertiesManager.setDefault (controlServerUseProxy, valueOff);
   PropertiesManager.setDefault (controlServerTransmitTotals, valueOff);
   PropertiesManager.setDefault (controlServerFile, "/ZoomServerManager/dummy.htm");

   PropertiesManager.setDefault (assistantTemplateFile, uvAssistantPage);

   // All six queue sizes, for both IIP and admin, default to "1000".
   PropertiesManager.setDefault (iipQueueReadSize,"1000");
   PropertiesManager.setDefault (iipQueueProcessSize,"1000");
   PropertiesManager.setDefault (iipQueueWriteSize,"1000");
   PropertiesManager.setDefault (adminQueueReadSize,"1000");
   PropertiesManager.setDefault (adminQueueProcessSize,"1000");
   PropertiesManager.setDefault (adminQueueWriteSize,"1000");

   // Driver class names and URLs are set for both database types, whatever dbType holds.
   PropertiesManager.setDefault (oracleDriver, "oracle.jdbc.driver.OracleDriver");
   PropertiesManager.setDefault (db2Driver, "COM.ibm.db2.jdbc.app.DB2Driver");
   PropertiesManager.setDefault (oracleUrl, "jdbc:oracle:oci8:@zoom");
   PropertiesManager.setDefault (db2Url, "jdbc:db2:ZOOM");
   PropertiesManager.setDefault (dbUser, "zoomserver");
   PropertiesManager.setDefault (dbPassword, "<db-password>");
   // dbOriginalBlob and dbCaseSensitive take lowercase "true"/"false", not the uppercase
   // valueTrue/valueFalse or ON/OFF used by the other switches.
   PropertiesManager.setDefault (dbOriginalBlob, "true");
   PropertiesManager.setDefault (dbType, "Oracle");
   PropertiesManager.setDefault (dbPoolSize, "100");
   PropertiesManager.setDefault (dbImageTable, "ZoomImages");
   PropertiesManager.setDefault (dbImagePath, "ImagePath");
   PropertiesManager.setDefault (dbImage, "Image");
   PropertiesManager.setDefault (dbCaseSensitive, "false");

   PropertiesManager.setDefault (registrationCdKey, "<cd-key>");

   }
}
