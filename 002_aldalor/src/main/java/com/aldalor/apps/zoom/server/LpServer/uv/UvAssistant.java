package com.aldalor.apps.zoom.server.LpServer.uv;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.aldalor.apps.zoom.server.LpServer.Assert;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.adapters.RequestAdapter;
import com.aldalor.apps.zoom.server.LpServer.api.Clock;
import com.aldalor.apps.zoom.server.LpServer.api.CommandParser;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolController;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.core.events.cache.CacheController;
import com.aldalor.apps.zoom.server.LpServer.localization.BundleEncoder;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.session.Application;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolException;
import com.aldalor.apps.zoom.server.LpServer.listener.ServerEventListener;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * This class implements the Server Assistant for the "uv" protocol. It serves the Assistant page
 * and populates lists of the files in the template directories.
 */
public class UvAssistant extends RequestAdapter implements CommandParser, ServerEventListener {
  public static final String MALFORMED_URL_MESSAGE = "Malformed Assistant Template URL";

  protected static final String ASSIST_COMMAND_PROPERTY = "ASSIST_CMD";
  protected static final String SHOW_TEMPLATES_PROPERTY = "SHOW_TEMPLATES";
  protected static final String ASSIST_NAME = "assist";
  protected static final String TEMPLATE_NAME = "template";
  private static final short REFRESH_INTERVAL = 24;
  private static final String DEFAULT_TEMPLATE_URL =
          "/obj=delivery,1.0&fif=servercomponents/uvassist.html&cmd=retrieve";
  private static final String UV_ASSIST_PAGE = "/uvassist.html";
  private static final String PLUGIN_TEMPLATE_COUNT_KEY = "NUM_PLUGIN_TEMPLATES";
  private static final String UV_TEMPLATE_COUNT_KEY = "NUM_UV_TEMPLATES";
  private static final String TRUE_VALUE = "true";
  private static final String PLUGIN_DIR_CACHE_KEY = "assist-plugin-dir";
  private static final String UV_DIR_CACHE_KEY = "assist-uv-dir";

  private PropertiesManager propertyController;
  private BundleEncoder mergeEngineController;
  private CacheController cacheController;
  private Application stateController;

  private TemplateDirectory pluginTemplates;
  private TemplateDirectory uvTemplates;
  private byte[] assistantPage;
  private short refreshCounter;
  private String templateBaseDir;

  /**
   * Instantiates a new UVAssitant service object and listens for UV protocol requests.
   */
  public UvAssistant() throws PropertyException {
    ProtocolController pc = ServerGateway.getProtocolController();
    propertyController = ServerGateway.getPropertyController();
    mergeEngineController = ServerGateway.getMergeEngineController();
    cacheController = ServerGateway.getCacheController();
    stateController = ServerGateway.getStateController().getApplication();

    // The base directory is normalized once, and each locale's template directories are resolved
    // under it.
    templateBaseDir = Assert.normalizePath(propertyController.getProperty("MGIServer.Uv.Directory"), true);

    // Construction fails if the page cannot be loaded over HTTP or from the file system.
    assistantPage = loadTemplate();
    if (assistantPage == null) {
      throw new PropertyException("Unable to load LP Assistant Template");
    }

    // From here on, onTimer reloads the page every REFRESH_INTERVAL ticks.
    ServerGateway.getTimerController().addTimerListener(this);

    try {
      pc.addListener("uv,1.0", this);
    }
    catch (ProtocolException pe) {
      throw new PropertyException(new StringBuffer().append("Unable to listen on UV protocol - ")
              .append(pe.getMessage()).toString());
    }
  }

  /**
   * Loads the Assistant page over the HTTP connection, or else from the server components directory.
   *
   * @return the page, or null if it could not be loaded.
   */
  private byte[] loadTemplate() {
    HTTPConnection connection = stateController.getConnection();
    try {
      if (connection != null) {
        HTTPResponse response = connection.Get(propertyController.getProperty("MGIServer.Assistant.Template.File"));
        // Any status of 300 or more retries once with the fixed path uv/uvassist.html.
        if (response.getStatusCode() >= 300) {
          response = connection.Get("uv/uvassist.html");
        }
        if (response.getStatusCode() < 300) {
          String typeCheck = response.getHeader("content-type");
          // Only a content-type of exactly text/html is accepted. A header with a charset
          // parameter falls through to the file system.
          if ("text/html".equals(typeCheck)) {
            return response.getData();
          }
        }
      }
    }
    catch (Throwable t) {
      // A failed HTTP request falls back to the file system.
    }

    String dirname = propertyController.getProperty("MGIServer.Image.VirtualDirectory.servercomponents");
    // Without the servercomponents virtual directory there is no page, so the assistant stays off.
    if (dirname == null) {
      return null;
    }
    // For a value like "/srv/comp,flag", only the part before the last comma is kept. A comma at
    // index 0 is left in place.
    int comma = dirname.lastIndexOf(',');
    if (comma > 0) {
      dirname = dirname.substring(0, comma);
    }
    String assistantTemplate = new StringBuffer().append(dirname).append(UV_ASSIST_PAGE).toString();

    try {
      FileInputStream fis = new FileInputStream(assistantTemplate);
      DataInputStream dis = new DataInputStream(fis);
      byte[] buf = new byte[fis.available()];
      dis.readFully(buf);
      dis.close();
      return buf;
    }
    catch (IOException io) {
      // fall through and return null.
    }

    return null;
  }

