/*
 * Builds the pages of a server administration tool. Each public handler fills templateValues,
 * which maps template tags to text, and tableBuilder, which holds repeating rows, using data from
 * the server controllers, the two resource bundles and the request parameters. It then calls
 * renderTemplate, which merges the template at filePath and appends the result to outputBuffer,
 * and getData returns that buffer. The constructor chooses the template from a result type and
 * resolves its locale directory through SetFilePath, and ErrorsAndMessages can switch to a message
 * template later. Some handlers also change server properties or server state before they render.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Result;

import com.aldalor.apps.zoom.server.LpServer.Module.Admin.AdminExtension;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Key.AdminKeys;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Locale.AdminTranslator;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Exception.AdminException;
import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.session.Application;
import com.aldalor.apps.zoom.server.LpServer.core.VirtualDirectoryEntry;
import com.aldalor.apps.zoom.server.LpServer.core.VirtualDirectoryManager;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.util.template.BundleOptions;
import com.aldalor.apps.zoom.server.LpServer.util.template.RepeatModel;
import com.aldalor.apps.zoom.server.LpServer.util.template.RepeatRow;
import com.aldalor.apps.zoom.server.LpServer.util.template.TemplateRenderer;
import com.aldalor.apps.zoom.server.LpServer.util.RepeatBuilder;
import com.aldalor.apps.zoom.server.LpServer.api.LicenseController;
import com.aldalor.apps.zoom.server.LpServer.api.SessionStatus;
import com.aldalor.apps.zoom.server.LpServer.api.Statistics;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;
import com.aldalor.apps.zoom.server.LpServer.core.events.cache.CacheController;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.database.DbSettings;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class AdminProcessStandard {
  private static final String READ_MODE = "r";
  
  /**
   * Keeps the text before the asterisk, so the prefix ends with a dot; appending an alias gives
   * the full property key of one virtual directory entry.
   */
  private static final String VIRTUAL_DIR_PREFIX = "MGIServer.Image.VirtualDirectory.*"
      .substring(0, "MGIServer.Image.VirtualDirectory.*".indexOf("*"));
  
  private static final String PATH_SEPARATOR = "/";
  
  /**
   * Starting estimate of bytes per line for tail reading; readTailLines begins with the same value
   * 80 and then refines it from what it actually reads.
   */
  private static final int AVG_LINE_LENGTH = 80;
  
  /**
   * Divisor that turns the cache byte sizes in CacheStats into whole megabytes; for example
   * 104857600 bytes becomes 100.
   */
  private static final int BYTES_PER_MB = 1024 * 1024;
  
  private static final String PRINT_THREADS_MESSAGE = "Printed threads to current syslog";
  
  private static final String SKIP_END_DATE_KEY = "SKIP_END_DATE";
  
  /**
   * Count that stands for "no limit"; LicenseInfoForm compares its license figures against the
   * same value 999999 and shows the bundle's Unlimited text instead of the number.
   */
  private static final int UNLIMITED_COUNT = 999999;
  
  /**
   * Year at or beyond which LicenseInfoForm treats the license end date as unlimited, setting the
   * skip-end-date marker instead of printing a date.
   */
  private static final int UNLIMITED_YEAR = 3000;
  
  /**
   * Shared bundle that maps form field keys to property names (for example "AvProperty.<key>",
   * "Property.<key>", "HCProperty.<key>") and to template tag names ("AvTag.", "Tag.", "HCTag.").
   */
  ResourceBundle internalResources = AdminExtension.ms_internalResourceTable;
  
  File configFile;
  
  LineNumberReader lineReader;
  
  StringTokenizer tokenizer;
  
  String lastValue;
  
  int lastCount;
  
  int lastIndex;
  
  int pageType;
  
  String filePath;
  
  /**
   * Tag name to replacement text for the template merge; handlers only add entries, so values from
   * earlier calls on the same instance stay in place.
   */
  Hashtable templateValues;
  
  /**
   * Collects the repeating tables (log lists, image counts, virtual directories) that
   * renderTemplate hands to the merge engine together with templateValues.
   */
  BundleOptions tableBuilder;
  
  /**
   * Response body; renderTemplate and Generic append to it, and getData returns everything written
   * so far, or an empty array if nothing was rendered.
   */
  ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
  
  /**
   * Localized display strings such as state names, "ScreenValue.NA" and "ScreenValue.Unlimited",
   * kept apart from internalResources, which holds key mappings.
   */
  ResourceBundle screenBundle;
  
  AdminValidateInput validator;
  
  /**
   * Locale used to find the template directory and to format dates and numbers; SetFilePath
   * replaces it with plain English when the localized template file does not exist.
   */
  Locale locale;
  
  /**
   * Picks the template for the result type: 0 gives Admin.html, 21 gives StatusRestart.html, 42,
   * 46 and 400 pick none, and any other value treats path as the file name. For the no-template
   * types filePath stays null until a later SetFilePath, for example through ErrorsAndMessages.
   * The response defaults to status 200 and mime type 4; handlers may later override the status
   * with 404 or 500.
   */
  public AdminProcessStandard(ResourceBundle screenBundle, int resultType, String path,
      Locale locale, HttpResponse httpResponse) {
    this.templateValues = new Hashtable();
    this.tableBuilder = new BundleOptions();
    this.validator = new AdminValidateInput();
    // The locale is assigned before SetFilePath runs, because SetFilePath reads this.locale to
    // find the localized template directory.
    this.locale = locale;
    boolean evaluationLicense = ServerGateway.getLicenseController().isTrial();
    // A valid license or a trial license sets the marker, so either one unlocks the enterprise
    // part of the page; the blank value carries no text, and only the entry's presence matters.
    if (ServerGateway.getLicenseController().isValid() || evaluationLicense)
      this.templateValues.put("Ac.AdminOpenEnterprise", " ");
    String fileName = "";
    boolean loadFile = true;
    switch (resultType) {
      case 0:
        fileName = "Admin.html";
        break;
      case 21:
        fileName = "StatusRestart.html";
        break;
      case 42:
      case 46:
      case 400:
        loadFile = false;
        break;
      default:
        fileName = path;
        break;
    } 
    if (loadFile)
      SetFilePath(fileName, httpResponse); 
    httpResponse.setMimeType(4);
    httpResponse.setCount(200);
    this.screenBundle = screenBundle;
    this.pageType = resultType;
  }
  
  /**
   * Puts the full version string from the license controller under "Server.Version" and renders
   * the current template.
   */
  public void AboutVersion(HttpResponse httpResponse) {
    String version = ServerGateway.getLicenseController().getFullVersion();
    this.templateValues.put("Server.Version", version);
    renderTemplate(httpResponse);
  }
  
  /**
   * Builds one repeat table with a row per archived syslog file, holding its absolute path and
   * bare name at the row's index, so row 0 is the first file the controller returns.
   */
  public void ArchivedLogFiles(HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminResult.ArchivedLogFiles");
    File[] archivedLogs = ServerGateway.getSysLogController().getArchivedFiles();
    RepeatModel resultTable = this.tableBuilder.appendNew();
    for (int i = 0; i < archivedLogs.length; i++) {
      resultTable.setEntry(i, "Value.FullPath", archivedLogs[i].getAbsolutePath());
      resultTable.setEntry(i, "Value.Name", archivedLogs[i].getName());
    } 
    renderTemplate(httpResponse);
  }
  
  /**
   * Only the parameter keys matter here; their values are never read. Each key is looked up as
   * "AvProperty.<key>" to get a server property name, and keys with no mapping are skipped
   * silently.
   */
  public void AvPropertiesGetForm(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.AvPropertiesGetForm");
    Enumeration keys = parmTable.keys();
    while (keys.hasMoreElements()) {
      String propertyIndex = (String)keys.nextElement();
      String propertyName = LocaleUtil.getBundleStringOrNull(this.internalResources, 
          (new StringBuffer("AvProperty.")).append(propertyIndex).toString());
      if (propertyName != null) {
        String propertyValue = ServerGateway.getPropertyController().getProperty(propertyName);
        String formFieldContents;
        // A missing property shows the localized NA text; a present value is HTML-escaped before
        // AdminTranslator converts it for display.
        if (propertyValue == null) {
          formFieldContents = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
              "ScreenValue.NA");
        } else {
          formFieldContents = StringUtil.escapeHtml(propertyValue);
        } 
        formFieldContents = AdminTranslator.Translate(propertyIndex, 
            formFieldContents, this.internalResources, this.screenBundle);
        String tagName = LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("AvTag.")).append(propertyIndex).toString());
        // The value reaches the page only if the bundle also defines "AvTag.<key>"; without a tag
        // name the fetched value is dropped.
        if (tagName != null)
          this.templateValues.put(tagName, formFieldContents); 
      } 
    } 
    renderTemplate(httpResponse);
  }
  
  /**
   * Prepares the page shown after an update of these settings. Three keys are on/off switches, and
   * the bundle entries "Av.ImageProgressive", "Av.SessionDropCookies" and "Av.IIPObjFile" name
   * them. For those keys the matching On or Off option is marked SELECTED; every other mapped key
   * gets its raw property value, or NA, under its "AvTag." tag.
   */
  public void AvPropertiesPostForm(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.AvPropertiesPostForm");
    Enumeration keys = parmTable.keys();
    while (keys.hasMoreElements()) {
      String propertyIndex = (String)keys.nextElement();
      String propertyName = LocaleUtil.getBundleStringOrNull(this.internalResources, 
          (new StringBuffer("AvProperty.")).append(propertyIndex).toString());
      if (propertyIndex != null && propertyName != null) {
        String formFieldContents = ServerGateway.getPropertyController().getProperty(propertyName);
        if (propertyIndex.equals(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            "Av.ImageProgressive"))) {
          // When the property is unset, no option is marked, so the template shows its own default
          // selection.
          if (formFieldContents != null)
            selectOnOffTag(formFieldContents, "AvTag", propertyIndex); 
        } else if (propertyIndex.equals(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            "Av.SessionDropCookies"))) {
          if (formFieldContents != null)
            selectOnOffTag(formFieldContents, "AvTag", propertyIndex); 
        } else if (propertyIndex.equals(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            "Av.IIPObjFile"))) {
          if (formFieldContents != null)
            selectOnOffTag(formFieldContents, "AvTag", propertyIndex); 
        } else {
          // Unlike the GET form, this branch puts the property text in without HTML escaping or
          // translation.
          if (formFieldContents == null)
            formFieldContents = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
                "ScreenValue.NA"); 
          String tagName = LocaleUtil.getBundleStringOrNull(this.internalResources, 
              (new StringBuffer("AvTag.")).append(propertyIndex).toString());
          if (tagName != null)
            this.templateValues.put(tagName, formFieldContents); 
        } 
      } 
    } 
    renderTemplate(httpResponse);
  }
  
  /**
   * Returns the bytes of the last lineCount lines of targetFile. It steps back from a search end
   * by averageLineLength times the remaining count, discards the partial line at the landing
   * point, and counts whole lines up to the search end. Example with 10 wanted lines in a
   * 10000-byte file: the first guess covers 800 bytes and starts at 9200. If only 8 lines follow,
   * the search end moves back to where those lines begin, 2 lines remain, and the estimate becomes
   * 800/8*110/100 = 110.
   */
  private byte[] readTailLines(int lineCount, File targetFile) throws AdminException {
    try {
      RandomAccessFile targetFileReader = new RandomAccessFile(targetFile, "r");
      long fileLength = targetFileReader.length();
      long averageLineLength = 80L;
      long searchEndOffset = fileLength;
      int remainingLines = lineCount;
      long startOffset;
      // Step back from the end by an estimated byte count, count the lines found
      // and refine the average line length until enough lines are covered.
      while (true) {
        long linesByteCount = averageLineLength * remainingLines;
        long readStartOffset = searchEndOffset - linesByteCount;
        long linesRead = 0L;
        // A backward step that reaches the start of the file ends the search, and the whole file
        // is returned; this also covers files shorter than the requested lines.
        if (readStartOffset <= 0L) {
          startOffset = 0L;
          break;
        } 
        targetFileReader.seek(readStartOffset);
        // Discards the rest of the line the seek landed in, so counting starts on a line boundary;
        // originStartOffset marks the first whole line.
        targetFileReader.readLine();
        long originStartOffset = targetFileReader.getFilePointer();
        while (targetFileReader.getFilePointer() < searchEndOffset) {
          targetFileReader.readLine();
          linesRead++;
        } 
        if (linesRead < remainingLines) {
          searchEndOffset = originStartOffset;
          remainingLines = (int)(remainingLines - linesRead);
          // No complete line fit in the window, so the per-line estimate doubles and the next pass
          // looks further back; otherwise the division below would be by zero.
          if (linesRead == 0L) {
            averageLineLength *= 2L;
            continue;
          } 
          // The new estimate is the observed bytes per line plus 10 percent, so the next pass
          // tends to overshoot rather than fall short.
          averageLineLength = linesByteCount / linesRead * 110L / 100L;
          continue;
        } 
        // More lines were found than still needed, so it skips the surplus from the front of this
        // window; the next pointer is the start of the first wanted line.
        targetFileReader.seek(originStartOffset);
        for (int i = 0; i < linesRead - remainingLines; i++)
          targetFileReader.readLine(); 
        startOffset = targetFileReader.getFilePointer();
        break;
      } 
      // Everything from the chosen start to the end of the file is read in one go; the length is
      // cast to int, so the tail must fit in an array.
      byte[] buffer = new byte[(int)(fileLength - startOffset)];
      targetFileReader.seek(startOffset);
      targetFileReader.read(buffer);
      targetFileReader.close();
      return buffer;
    } catch (FileNotFoundException e) {
      SysLog.WriteCriticalErrorLog((new StringBuffer(
            "Administration Tool Error: Unable to open file ")).append(targetFile).append(". ")
          .append(e.toString()).toString(), 0);
      throw new AdminException(e.getMessage());
    } catch (IOException e) {
      SysLog.WriteCriticalErrorLog((new StringBuffer(
            "Administration Tool Error: Unable to open file ")).append(targetFile).append(". ")
          .append(e.toString()).toString(), 0);
      throw new AdminException(e.getMessage());
    } 
  }
  
  /**
   * Fills the cache page: state text, a marker when caching is on, server time and the last clear
   * time. It also shows the maximum size in MB, the percentage in use and the hit rate. Example: a
   * maximum of 104857600 bytes and a current size of 52428800 give 100 MB and 50; 30 hits out of
   * 120 requests give 25.
   */
  public void CacheStats(HttpResponse httpResponse) {
    CacheController lmc = ServerGateway.getCacheController();
    String cacheValue;
    if (lmc.isCaching()) {
      cacheValue = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
          "CacheState.ScreenValue.On");
      this.templateValues.put("Ifdef.CacheOn", " ");
    } else {
      cacheValue = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
          "CacheState.ScreenValue.Off");
    } 
    this.templateValues.put("Value.Cache.State", cacheValue);
    this.templateValues.put("Value.ServerDate", LocaleUtil.formatCurrentDateTime(this.locale));
    this.templateValues.put("Value.Cache.ClearedDate", 
        LocaleUtil.formatDateTime(this.locale, lmc.getClearedTime()));
    int diskCacheSize = lmc.getMaxSize();
    int currentDiskCacheSize = lmc.getCurrentSize();
    // Both percentages stay 0 when their divisor is zero, so an unsized cache or one with no
    // requests yet renders 0 instead of failing.
    int currentDiskCachePercentageUsed = 0;
    if (diskCacheSize != 0)
      currentDiskCachePercentageUsed = (int)(currentDiskCacheSize * 100L / 
          diskCacheSize); 
    long currentImageCount = lmc.getRequestCount();
    long currentHits = lmc.getFoundCount();
    int currentHitPercentage = 0;
    if (currentImageCount != 0L)
      currentHitPercentage = (int)(currentHits * 100L / currentImageCount); 
    this.templateValues.put("Value.Cache.MaxSize", 
        StringUtil.intToString(diskCacheSize / BYTES_PER_MB));
    this.templateValues.put("Value.Cache.InUse", 
        StringUtil.intToString(currentDiskCachePercentageUsed));
    this.templateValues.put("Value.Cache.HitRate", 
        StringUtil.intToString(currentHitPercentage));
    renderTemplate(httpResponse);
  }
  
  /**
   * Marks the option of the language select that matches the stored code (en, fr, de or ja, in any
   * case) with SELECTED under "Tag.<breadCrumb>.<code>". Any other code selects the Custom option
   * and puts the raw code into "DefaultLanguage.Custom" so the page can show it.
   */
  private void selectLanguageTag(String value, String breadCrumb) {
    if (value.equalsIgnoreCase("en")) {
      // The tag name comes from the bundle; if the lookup yields null, Hashtable.put throws
      // NullPointerException, so the bundle must define every option tag used here.
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(breadCrumb).append(".en").toString()), "SELECTED");
    } else if (value.equalsIgnoreCase("fr")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(breadCrumb).append(".fr").toString()), "SELECTED");
    } else if (value.equalsIgnoreCase("de")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(breadCrumb).append(".de").toString()), "SELECTED");
    } else if (value.equalsIgnoreCase("ja")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(breadCrumb).append(".ja").toString()), "SELECTED");
    } else {
      this.templateValues.put("DefaultLanguage.Custom", value);
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(breadCrumb).append(".Custom").toString()), 
          "SELECTED");
    } 
  }
  
  /**
   * Types 1, 2 and 3 switch the template to the plain message, validation error or database update
   * message page; any other type keeps the current filePath. Every parameter entry is then copied
   * as is, so the caller's keys, for example "1", become the template tags that carry the message
   * text.
   */
  public void ErrorsAndMessages(int resultType, Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.ErrorsAndMessages");
    switch (resultType) {
      case 1:
        SetFilePath("Messages.html", httpResponse);
        break;
      case 2:
        SetFilePath("ValidationErrors.html", httpResponse);
        break;
      case 3:
        SetFilePath("ACMessageDBUpdate.html", httpResponse);
        break;
    } 
    Enumeration keys = parmTable.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      // Values are cast to String, so a caller that puts a non-String value into parmTable gets a
      // ClassCastException.
      String value = (String)parmTable.get(key);
      this.templateValues.put(key, value);
    } 
    renderTemplate(httpResponse);
  }
  
  /**
   * Copies the template file into the response unchanged, without any tag merging, for pages that
   * need no dynamic values. A read failure logs the error and sets status 404, leaving the buffer
   * empty.
   */
  public void Generic(HttpResponse httpResponse) {
    SysLog.WriteDebugLog((new StringBuffer(
          "AdminExtension.AdminProcessStandard.Generic: ")).append(this.filePath).toString());
    try {
      byte[] buffer = StringUtil.readFileBytes(this.filePath);
      BufferedOutputStream bos = new BufferedOutputStream(this.outputBuffer);
      bos.write(buffer, 0, buffer.length);
      bos.flush();
      // Closing the wrapper also closes outputBuffer, but closing a ByteArrayOutputStream has no
      // effect, so getData can still read the bytes.
      bos.close();
    } catch (IOException e) {
      SysLog.WriteCriticalErrorLog(
          (new StringBuffer("Administration Tool Error: ")).append(e.toString())
          .toString(), 0);
      httpResponse.setCount(404);
      return;
    } 
  }
  
  /**
   * The help link in the side menu depends on the edition; AdminKeys decides which one is active,
   * and the link names a different help page for each.
   */
  public void GetSideMenu(HttpResponse httpResponse) {
    if (AdminKeys.IsEnterpriseEdition()) {
      SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.GetSideMenu: Enterprise");
      this.templateValues.put("SideMenu.Help", "HelpEE.html");
    } else {
      SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.GetSideMenu: Standard");
      this.templateValues.put("SideMenu.Help", "HelpSE.html");
    } 
    renderTemplate(httpResponse);
  }
  
  /**
   * Writes the last lines of a log file straight into the response as mime type 3. An empty or
   * null name means the current syslog. The file must resolve to the current or an archived
   * syslog, and the line count must be positive. Any AdminException or NullPointerException along
   * the way ends in status 404 instead of content.
   */
  public void GetSysLogData(int lines, String logFileName, HttpResponse response) {
    try {
      if (logFileName == null || logFileName.equals(""))
        logFileName = ServerGateway.getSysLogController().getSysLogFileName(); 
      File syslogFile = new File(logFileName);
      // This check runs before any read, so a request path can only reach files the syslog
      // controller reports as its own.
      if (!isSysLogFile(syslogFile))
        throw new AdminException((new StringBuffer(
              "Not a log file - ")).append(logFileName).toString()); 
      if (lines > 0) {
        response.write(readTailLines(lines, syslogFile));
      } else {
        throw new AdminException((new StringBuffer(
              "Illegal line count - ")).append(lines).toString());
      } 
      response.setMimeType(3);
      response.setCount(200);
    } catch (AdminException|NullPointerException ae) {
      response.setCount(404);
    } 
  }
  
  /**
   * Compares canonical paths, which resolve relative parts and links, so different spellings of
   * the same file still match and other files are refused. It accepts the current log or any
   * archived log, skips null entries, and treats any IOException as not a log file.
   */
  private boolean isSysLogFile(File file) {
    try {
      String target = file.getCanonicalPath();
      String current = ServerGateway.getSysLogController().getSysLogFileName();
      if (current != null && new File(current).getCanonicalPath().equals(target))
        return true; 
      File[] archived = ServerGateway.getSysLogController().getArchivedFiles();
      if (archived != null)
        for (int i = 0; i < archived.length; i++) {
          if (archived[i] != null && archived[i].getCanonicalPath().equals(target))
            return true; 
        }  
    } catch (IOException e) {
      return false;
    } 
    return false;
  }
  
  /**
   * Shows request counts per image for one time bucket. BucketID must be a decimal millisecond
   * value: 0 means the application's overall status, and any other value starts a time range at
   * that instant. A missing or non-numeric BucketID throws NumberFormatException from the Long
   * constructor.
   */
  public void ImageStatistics(Hashtable parmTable, HttpResponse httpResponse) {
    String sId = (String)parmTable.get("BucketID");
    String title = (String)parmTable.get("Title");
    this.templateValues.put("Value.Title", title);
    Long l = new Long(sId);
    Calendar cstart = Calendar.getInstance();
    Application application = ServerGateway.getStateController().getApplication();
    Statistics s;
    if (l.longValue() == 0L) {
      s = application.getStatus();
    } else {
      cstart.setTime(new Date(l.longValue()));
      s = application.setTimeRange(cstart);
    } 
    // With no statistics the method returns before rendering, so the response body stays empty
    // while the status keeps its earlier value.
    if (s == null) {
      System.out.println("Server Total = Null");
      return;
    } 
    Enumeration imageNames = s.getNames();
    // With no image names it renders the server status page values instead, into the same
    // template.
    if (imageNames == null) {
      ServerStatus(httpResponse);
      return;
    } 
    Vector items = new Vector(32);
    while (imageNames.hasMoreElements()) {
      String imageName = (String)imageNames.nextElement();
      long count = s.getCountFor(imageName);
      Hashtable repeatFields = new Hashtable(2);
      repeatFields.put("Value.ImagePath", imageName);
      repeatFields.put("Value.RequestCount", String.valueOf(count));
      // Each row is keyed by its count as a Long, and Collections.sort orders the rows by
      // RepeatRow's natural ordering over that key before they become the table.
      RepeatRow sortableRow = new RepeatRow(new Long(count), repeatFields);
      items.addElement(sortableRow);
    } 
    Collections.sort(items);
    RepeatModel sortedTable = RepeatModel.interleave(items, 1);
    this.tableBuilder.append(sortedTable);
    renderTemplate(httpResponse);
  }
  
  /**
   * Fills the license page. The state text comes from "LicenseState.ScreenValue.State.<n>", where
   * n is getLicenseCount. Missing strings become a single space so the page never shows a gap. The
   * limits show the Unlimited text when they equal 999999, and the edition label depends on the
   * trial and valid flags and on getMaxUsers.
   */
  public void LicenseInfoForm(HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.LicenseInfoForm");
    LicenseController lm = ServerGateway.getLicenseController();
    int licenseState = ServerGateway.getLicenseController().getLicenseCount();
    String licenseValue = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
        (new StringBuffer("LicenseState.ScreenValue.State."))
        .append(StringUtil.intToString(licenseState)).toString());
    String licenseKey = lm.getLicenseKey();
    String productName = lm.getProductName();
    String version = StringUtil.intToString(lm.getVersion());
    int licenseMaxRequestRate = lm.getMaxUsers();
    int licenseExpiryDays = lm.getExpiryDays();
    boolean licenseValid = lm.isValid();
    boolean licenseEval = lm.isTrial();
    lm.isExpired();
    if (licenseValue == null)
      licenseValue = " "; 
    if (licenseKey == null)
      licenseKey = " "; 
    if (productName == null)
      productName = " "; 
    if (version == null)
      version = " "; 
    String maxImagesValue = null;
    if (licenseMaxRequestRate == 999999) {
      maxImagesValue = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
          "ScreenValue.Unlimited");
    } else {
      maxImagesValue = StringUtil.intToString(licenseMaxRequestRate);
    } 
    String maxProcessorsValue = null;
    if (licenseExpiryDays == 999999) {
      maxProcessorsValue = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
          "ScreenValue.Unlimited");
    } else {
      maxProcessorsValue = StringUtil.intToString(licenseExpiryDays);
    } 
    StringBuffer temp = new StringBuffer();
    // Edition choice, checked in order: a trial license gives Developer up to 49 and Enterprise
    // above; otherwise a valid license gives Merchant up to 1999 and Pro above; otherwise the
    // result is Soho up to 174 and SmallBusiness above. Example: a valid, non-trial license with
    // 2000 gives Pro.
    if (licenseEval) {
      if (licenseMaxRequestRate <= 49) {
        temp.append(LocaleUtil.getBundleStringOrNull(this.screenBundle, 
              "LicenseEdition.ScreenValue.Developer"));
      } else {
        temp.append(LocaleUtil.getBundleStringOrNull(this.screenBundle, 
              "LicenseEdition.ScreenValue.Enterprise"));
      } 
    } else if (licenseValid) {
      if (licenseMaxRequestRate <= 1999) {
        temp.append(LocaleUtil.getBundleStringOrNull(this.screenBundle, 
              "LicenseEdition.ScreenValue.Merchant"));
      } else {
        temp.append(LocaleUtil.getBundleStringOrNull(this.screenBundle, 
              "LicenseEdition.ScreenValue.Pro"));
      } 
    } else if (licenseMaxRequestRate <= 174) {
      temp.append(LocaleUtil.getBundleStringOrNull(this.screenBundle, 
            "LicenseEdition.ScreenValue.Soho"));
    } else {
      temp.append(LocaleUtil.getBundleStringOrNull(this.screenBundle, 
            "LicenseEdition.ScreenValue.SmallBusiness"));
    } 
    this.templateValues.put("Value.License.Status", licenseValue);
    this.templateValues.put("Value.License.Username", licenseKey);
    this.templateValues.put("Value.License.Company", productName);
    this.templateValues.put("Value.License.Serial", version);
    this.templateValues.put("Value.License.Editions", temp.toString());
    this.templateValues.put("Value.License.MaxProcessors", maxProcessorsValue);
    this.templateValues.put("Value.License.MaxImages", maxImagesValue);
    // Style 2 is DateFormat.MEDIUM. This formatter uses the JVM default locale, not this.locale,
    // though its calendar is replaced by the license end date's calendar below.
    DateFormat df = DateFormat.getDateInstance(2);
    GregorianCalendar endDate = (GregorianCalendar)lm.getStartTime();
    String endDateDisplay = new String("");
    if (endDate != null) {
      // Field 1 is Calendar.YEAR. A year of 3000 or later counts as no end, so the page gets the
      // skip marker and the Unlimited text instead of a date.
      if (endDate.get(1) >= 3000) {
        this.templateValues.put("SKIP_END_DATE", "");
        endDateDisplay = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
            "ScreenValue.Unlimited");
      } else {
        df.setCalendar((Calendar)endDate);
        endDateDisplay = df.format(endDate.getTime());
      } 
    } 
    this.templateValues.put("Value.License.EndDate", endDateDisplay);
    String cdKey = ServerGateway.getPropertyController()
      .getProperty("MGIServer.Registration.CDKey.MGI");
    if (cdKey != null) {
      // Only the text before the first comma is shown; a stored value "AAAA,BBBB" displays as
      // "AAAA", and a value without a comma is shown whole.
      String cdKeyMGI = cdKey.indexOf(',') < 0 ? cdKey : cdKey.substring(0, 
          cdKey.indexOf(','));
      this.templateValues.put("Value.License.Key", cdKeyMGI);
    } else {
      this.templateValues.put("Value.License.Key", LocaleUtil.getBundleStringOrNull(this.screenBundle, 
            "ScreenValue.NA"));
    } 
    renderTemplate(httpResponse);
  }
  
  /**
   * Marks the log rotation frequency option that matches the stored value, ignoring case.
   * BASED_ON_SIZE maps to the ".Size" option; an unknown value marks nothing, so the template's
   * default stays selected.
   */
  private void selectFrequencyTag(String value, String bread) {
    if (value.equalsIgnoreCase("NEVER")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(bread).append(".Never").toString()), 
          "SELECTED");
    } else if (value.equalsIgnoreCase("DAILY")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(bread).append(".Daily").toString()), 
          "SELECTED");
    } else if (value.equalsIgnoreCase("WEEKLY")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(bread).append(".Weekly").toString()), 
          "SELECTED");
    } else if (value.equalsIgnoreCase("MONTHLY")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(bread).append(".Monthly").toString()), 
          "SELECTED");
    } else if (value.equalsIgnoreCase("BASED_ON_SIZE")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(bread).append(".Size").toString()), 
          "SELECTED");
    } 
  }
  
  /**
   * Marks the matching log level option, ignoring case. Debug also sets the
   * "ifdef.LogSetting.Debug" marker so the page can show debug-only content; an unknown level
   * marks nothing.
   */
  private void selectLogLevelTag(String value, String bread) {
    if (value.equalsIgnoreCase("No Log")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(bread).append(".NoLog").toString()), 
          "SELECTED");
    } else if (value.equalsIgnoreCase("Minimal")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(bread).append(".Minimal").toString()), 
          "SELECTED");
    } else if (value.equalsIgnoreCase("Standard")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(bread).append(".Standard").toString()), 
          "SELECTED");
    } else if (value.equalsIgnoreCase("Tracking")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(bread).append(".Tracking").toString()), 
          "SELECTED");
    } else if (value.equalsIgnoreCase("Debug")) {
      this.templateValues.put("ifdef.LogSetting.Debug", " ");
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(bread).append(".Debug").toString()), 
          "SELECTED");
    } 
  }
  
  /**
   * Dumps the thread groups to the syslog, then reuses the message page: type 1 selects
   * Messages.html and the text goes in under tag "1".
   */
  public void PrintThreadsToSysLog(HttpResponse httpResponse) {
    ServerGateway.getSysLogController().dumpThreadGroups();
    Hashtable parmTable = new Hashtable();
    parmTable.put("1", "Printed threads to current syslog");
    ErrorsAndMessages(1, parmTable, httpResponse);
  }
  
  /**
   * Carries out Run, Pause or Stop, matched without regard to case; any other or missing action
   * does nothing. It writes nothing to the response, so the caller must render a page afterwards.
   * The stop timeout defaults to 5 when the property cannot be read.
   */
  public void PushButtonServerController(Hashtable parmTable) {
    String start = "Run";
    String pause = "Pause";
    String stop = "Stop";
    String action = (String)parmTable.get("Action");
    int stopTimeout = 5;
    int platformId = Environment.GetOsCategory();
    try {
      stopTimeout = ServerGateway.getPropertyController()
        .getIntProperty("MGIServer.Admin.StopTimeout");
    } catch (PropertyException e) {
      SysLog.WriteDebugLog((new StringBuffer(
            "Admin Request: Error loading property MGIServer.Admin.StopTimeout. Using default ")).append(stopTimeout).toString());
    } 
    if (start.equalsIgnoreCase(action)) {
      ServerGateway.getStateController().start();
    } else if (pause.equalsIgnoreCase(action)) {
      // Pause only takes effect on OS category 1; on other platforms the request is only logged.
      if (platformId == 1) {
        ServerGateway.getStateController().pause(stopTimeout);
      } else {
        SysLog.WriteDebugLog("AdminExtension.PushButtonServerController: UNIX no pause");
      } 
    } else if (stop.equalsIgnoreCase(action)) {
      ServerGateway.getStateController().stop(stopTimeout);
    } 
  }
  
  /**
   * Merges the template at filePath with templateValues and tableBuilder for this.locale and
   * appends the result to the response body. filePath must be set first, through the constructor
   * or SetFilePath. On a merge failure it logs a critical error and sets status 500, and no bytes
   * are added.
   */
  void renderTemplate(HttpResponse httpResponse) {
    try {
      byte[] resultData = TemplateRenderer.mergeFile(this.filePath, this.locale, 
          this.templateValues, this.tableBuilder);
      setData(resultData);
    } catch (UnsupportedEncodingException e) {
      SysLog.WriteCriticalErrorLog(
          (new StringBuffer("Administration Tool Error: Merge engine failed to merge dynamic text. "))
          .append(e.toString()).toString(), 0);
      httpResponse.setCount(500);
      return;
    } catch (IOException e) {
      SysLog.WriteCriticalErrorLog(
          (new StringBuffer("Administration Tool Error: Merge engine failed to merge dynamic text. "))
          .append(e.toString()).toString(), 0);
      httpResponse.setCount(500);
      return;
    } 
  }
  
  /**
   * Loads server settings into the form. Each parameter key maps through "Property.<key>" to a
   * property name, and unmapped keys are skipped. Unset properties show as empty text. Values pass
   * through AdminTranslator, and the result goes under the bundle's "Tag.<key>" name.
   */
  public void ServerPropertiesGetForm(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog(
        "AdminExtension.AdminProcessStandard.ServerPropertiesGetForm");
    Enumeration keys = parmTable.keys();
    while (keys.hasMoreElements()) {
      String propertyIndex = (String)keys.nextElement();
      String propertyName = LocaleUtil.getBundleStringOrNull(this.internalResources, 
          (new StringBuffer("Property.")).append(propertyIndex).toString());
      if (propertyName != null) {
        String formFieldContents = ServerGateway.getPropertyController().getProperty(propertyName);
        if (formFieldContents == null)
          formFieldContents = ""; 
        formFieldContents = AdminTranslator.Translate(propertyIndex, 
            formFieldContents, this.internalResources, this.screenBundle);
        String logSizeProperty = LocaleUtil.getBundleStringOrNull(this.internalResources, 
            "Property.FLD9");
        // The field named by "Property.FLD9" holds the log size in bytes but is shown in whole
        // kilobytes by integer division: 1048576 shows as "1024" and 1500 as "1". A value that is
        // not an integer is shown unchanged.
        if (propertyIndex.equals(logSizeProperty) && formFieldContents != null)
          try {
            int logSizeInBytes = Integer.parseInt(formFieldContents);
            formFieldContents = StringUtil.intToString(logSizeInBytes / 1024);
          } catch (NumberFormatException e) {
            SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessStandard.ServerPropertiesGetForm: Log Size property is not an integer");
          }  
        String tagName = LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("Tag.")).append(propertyIndex).toString());
        if (tagName != null)
          this.templateValues.put(tagName, formFieldContents); 
      } 
    } 
    renderTemplate(httpResponse);
  }
  
  /**
   * Same key mapping as the GET form, but four fields are select controls. FLD3 is an on/off
   * switch, FLD7 a log level, FLD8 a rotation frequency and FLD12 a language; their stored values
   * mark the matching option. Other fields show the raw property, with the log size converted to
   * kilobytes. The admin port and IP are added at the end.
   */
  public void ServerPropertiesPostForm(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog(
        "AdminExtension.AdminProcessStandard.ServerPropertiesPostForm");
    Enumeration keys = parmTable.keys();
    while (keys.hasMoreElements()) {
      String propertyIndex = (String)keys.nextElement();
      String propertyName = LocaleUtil.getBundleStringOrNull(this.internalResources, 
          (new StringBuffer("Property.")).append(propertyIndex).toString());
      if (propertyName != null) {
        String formFieldContents = ServerGateway.getPropertyController().getProperty(propertyName);
        if (propertyIndex.equals(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            "Property.FLD3"))) {
          if (formFieldContents != null)
            selectOnOffTag(formFieldContents, "Tag", propertyIndex); 
        } else if (propertyIndex.equals(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            "Property.FLD7"))) {
          if (formFieldContents != null)
            selectLogLevelTag(formFieldContents, propertyIndex); 
        } else if (propertyIndex.equals(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            "Property.FLD8"))) {
          if (formFieldContents != null)
            selectFrequencyTag(formFieldContents, propertyIndex); 
        } else if (propertyIndex.equals(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            "Property.FLD12"))) {
          if (formFieldContents != null)
            selectLanguageTag(formFieldContents, propertyIndex); 
        } else {
          if (formFieldContents == null)
            formFieldContents = ""; 
          String logSizeProperty = LocaleUtil.getBundleStringOrNull(this.internalResources, 
              "Property.FLD9");
          if (propertyIndex.equals(logSizeProperty) && formFieldContents != null)
            try {
              int logSizeInBytes = Integer.parseInt(formFieldContents);
              formFieldContents = StringUtil.intToString(logSizeInBytes / 1024);
            } catch (NumberFormatException e) {
              SysLog.WriteDebugLog(
                  "AdminExtension.AdminProcessStandard.ServerPropertiesPostForm: Log Size property is not an integer");
            }  
          String tagName = LocaleUtil.getBundleStringOrNull(this.internalResources, 
              (new StringBuffer("Tag.")).append(propertyIndex).toString());
          if (tagName != null)
            this.templateValues.put(tagName, formFieldContents); 
        } 
      } 
    } 
    this.templateValues.put("Admin.AdminPort", ServerGateway.getPropertyController()
        .getProperty("MGIServer.Admin.Port"));
    String adminIp = ServerGateway.getPropertyController()
      .getProperty("MGIServer.Admin.IpAddress");
    // The admin IP is optional and only added when the property exists, so the template can leave
    // the field out.
    if (adminIp != null)
      this.templateValues.put("Admin.AdminIp", adminIp); 
    renderTemplate(httpResponse);
  }
  
  /**
   * Adds session figures to templateValues, formatted with the locale's number format, or
   * "###,###,##0" when the locale does not give a DecimalFormat. It adds the current counts, sums
   * over recent hour buckets and overall totals. Request figures are scaled by
   * Environment.GetRequestFactor. Without session status it adds nothing.
   */
  void addSessionStatistics() {
    NumberFormat nf = NumberFormat.getInstance(this.locale);
    if (nf instanceof DecimalFormat) {
      nf = (DecimalFormat)nf;
    } else {
      nf = new DecimalFormat("###,###,##0");
    } 
    SessionStatus ss, ssResponse = ServerGateway.getStateController().getSessionStatus();
    if (ssResponse != null) {
      ss = ssResponse;
    } else {
      return;
    } 
    String outSessions = nf.format(ss.getSessionCount());
    String outImages = nf.format(ss.getSessionImageCount());
    String outCommands = nf.format(ss.getSessionCommandCount());
    String outRequests = nf
      .format((ss.getRequestCount() * Environment.GetRequestFactor()));
    this.templateValues.put("Value.Status.SessionsC", outSessions);
    this.templateValues.put("Value.Status.ImagesC", outImages);
    this.templateValues.put("Value.Status.CommandsC", outCommands);
    this.templateValues.put("Value.Status.RequestsC", outRequests);
    GregorianCalendar c = (GregorianCalendar)Environment.GetCalendar();
    float sum_sessions = 0.0F;
    float sum_images = 0.0F;
    float sum_commands = 0.0F;
    float sum_requests = 0.0F;
    float sum_unique_images = 0.0F;
    float sum_images_viewed = 0.0F;
    String imax_of_bucket_id = "";
    // Walks back one hour per step from the environment calendar's time, 24 steps in all, adding
    // each bucket's figures into running sums. Buckets without statistics add nothing but do not
    // stop the walk.
    for (int i = 0; i < 24; i++) {
      if (i > 0)
        c.add(Calendar.HOUR_OF_DAY, -1); 
      Statistics t_total = ss.setTimeRange(c);
      String suffix = StringUtil.intToString(i);
      if (t_total != null) {
        sum_sessions += t_total.getTotal();
        sum_images += t_total.getMinTime();
        sum_commands += t_total.getMaxTime();
        sum_requests += t_total
          .getAverageTime() * Environment.GetRequestFactor();
        sum_unique_images += t_total.getSize();
        sum_images_viewed += t_total.getTotalTime();
        // The bucket id is getLastTime times 3600000, a millisecond value and the same form
        // ImageStatistics parses from BucketID.
        imax_of_bucket_id = String.valueOf(t_total.getLastTime() * 3600000L);
        this.templateValues.put((new StringBuffer("Value.BucketId"))
            .append(suffix).toString(), imax_of_bucket_id);
      } 
      // Sums are published only after steps 0, 1, 5, 11 and 23, so the tags with suffix 0, 1, 5,
      // 11 and 23 hold totals over the latest 1, 2, 6, 12 and 24 hourly buckets.
      if (i == 0 || i == 1 || i == 5 || i == 11 || i == 23) {
        this.templateValues.put(
            (new StringBuffer("Value.Status.Sessions")).append(suffix)
            .toString(), nf.format(sum_sessions));
        this.templateValues.put(
            (new StringBuffer("Value.Status.Images")).append(suffix)
            .toString(), nf.format(sum_images));
        this.templateValues.put(
            (new StringBuffer("Value.Status.Commands")).append(suffix)
            .toString(), nf.format(sum_commands));
        this.templateValues.put(
            (new StringBuffer("Value.Status.Requests")).append(suffix)
            .toString(), nf.format(sum_requests));
        this.templateValues
          .put((new StringBuffer(
              "Value.Status.ImagesViewed")).append(suffix).toString(), 
            nf.format(sum_images_viewed));
        this.templateValues
          .put((new StringBuffer(
              "Value.Status.UniqueImages")).append(suffix).toString(), 
            nf.format(sum_unique_images));
      } 
    } 
    // Overall totals use the same getter-to-tag mapping as the hourly sums and get the "T" suffix;
    // when there are none the method returns after the hourly values.
    Statistics t_total_sessions = ss.getStatus();
    if (t_total_sessions == null)
      return; 
    float sessions = t_total_sessions.getTotal();
    float images = t_total_sessions.getMinTime();
    float commands = t_total_sessions.getMaxTime();
    float requests = 
      t_total_sessions.getAverageTime() * Environment.GetRequestFactor();
    float unique_images = t_total_sessions.getSize();
    float images_viewed = t_total_sessions.getTotalTime();
    this.templateValues.put("Value.Status.SessionsT", nf.format(sessions));
    this.templateValues.put("Value.Status.ImagesT", nf.format(images));
    this.templateValues.put("Value.Status.CommandsT", nf.format(commands));
    this.templateValues.put("Value.Status.RequestsT", nf.format(requests));
    this.templateValues.put("Value.Status.ImagesViewedT", 
        nf.format(images_viewed));
    this.templateValues.put("Value.Status.UniqueImagesT", 
        nf.format(unique_images));
  }
  
  /**
   * Builds the status page. It shows the server state from "ServerState.ScreenValue.State.<n>",
   * falling back to the NA entry, plus the start time, the current time and a Restart button. It
   * then adds session and throughput figures and license warning markers. The critical error count
   * appears only when it is above zero.
   */
  public void ServerStatus(HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.ServerStatus");
    LicenseController lm = ServerGateway.getLicenseController();
    int serverState = ServerGateway.getStateController().getState();
    String serverValue = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
        (new StringBuffer("ServerState.ScreenValue.State."))
        .append(StringUtil.intToString(serverState)).toString());
    if (serverValue == null)
      serverValue = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
          "ServerState.ScreenValue.State.NA"); 
    this.templateValues.put("Value.ServerState", serverValue);
    String startTime = LocaleUtil.formatDateTime(this.locale, 
        AdminExtension.GetServerStartTime());
    this.templateValues.put("Value.ServerStartTime", startTime);
    this.templateValues.put("Value.ServerDate", LocaleUtil.formatCurrentDateTime(this.locale));
    String button1Value = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
        "ServerState.ButtonValue.Restart");
    this.templateValues.put("Value.Button1", button1Value);
    this.templateValues.put("Value.Status.Button1.Action", "Restart");
    addSessionStatistics();
    addThroughputStatistics();
    // A locked license adds the over-limit marker and shows getMaxUsers as the image count;
    // license counts 4 and 5 add the expired and invalid markers.
    if (lm.isLocked()) {
      this.templateValues.put("Value.License.OverImageLimit", "");
      this.templateValues.put("Value.Status.ImageCount", 
          Integer.toString(lm.getMaxUsers()));
    } 
    if (lm.getLicenseCount() == 4)
      this.templateValues.put("Value.License.Expired", ""); 
    if (lm.getLicenseCount() == 5)
      this.templateValues.put("Value.License.Invalid", ""); 
    int errorCount = SysLog.NumberCriticalErrorsLogged();
    if (errorCount > 0)
      this.templateValues.put("Value.CriticalErrors", 
          StringUtil.intToString(errorCount)); 
    renderTemplate(httpResponse);
  }
  
  /**
   * Adds megabyte figures. The overall total goes under "Value.Status.MBT", and running totals
   * over the same 24 hourly buckets as the session figures go under the MB0, MB1, MB5, MB11 and
   * MB23 tags. Byte counts are divided by 1000000 and scaled by Environment.GetByteFactor, so
   * 2500000 bytes with a factor of 1 shows as 2.5.
   */
  private void addThroughputStatistics() {
    SysLog.WriteDebugLog(
        "AdminExtension.AdminProcessStandardStatus.ServerThroughput");
    GregorianCalendar c = (GregorianCalendar)Environment.GetCalendar();
    SessionStatus ss = ServerGateway.getStateController().getSessionStatus();
    if (ss == null)
      return; 
    int avg_requests = 0;
    float temp_mb = 0.0F;
    float sum_mb = 0.0F;
    String mb_str = "0.0";
    String avg_requests_str = "0";
    NumberFormat instance = NumberFormat.getInstance(this.locale);
    DecimalFormat nf;
    if (instance instanceof DecimalFormat) {
      nf = (DecimalFormat)instance;
    } else {
      nf = new DecimalFormat("###,###,##0");
    } 
    Statistics t_total_throughput = ss.getStatus();
    if (t_total_throughput != null) {
      float fmb = t_total_throughput.getCount() / 1000000.0F * Environment.GetByteFactor();
      // applyPattern changes this one formatter, so the pattern must be set again before each
      // format that needs it; the loop switches between the decimal and integer patterns.
      nf.applyPattern("#,###,##0.0##");
      mb_str = nf.format(fmb);
      this.templateValues.put("Value.Status.MBT", mb_str);
      temp_mb = 0.0F;
    } 
    for (int i = 0; i < 24; i++) {
      if (i > 0)
        c.add(Calendar.HOUR_OF_DAY, -1); 
      Statistics s = ss.setTimeRange(c);
      if (s != null) {
        temp_mb += s.getCount();
        sum_mb = temp_mb / 1000000.0F;
        sum_mb *= Environment.GetByteFactor();
        nf.applyPattern("#,###,##0.0##");
        mb_str = nf.format(sum_mb);
        avg_requests = (int)(avg_requests + s.getAverageTime());
        nf.applyPattern("###,###,##0");
        avg_requests_str = nf.format(avg_requests * Environment.GetRequestFactor());
      } 
      // When a bucket has no statistics, mb_str keeps the previous running total, so a published
      // tag repeats the last known sum instead of resetting to zero.
      if (i == 0 || i == 1 || i == 5 || i == 11 || i == 23)
        this.templateValues.put(
            (new StringBuffer("Value.Status.MB"))
            .append(StringUtil.intToString(i)).toString(), 
            mb_str);
    } 
  }
  
  /**
   * Sets filePath to the template under the default admin path, in the locale subdirectory that
   * LocaleUtil finds. If the file is missing there, this.locale switches to English and the
   * directory is looked up again. The switch therefore also changes the formatting locale of every
   * later render. A failed lookup leaves the subdirectory empty, so the root directory is used.
   */
  public void SetFilePath(String fileName, HttpResponse httpResponse) {
    String resultDirectory, pathRoot = AdminExtension.GetDefaultPath();
    String tmpLocaleSubDir = "";
    try {
      tmpLocaleSubDir = LocaleUtil.findLocaleDirectory(this.locale, pathRoot);
    } catch (FileNotFoundException e) {
      SysLog.WriteDebugLog(
          (new StringBuffer(
            "AdminExtension.AdminProcessStandard.SetFilePath- Locale: "))
          .append(this.locale.toString()).toString());
      SysLog.WriteCriticalErrorLog(
          (new StringBuffer("Administration Tool Error: ")).append(e.toString())
          .toString(), 0);
    } 
    resultDirectory = StringUtil.normalizeDirPath((new StringBuffer(String.valueOf(pathRoot))).append("/")
        .append(tmpLocaleSubDir).toString());
    File testfile = new File(resultDirectory, fileName);
    if (!testfile.exists()) {
      this.locale = new Locale("en", "");
      try {
        tmpLocaleSubDir = LocaleUtil.findLocaleDirectory(this.locale, pathRoot);
      } catch (FileNotFoundException e) {
        SysLog.WriteDebugLog(
            (new StringBuffer(
              "AdminExtension.AdminProcessStandard.SetFilePath- Locale: "))
            .append(this.locale.toString()).toString());
        SysLog.WriteCriticalErrorLog(
            (new StringBuffer("Administration Tool Error: "))
            .append(e.toString()).toString(), 0);
      } 
      resultDirectory = StringUtil.normalizeDirPath((new StringBuffer(String.valueOf(pathRoot)))
          .append("/").append(tmpLocaleSubDir).toString());
    } 
    // Directory and file name are joined without adding a separator, so the directory string from
    // normalizeDirPath is used exactly as returned.
    this.filePath = (new StringBuffer(String.valueOf(resultDirectory)))
      .append(fileName).toString();
    SysLog.WriteDebugLog((new StringBuffer(
          "AdminExtension.AdminProcessStandard.SetFilePath: ")).append(this.filePath)
        .toString());
  }
  
  /**
   * Marks the On or Off option of a switch, ignoring case, under the bundle tag
   * "<perfix>.<breadCrumb>.On" or ".Off", for example "AvTag.<key>.On". Values other than ON and
   * OFF mark nothing.
   */
  private void selectOnOffTag(String value, String perfix, String breadCrumb) {
    if (value.equalsIgnoreCase("ON")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(
            this.internalResources, 
            (new StringBuffer(String.valueOf(perfix)))
            .append(".").append(breadCrumb).append(".On")
            .toString()), 
          "SELECTED");
    } else if (value.equalsIgnoreCase("OFF")) {
      this.templateValues.put(LocaleUtil.getBundleStringOrNull(
            this.internalResources, 
            (new StringBuffer(String.valueOf(perfix)))
            .append(".").append(breadCrumb).append(".Off")
            .toString()), 
          "SELECTED");
    } 
  }
  
  /**
   * Renders the log viewer page with the chosen path, defaulting to the current syslog name. The
   * "current" marker is set only when the path ends with the fixed current log file name, so
   * archived logs render without it.
   */
  public void ShowSysLog(String file, HttpResponse httpResponse) {
    String filepath = file;
    if (filepath == null || filepath.equals(""))
      filepath = ServerGateway.getSysLogController().getSysLogFileName(); 
    this.templateValues.put("path", filepath);
    if (filepath.endsWith("MGISys.log"))
      this.templateValues.put("current", ""); 
    renderTemplate(httpResponse);
  }
  
  /**
   * Same flow as the other GET forms, using the "HCProperty.<key>" property mapping and the
   * "HCTag.<key>" tag mapping; unset values show as empty text after translation.
   */
  public void UvPropertiesGetForm(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.UcPropertiesGetForm");
    Enumeration keys = parmTable.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      String searchStr = LocaleUtil.getBundleStringOrNull(this.internalResources, 
          (new StringBuffer("HCProperty.")).append(key).toString());
      if (key != null && searchStr != null) {
        String value = ServerGateway.getPropertyController().getProperty(searchStr);
        if (value == null)
          value = ""; 
        value = AdminTranslator.Translate(key, value, this.internalResources, 
            this.screenBundle);
        searchStr = LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("HCTag.")).append(key).toString());
        if (searchStr != null)
          this.templateValues.put(searchStr, value); 
      } 
    } 
    renderTemplate(httpResponse);
  }
  
  /**
   * For the "Uv.Status" key the on/off option is marked and the code then falls through, so the
   * raw value is also placed under its "HCTag." tag. For "Uv.MaxZoom" only the option is marked,
   * because continue skips the raw value. Other keys get the raw value or empty text.
   */
  public void UvPropertiesPostForm(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.UcPropertiesPostForm");
    Enumeration keys = parmTable.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      String searchStr = LocaleUtil.getBundleStringOrNull(this.internalResources, 
          (new StringBuffer("HCProperty.")).append(key).toString());
      if (key != null && searchStr != null) {
        String value = ServerGateway.getPropertyController().getProperty(searchStr);
        if (key.equals(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            "Uv.Status")) && 
          value != null)
          selectOnOffTag(value, "HCTag", key); 
        if (key.equals(LocaleUtil.getBundleStringOrNull(this.internalResources, 
            "Uv.MaxZoom"))) {
          if (value != null)
            selectOnOffTag(value, "HCTag", key); 
          continue;
        } 
        if (value == null)
          value = ""; 
        searchStr = LocaleUtil.getBundleStringOrNull(this.internalResources, 
            (new StringBuffer("HCTag.")).append(key).toString());
        if (searchStr != null)
          this.templateValues.put(searchStr, value); 
      } 
    } 
    renderTemplate(httpResponse);
  }
  
  /**
   * Shows one virtual directory by the alias in "VirtualdirId". The entry's path fills the
   * physical directory tag, and the value of getAlias fills the comments tag. An unknown alias
   * still renders the page, just without those values.
   */
  public void VirtualDir(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.VirtualDir");
    String alias = (String)parmTable.get("VirtualdirId");
    VirtualDirectoryManager vdm = new VirtualDirectoryManager();
    VirtualDirectoryEntry vde = vdm.getVirtualDirectory(alias);
    if (vde != null) {
      String path = vde.getPath();
      String description = vde.getAlias();
      this.templateValues.put("Vdir.AliasName", alias);
      this.templateValues.put("Vdir.PhysicalDir", path);
      this.templateValues.put("Comments", description);
    } 
    renderTemplate(httpResponse);
  }
  
  public void VirtualDirAdd(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.VirtualDirAdd");
    renderTemplate(httpResponse);
  }
  
  /**
   * Adds a plain virtual directory. Alias and physical path are required, and the alias may not
   * contain either slash. Characters the validator rejects send the database update message page
   * instead. The stored value is "<path>,<comment>", with a blank comment becoming a single space;
   * for example, path "/data/img" with no comment is stored as "/data/img, ".
   */
  public void VirtualDirAddPost(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.VirtualDirAddPost");
    String aliasName = (String)parmTable.get("VirtualDirAlias");
    String physicalPath = (String)parmTable.get("VirtualDirPhysical");
    String comment = (String)parmTable.get("Comment");
    Hashtable messages = new Hashtable();
    String index = "1";
    if (aliasName != null && physicalPath != null) {
      if (aliasName.indexOf("/") < 0 && aliasName.indexOf("\\") < 0) {
        if (this.validator.StringContainsIllegalChars(aliasName, null)) {
          String bundleStr = LocaleUtil.getBundleStringOrNull(this.screenBundle, 
              "IllegalCharcters.Message.KeyField");
          messages.put(index, this.validator.FormatIllegalCharErrorMessage(
                this.screenBundle, null, bundleStr));
          ErrorsAndMessages(3, messages, httpResponse);
          return;
        } 
        if (comment == null)
          comment = " "; 
        ServerGateway.getPropertyController().setProperty(
            (new StringBuffer(String.valueOf(VIRTUAL_DIR_PREFIX)))
            .append(aliasName).toString(), 
            (new StringBuffer(String.valueOf(physicalPath)))
            .append(",").append(comment).toString());
        // The property cache is cleared after the write so that the following lookup in VirtualDir
        // sees the new entry.
        ServerGateway.getPropertyController().clearProperties();
        // The caller's parameter table is changed so that VirtualDir finds the alias under the key
        // it reads.
        parmTable.put("VirtualdirId", aliasName);
        VirtualDir(parmTable, httpResponse);
      } else {
        messages.put(index, LocaleUtil.getBundleStringOrNull(this.screenBundle, 
              "VirtualDir.Message.BadAliasName"));
        ErrorsAndMessages(1, messages, httpResponse);
      } 
    } else {
      messages.put(index, LocaleUtil.getBundleStringOrNull(this.screenBundle, 
            "VirtualDir.Message.MissingPararmeters"));
      ErrorsAndMessages(1, messages, httpResponse);
    } 
  }
  
  /**
   * Adds a database-backed virtual directory. The alias is trimmed and stored with a value of
   * "##<alias>,<comment>". Each connection field the form sent goes under "<DBConnection
   * prefix><alias>.<field>" through setPropertyIfNotBlank, so blank or missing fields set nothing
   * and leave earlier values in place. Only a missing alias produces the message page.
   */
  public void VirtualDirAddPost_2(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.VirtualDirAddPost");
    String aliasName = (String)parmTable.get("VirtualDirAlias");
    String driver = (String)parmTable.get("JdbcDriver");
    String url = (String)parmTable.get("DbUrl");
    String userName = (String)parmTable.get("DbUser");
    String password = (String)parmTable.get("DbUserPswd");
    String poolSize = (String)parmTable.get("DbPoolSize");
    String originalBlob = (String)parmTable.get("DbOriginalBlob");
    String dbType = (String)parmTable.get("DbType");
    String imageTable = (String)parmTable.get("ImageTable");
    String imagePath = (String)parmTable.get("ImagePath");
    String image = (String)parmTable.get("Image");
    String caseSensitive = (String)parmTable.get("Casesensitive");
    String comment = (String)parmTable.get("Comment");
    Hashtable messages = new Hashtable();
    String index = "1";
    if (aliasName != null) {
      aliasName = aliasName.trim();
      if (comment == null)
        comment = " "; 
      ServerGateway.getPropertyController().setProperty(
          (new StringBuffer(String.valueOf(VIRTUAL_DIR_PREFIX)))
          .append(aliasName).toString(), 
          (new StringBuffer("##")).append(aliasName).append(",").append(comment)
          .toString());
      String key = (new StringBuffer(String.valueOf(aliasName)))
        .append(".").toString();
      setPropertyIfNotBlank((new StringBuffer(
            "MGIServer.DBConnection.")).append(key).append("Driver")
          .toString(), driver);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("URL").toString(), url);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("User").toString(), userName);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("Pswd").toString(), password);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("OriginalBlob").toString(), originalBlob);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("DBType").toString(), dbType);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("PoolSize").toString(), poolSize);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("ImageTable").toString(), imageTable);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("ImagePath").toString(), imagePath);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("Image").toString(), image);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("CaseSensitive").toString(), caseSensitive);
      ServerGateway.getPropertyController().clearProperties();
      parmTable.put("VirtualdirId", aliasName);
      VirtualDir_2(parmTable, httpResponse);
    } else {
      messages.put(index, LocaleUtil.getBundleStringOrNull(this.screenBundle, 
            "VirtualDir.Message.MissingPararmeters"));
      ErrorsAndMessages(1, messages, httpResponse);
    } 
  }
  
  /**
   * Opens an empty database directory form; the empty alias is passed to DbSettings, so the form
   * shows whatever defaults it provides for that name.
   */
  public void VirtualDirAdd_2(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.VirtualDirAdd_2");
    String alias = "";
    loadVirtualDirForm(alias);
    renderTemplate(httpResponse);
  }
  
  /**
   * Same lookup and tags as VirtualDir, rendered into the edit template that the constructor
   * chose.
   */
  public void VirtualDirEdit(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.VirtualDirEdit");
    String alias = (String)parmTable.get("VirtualdirId");
    VirtualDirectoryManager vdm = new VirtualDirectoryManager();
    VirtualDirectoryEntry vde = vdm.getVirtualDirectory(alias);
    if (vde != null) {
      String path = vde.getPath();
      String description = vde.getAlias();
      this.templateValues.put("Vdir.AliasName", alias);
      this.templateValues.put("Vdir.PhysicalDir", path);
      this.templateValues.put("Comments", description);
    } 
    renderTemplate(httpResponse);
  }
  
  /**
   * Rewrites the mapping of an existing alias as "<path>,<comment>", clears the property cache and
   * shows the entry again. A missing alias or physical directory gives the missing-directory
   * message instead.
   */
  public void VirtualDirEditPost(Hashtable parmTable, HttpResponse httpResponse) {
    String aliasName = (String)parmTable.get("VirtualdirId");
    SysLog.WriteDebugLog((new StringBuffer(
          "AdminExtension.AdminProcessStandard.VdirEditPost: ")).append(aliasName)
        .toString());
    String physicalDir = (String)parmTable.get("VirtualDirPhysical");
    String comment = (String)parmTable.get("Comment");
    Hashtable messages = new Hashtable();
    String index = "1";
    if (aliasName != null && physicalDir != null) {
      if (comment == null)
        comment = " "; 
      ServerGateway.getPropertyController().setProperty(
          (new StringBuffer(String.valueOf(VIRTUAL_DIR_PREFIX)))
          .append(aliasName).toString(), 
          (new StringBuffer(String.valueOf(physicalDir)))
          .append(",").append(comment).toString());
      ServerGateway.getPropertyController().clearProperties();
      parmTable.put("VirtualdirId", aliasName);
      VirtualDir(parmTable, httpResponse);
    } else {
      messages.put(index, LocaleUtil.getBundleStringOrNull(this.screenBundle, 
            "VirtualDir.Message.MissingDirectory"));
      ErrorsAndMessages(1, messages, httpResponse);
    } 
  }
  
  /**
   * Updates a database-backed directory. The entry is rewritten and every connection property of
   * the alias is removed before the non-blank fields are set again, so a field left blank on the
   * form ends up unset instead of keeping its old value.
   */
  public void VirtualDirEditPost_2(Hashtable parmTable, HttpResponse httpResponse) {
    String aliasName = (String)parmTable.get("VirtualdirId");
    String driver = (String)parmTable.get("JdbcDriver");
    String url = (String)parmTable.get("DbUrl");
    String userName = (String)parmTable.get("DbUser");
    String password = (String)parmTable.get("DbUserPswd");
    String poolSize = (String)parmTable.get("DbPoolSize");
    String originalBlob = (String)parmTable.get("DbOriginalBlob");
    String dbType = (String)parmTable.get("DbType");
    String imageTable = (String)parmTable.get("ImageTable");
    String imagePath = (String)parmTable.get("ImagePath");
    String image = (String)parmTable.get("Image");
    String caseSensitive = (String)parmTable.get("Casesensitive");
    String comment = (String)parmTable.get("Comment");
    Hashtable messages = new Hashtable();
    String index = "1";
    if (aliasName != null) {
      if (comment == null)
        comment = " "; 
      ServerGateway.getPropertyController().setProperty(
          (new StringBuffer(String.valueOf(VIRTUAL_DIR_PREFIX)))
          .append(aliasName).toString(), 
          (new StringBuffer("##")).append(aliasName).append(",").append(comment)
          .toString());
      removeDbConnectionProperties(aliasName);
      String key = (new StringBuffer(String.valueOf(aliasName)))
        .append(".").toString();
      setPropertyIfNotBlank((new StringBuffer(
            "MGIServer.DBConnection.")).append(key).append("Driver")
          .toString(), driver);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("URL").toString(), url);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("User").toString(), userName);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("Pswd").toString(), password);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("OriginalBlob").toString(), originalBlob);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("DBType").toString(), dbType);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("PoolSize").toString(), poolSize);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("ImageTable").toString(), imageTable);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("ImagePath").toString(), imagePath);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("Image").toString(), image);
      setPropertyIfNotBlank(
          (new StringBuffer("MGIServer.DBConnection.")).append(key)
          .append("CaseSensitive").toString(), caseSensitive);
      ServerGateway.getPropertyController().clearProperties();
      parmTable.put("VirtualdirId", aliasName);
      VirtualDir_2(parmTable, httpResponse);
    } else {
      messages.put(index, LocaleUtil.getBundleStringOrNull(this.screenBundle, 
            "VirtualDir.Message.MissingDirectory"));
      ErrorsAndMessages(1, messages, httpResponse);
    } 
  }
  
  /**
   * Fills the edit form for a database directory. The alias and comments come from the entry if it
   * exists, and then loadVirtualDirForm adds the stored connection settings, writing the alias tag
   * again with the same value.
   */
  public void VirtualDirEdit_2(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.VirtualDirEdit_2");
    String alias = (String)parmTable.get("VirtualdirId");
    VirtualDirectoryManager vdm = new VirtualDirectoryManager();
    VirtualDirectoryEntry vde = vdm.getVirtualDirectory(alias);
    if (vde != null) {
      vde.getPath();
      String description = vde.getAlias();
      this.templateValues.put("Vdir.AliasName", alias);
      this.templateValues.put("Comments", description);
    } 
    loadVirtualDirForm(alias);
    renderTemplate(httpResponse);
  }
  
  /**
   * Deletes the directory mapping and all its connection properties, clears the property cache so
   * the list reflects the change, and renders the full directory list.
   */
  public void VirtualDirRemove(Hashtable parmTable, HttpResponse httpResponse) {
    String aliasName = (String)parmTable.get("VirtualdirId");
    SysLog.WriteDebugLog((new StringBuffer(
          "AdminExtension.AdminProcessStandard.VirtualDirRemove: ")).append(aliasName)
        .toString());
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer(String.valueOf(VIRTUAL_DIR_PREFIX)))
        .append(aliasName).toString());
    removeDbConnectionProperties(aliasName);
    ServerGateway.getPropertyController().clearProperties();
    VirtualDirsAll(httpResponse);
  }
  
  /**
   * Shows a database directory after a save: the alias and comments come from the entry, then the
   * connection settings are read again through DbSettings.
   */
  public void VirtualDir_2(Hashtable parmTable, HttpResponse httpResponse) {
    SysLog.WriteDebugLog("AdminExtension.AdminProcessStandard.VirtualDir");
    String alias = (String)parmTable.get("VirtualdirId");
    VirtualDirectoryManager vdm = new VirtualDirectoryManager();
    VirtualDirectoryEntry vde = vdm.getVirtualDirectory(alias);
    if (vde != null) {
      vde.getPath();
      String description = vde.getAlias();
      this.templateValues.put("Vdir.AliasName", alias);
      this.templateValues.put("Comments", description);
    } 
    loadVirtualDirForm(alias);
    renderTemplate(httpResponse);
  }
  
  /**
   * Lists all virtual directories along with the root image directory. Each row is keyed by the
   * upper-cased name, so sorting ignores case: "beta" and "Alpha" sort as "ALPHA", "BETA". The
   * rows are sorted through RepeatBuilder.sortedCopy before becoming one table.
   */
  public void VirtualDirsAll(HttpResponse httpResponse) {
    SysLog.WriteDebugLog(
        "AdminExtension.AdminProcessStandard.VirtualDirsAll");
    VirtualDirectoryManager vdm = new VirtualDirectoryManager();
    Vector vds = vdm.getVirtualDirectories(true);
    String rootDir = vdm.getRootDir();
    this.templateValues.put("ImageDir", rootDir);
    Vector tableElements = new Vector(32);
    int numberVds = vds.size();
    for (int i = 0; i < numberVds; i++) {
      VirtualDirectoryEntry vde = (VirtualDirectoryEntry)vds
        .elementAt(i);
      String aliasName = vde.getName();
      String path = vde.getPath();
      String description = vde.getAlias();
      StringBuffer aliasWithPrefix = new StringBuffer(100);
      aliasWithPrefix.append(aliasName);
      Hashtable repeatFields = new Hashtable(3);
      repeatFields.put("Vdir.AliasName", aliasWithPrefix.toString());
      repeatFields.put("Vdir.PhysicalDir", path);
      repeatFields.put("Comments", description);
      RepeatRow sortableRow = new RepeatRow(aliasName.toUpperCase(), 
          repeatFields);
      tableElements.addElement(sortableRow);
    } 
    RepeatModel repeatTable = RepeatModel.concat(RepeatBuilder.sortedCopy(tableElements, true));
    this.tableBuilder.append(repeatTable);
    renderTemplate(httpResponse);
  }
  
  /**
   * Returns a copy of every byte appended to the body so far; it is empty if no render or Generic
   * call succeeded.
   */
  public byte[] getData() throws IOException {
    return this.outputBuffer.toByteArray();
  }
  
  /**
   * Writes a property only when the value has text after trimming, and stores the trimmed form; "
   * 10 " is saved as "10", while null, "" and "   " are ignored.
   */
  private void setPropertyIfNotBlank(String key, String value) {
    if (value == null)
      return; 
    String trimmed = value.trim();
    if (trimmed.equals(""))
      return; 
    ServerGateway.getPropertyController().setProperty(key, trimmed);
  }
  
  /**
   * Removes the same eleven connection fields that the add and edit handlers may set, keyed by the
   * trimmed alias; aliasName must be non-null because it is trimmed first.
   */
  private void removeDbConnectionProperties(String aliasName) {
    String key = (new StringBuffer(String.valueOf(aliasName.trim())))
      .append(".").toString();
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer("MGIServer.DBConnection."))
        .append(key).append("Driver").toString());
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer("MGIServer.DBConnection.")).append(key)
        .append("URL").toString());
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer("MGIServer.DBConnection.")).append(key)
        .append("User").toString());
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer("MGIServer.DBConnection.")).append(key)
        .append("Pswd").toString());
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer("MGIServer.DBConnection.")).append(key)
        .append("OriginalBlob").toString());
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer("MGIServer.DBConnection.")).append(key)
        .append("DBType").toString());
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer("MGIServer.DBConnection.")).append(key)
        .append("PoolSize").toString());
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer("MGIServer.DBConnection.")).append(key)
        .append("ImageTable").toString());
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer("MGIServer.DBConnection.")).append(key)
        .append("ImagePath").toString());
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer("MGIServer.DBConnection.")).append(key)
        .append("Image").toString());
    ServerGateway.getPropertyController().removeProperty(
        (new StringBuffer("MGIServer.DBConnection.")).append(key)
        .append("CaseSensitive").toString());
  }
  
  /**
   * Copies the connection settings for vdirName from DbSettings into the form tags. Boolean
   * settings appear both as "true" or "false" and as a CHECKED marker for their checkboxes.
   */
  private void loadVirtualDirForm(String vdirName) {
    DbSettings settings = new DbSettings(vdirName);
    this.templateValues.put("Vdir.AliasName", vdirName);
    this.templateValues.put("Vdir.JdbcDriver", settings.getJdbcDriver());
    this.templateValues.put("Vdir.DbUrl", settings.getJdbcUrl());
    this.templateValues.put("Vdir.DbUser", settings.getUser());
    this.templateValues.put("Vdir.DbUserPswd", settings.getPassword());
    boolean originalBlob = settings.supportsBlob();
    this.templateValues.put("Vdir.DbOriginalBlob", 
        String.valueOf(originalBlob));
    if (originalBlob) {
      this.templateValues.put("Vdir.DbOriginalBlobChecked", 
          "CHECKED");
    } else {
      this.templateValues.put("Vdir.DbOriginalBlobChecked", 
          "");
    } 
    String dbtype = settings.getDbType();
    this.templateValues.put("Vdir.DbType", dbtype);
    // getDbType must not return null, since it is trimmed here. ORACLE and DB2 each mark their
    // option, ignoring case and surrounding spaces; any other type marks neither option.
    String uc_dbtype = dbtype.trim().toUpperCase();
    if ("ORACLE".equals(uc_dbtype)) {
      this.templateValues.put("Vdir.DbTypeOracle", "SELECTED");
      this.templateValues.put("Vdir.DbTypeDB2", "");
    } else if ("DB2".equals(uc_dbtype)) {
      this.templateValues.put("Vdir.DbTypeDB2", "SELECTED");
      this.templateValues.put("Vdir.DbTypeOracle", "");
    } 
    this.templateValues.put("Vdir.DbPoolSize", 
        String.valueOf(settings.getPoolSize()));
    this.templateValues.put("Vdir.ImageTable", settings.getImageTable());
    this.templateValues.put("Vdir.ImagePath", settings.getImagePath());
    this.templateValues.put("Vdir.Image", settings.getImageColumn());
    boolean isCaseSensitive = settings.isCaseSensitive();
    this.templateValues.put("Vdir.CaseSensitive", 
        String.valueOf(isCaseSensitive));
    if (isCaseSensitive) {
      this.templateValues.put("Vdir.CaseSensitiveChecked", 
          "CHECKED");
    } else {
      this.templateValues.put("Vdir.CaseSensitiveChecked", 
          "");
    } 
  }
  
  /**
   * Appends data to the body and then closes the buffer. Closing a ByteArrayOutputStream has no
   * effect, so later renders keep appending and getData returns everything written.
   */
  public void setData(byte[] data) throws IOException {
    this.outputBuffer.write(data);
    this.outputBuffer.close();
  }
}