  public void onTimer(Clock source) {
    refreshCounter++;
    // The page is reloaded after 24 ticks, and the counter restarts. A failed reload keeps the
    // previous page.
    if (refreshCounter == REFRESH_INTERVAL) {
      byte[] newVersion = loadTemplate();
      refreshCounter = 0;                // Reset the counter for the next sample
      if (newVersion != null) {
        assistantPage = newVersion;
      }
    }
  }

  public void onTimerTick(Clock source) {}

  /**
   * Renders the Server Assistant page for requests marked as Assistant commands,
   * adding the template lists when requested.
   *
   * @param packet the request context containing both the client request and server response.
   */
  public void projectOpened(RequestContext packet) {
    // Only requests marked by parse are rendered here.
    if (packet.getStateView().getUserProperty(ASSIST_COMMAND_PROPERTY) == null) {
      return;
    }

    UvRenderRequest renderPolicy = (UvRenderRequest) packet.getRequest();
    ServerRequest response = packet.getStateView();
    Locale responseLocale = response.getLocale();
    String templatePath = ASSIST_NAME;

    // With SHOW_TEMPLATES set, the path becomes "assisttemplate" and both lists are added.
    // Otherwise the path stays "assist".
    if (response.getUserProperty(SHOW_TEMPLATES_PROPERTY) != null) {
      templatePath += TEMPLATE_NAME;

      // Setup the template list for the base set of LP templates.
      String loc = propertyController.getProperty("MGIServer.Assistant.Template.PluginSubDirectory");

      // Cache keys include the locale, for example "assist-plugin-dir-fr_FR", so each locale lists
      // its own localized directory.
      pluginTemplates = (TemplateDirectory) cacheController.getCacheElement(PLUGIN_DIR_CACHE_KEY + "-" + responseLocale);
      if (pluginTemplates == null) {
        String directoryName = LocaleUtil.resolveLocalizedPath(templateBaseDir, loc, responseLocale);
        pluginTemplates = new TemplateDirectory(directoryName, loc);
        cacheController.addElement(PLUGIN_DIR_CACHE_KEY + "-" + responseLocale, pluginTemplates);
      }
      renderPolicy.addPage(pluginTemplates.getTemplates());
      renderPolicy.putMergeTag(PLUGIN_TEMPLATE_COUNT_KEY, String.valueOf(pluginTemplates.getCount()));

      // Setup the template list for Zoom templates
      loc = propertyController.getProperty("MGIServer.Assistant.Template.UvSubDirectory");

      // Zoom templates are cached per locale in the same way, under their own key prefix.
      uvTemplates = (TemplateDirectory) cacheController.getCacheElement(UV_DIR_CACHE_KEY + "-" + responseLocale);
      if (uvTemplates == null) {
        String directoryName = LocaleUtil.resolveLocalizedPath(templateBaseDir, loc, responseLocale);
        uvTemplates = new TemplateDirectory(directoryName, loc);
        cacheController.addElement(UV_DIR_CACHE_KEY + "-" + responseLocale, uvTemplates);
      }
      renderPolicy.addPage(uvTemplates.getTemplates());
      renderPolicy.putMergeTag(UV_TEMPLATE_COUNT_KEY, String.valueOf(uvTemplates.getCount()));
    }
    packet.getResponseView().setPath(templatePath);
    // Every request receives the same current page bytes.
    renderPolicy.setImageBytes(assistantPage);
  }

  /**
   * Marks all commands as Assistant commands. projectOpened(RequestContext) uses this mark.
   * Also marks the request to show templates when argument 11 is present.
   *
   * @param sourceImageRequest the server request to mark.
   * @param outboundCommandCode the command name.
   * @param commandAttributes the command attributes.
   * @return null.
   */
  public ProtocolCommand[] parse(ServerRequest sourceImageRequest, String outboundCommandCode, Vector commandAttributes,
                                          String have, String port, Locale localeUnused) throws BadParamException {
    outboundCommandCode = outboundCommandCode.toUpperCase();
    // Only possible Assistant usage is noted here; projectOpened renders the page.
    sourceImageRequest.setUserProperty(ASSIST_COMMAND_PROPERTY, TRUE_VALUE);
    // A non-null result from joinValues for 11 turns on the template lists.
    if (Assert.joinValues(11, commandAttributes) != null) {
      sourceImageRequest.setUserProperty(SHOW_TEMPLATES_PROPERTY, TRUE_VALUE);
    }
    // Returning null adds no command, because the page is produced in projectOpened.
    return null;
  }

}
