/*
 * Builds an image-map viewer for images stored as a grid of frames and layers. parseRequest reads
 * a positional parameter vector plus a click position or grid name into a UvImobParams, loading
 * and caching the image's numeric configuration on first use, and returns it with this viewer
 * inside a UvImobRenderCommand. The pan, zoom, frame-step and reset methods each derive a new view
 * rectangle or frame index from those params. renderView then writes an HTML page whose image is
 * an IIP request and whose link carries the whole view state forward to the next click. Settings
 * read at construction are kept on the instance and used for every request; without a template
 * directory, pages and errors fall back to built-in HTML. Bad input ends in a BadParamException
 * that carries a localized error page.
 */
package com.aldalor.apps.zoom.server.LpServer.imob;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.core.command.VectorUtils;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.core.events.cache.CacheController;
import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.Identified;
import com.aldalor.apps.zoom.server.LpServer.api.NumericConfig;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;
import com.aldalor.apps.zoom.server.LpServer.util.template.TemplateRenderer;
import com.aldalor.apps.zoom.server.LpServer.uv.UniversalViewer;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class UvImobViewer
{
  /**
   * NONE_MODE and DEFAULT_MODE share the value 0; parseRequest assigns these same numbers to
   * renderMode as literals, so the constants and those literals must stay in step.
   */
  public static final int NONE_MODE = 0;

  public static final int DEFAULT_MODE = 0;

  public static final int ZOOM_MODE = 1;

  public static final int PAN_MODE = 2;

  public static final int RESET_MODE = 3;

  public static final int ROTATE_MODE = 4;

  public static final int SET_VIEW_MODE = 5;

  /**
   * putMaxZoom writes this same key as a literal; templates can test for its presence, because its
   * value is always empty.
   */
  public static final String MAX_ZOOM_KEY = "MAX_ZOOM";

  private static final String EMPTY_STRING = "";
  private static final String COMMA = ",";
  private static final String SPACE = " ";
  private static final String SLASH = "/";
  private static final String QLT_PARAM = "&qlt=";
  private static final String BGC_PARAM = "&bgc=";
  private static final String PAGE_PARAM = "&page=";
  private static final String RESOURCE_BUNDLE_NAME = "com.aldalor.apps.zoom.server.LpServer.Locale.Resource.UvImobResource";
  private static final String ERROR_PREFIX = "Universal Imob Viewing Error: ";
  private static final String INIT_LOG_MESSAGE = "Universal Imob Viewing initialized";
  private static final String TEMPLATE_DIR_ERROR = "Universal Imob Viewing Error: Unable to locate Imob htmlTemplates directory";
  /**
   * Fixed HTML around the built-in pages; renderView and buildErrorPage write identical text as
   * literals.
   */
  private static final String HTML_HEAD_START = "<HTML>\n<HEAD>\n<TITLE>";
  private static final String HTML_HEAD_END = "</TITLE>\n</HEAD>\n<BODY>\n<CENTER>\n";
  private static final String HTML_FOOTER = "\n</CENTER>\n</BODY>\n</HTML>";
  private static final String LINK_OPEN = "<A HREF='";
  private static final String IMG_OPEN = "'><IMAGE SRC='";
  private static final String WIDTH_ATTR = "' WIDTH=";
  private static final String HEIGHT_ATTR = " HEIGHT=";
  private static final String ALT_ATTR = " ALT='";
  private static final String LINK_CLOSE = "' ISMAP BORDER=0></A>";

  /**
   * Template merge keys; renderView and buildErrorPage put the same strings into the merge table
   * as literals.
   */
  private static final String PERCENT_KEY = "PERCENT_OF_MAX_ZOOM";
  private static final String ERROR_MSG_KEY = "ERROR_MSG";
  private static final String NEXT_URL_KEY = "NEXT_URL";

  private static final String UVIMOB_PAGE_KEY = "UVIMOB_PAGE";
  private static final String FILE_KEY = "FILE";
  private static final String RGN_KEY = "RGN";
  private static final String X0_KEY = "X0";
  private static final String X1_KEY = "X1";
  private static final String Y0_KEY = "Y0";
  private static final String Y1_KEY = "Y1";
  private static final String WIDTH_KEY = "WIDTH";
  private static final String HEIGHT_KEY = "HEIGHT";
  private static final String INIT_RGN_KEY = "INIT_RGN";
  private static final String INIT_X0_KEY = "INIT_X0";
  private static final String INIT_X1_KEY = "INIT_X1";
  private static final String INIT_Y0_KEY = "INIT_Y0";
  private static final String INIT_Y1_KEY = "INIT_Y1";
  private static final String FRAME_KEY = "FRAME";
  private static final String ROW_KEY = "ROW";
  private static final String COL_KEY = "COL";
  private static final String INIT_FRAME_KEY = "INIT_FRAME";
  private static final String INIT_ROW_KEY = "INIT_ROW";
  private static final String INIT_COL_KEY = "INIT_COL";
  private static final String UVIMOB_PATH_KEY = "UVIMOB_PATH";
  private static final String IMAGE_KEY = "IMAGE";
  private static final String QLT_KEY = "QLT";
  private static final String BACKGROUND_COLOR_KEY = "BACKGROUND_COLOR";
  private static final String ENABLE_PAST_MAX_ZOOM_KEY = "ENABLE_PAST_MAX_ZOOM";
  /**
   * Compass name to Point(column, row) of the 3x3 click grid; filled once in the static block and
   * afterwards only read.
   */
  private static final Hashtable GRID_POSITIONS = new Hashtable();

  /**
   * Compared against the trimmed, upper-cased action parameter, which parseRequest matches using
   * the same words as literals.
   */
  private static final String ZOOM_ACTION = "ZOOM";
  private static final String RESET_ACTION = "RESET";
  private static final String ROTATE_ACTION = "ROTATE";
  private static final String SET_VIEW_ACTION = "SET_VIEW";
  private static final String PAN_ACTION = "PAN";

  /**
   * Link back to the viewer: {0} iipPath, {1} URL-encoded image name, {2} initrgn, {3} initframe,
   * {4} frame, {5} rgn, {6} width, {7} height; pastMaxFormat's output is appended after it.
   */
  private static final String IMOB_URL_FORMAT = "/{0}imob={1}&initrgn={2}&initframe={3}&frame={4}&rgn={5}&wid={6}&hei={7}";

  /**
   * {0} ON or OFF, and {1} to {3} the optional qlt, bgc and page fragments, each already empty
   * when absent.
   */
  private static final String PAST_MAX_FORMAT = "&enablePastMaxZoom={0}{1}{2}{3}&obj=uvimob,1.0";

  /**
   * Image request: {0} iipPath, {1} file name, {2} and {3} size, {4} the cell-mapped region, {5}
   * and {6} optional qlt and bgc.
   */
  private static final String IIP_URL_FORMAT = "/{0}fif={1}&obj=iip,1.0&wid={2}&hei={3}&rgn={4}{5}{6}&cvt=jpeg";

  /**
   * Built once in the static block and shared by every instance of the viewer.
   */
  private static final MessageFormat imobUrlFormat;
  private static final MessageFormat pastMaxFormat;
  private static final MessageFormat iipUrlFormat;
  /**
   * Both controllers come from ServerGateway in the constructor and are set before loadConfig
   * reads through them.
   */
  private PropertiesManager propertyController;
  private CacheController cacheController;
  /**
   * Ends in "/" unless the property is empty or missing, because it is prefixed directly to
   * "imob=" and "fif=" in the URL patterns.
   */
  private String iipPath;
  private String iipProtocol;
  private String iipHostId;
  private String iipPort;
  /**
   * Per-request default, true only when the property reads ON in any letter case; a request's own
   * ON/OFF parameter overrides it.
   */
  private boolean enablePastMaxZoom;
  /**
   * Both stay null unless the configured directory exists; null makes localizedPath return null,
   * so output falls back to built-in HTML.
   */
  private String imobDirectory;
  private String errorPage;

  static
    {
      // Maps compass names of a 3x3 grid to (column, row) cells.
      String[] gridNames = { "NW", "N", "NE", "W", "MID", "E", "SW", "S", "SE" };
      int index = 0;
      // Row-major order, so the names are read left to right and top to bottom: NE maps to (2,0)
      // and SW to (0,2).
      for (int row = 0; row < 3; ++row)
        {
          for (int col = 0; col < 3; ++col)
            {
              GRID_POSITIONS.put(gridNames[index], new Point(col, row));
              ++index;
            }
        }

      imobUrlFormat = new MessageFormat(IMOB_URL_FORMAT);
      pastMaxFormat = new MessageFormat(PAST_MAX_FORMAT);
      iipUrlFormat = new MessageFormat(IIP_URL_FORMAT);
    }

  public UvImobViewer()
    throws PropertyException
  {
    this.propertyController = ServerGateway.getPropertyController();
    this.cacheController = ServerGateway.getCacheController();

    // loadConfig needs propertyController already set; a PropertyException from its unguarded
    // reads aborts construction.
    loadConfig();
    SysLog.WriteSystemLog("Universal Imob Viewing initialized", 1003);
  }

  /**
   * Adds the key only when percent reaches 100; below that it is left absent.
   */
  private void putMaxZoom(int percent, Hashtable hashtable)
  {
    if (percent >= 100)
      hashtable.put("MAX_ZOOM", "");
  }

  // Maps the requested view region into the tile cell of the current frame.
  private ViewRect frameRegion(UvImobParams params)
  {
    // Linear tile index = page times frames per page, plus frame and rotation offset. Example:
    // currentPage 1, frameCount 3, panEnd 2, rotation 0, tileColumns 4 gives index 5, so row 1 and
    // column 1.
    int tileRowIndex = (params.currentPage * params.frameCount + params.panEnd + params.rotation) / params.tileColumns;
    int tileColumnIndex = (params.currentPage * params.frameCount + params.panEnd + params.rotation) % 
      params.tileColumns;

    // Cell bounds in whole-image fractions, stepping by the tile size scaled by
    // pixelWidth/pixelHeight and divided by the source size.
    ViewRect cell = new ViewRect();
    cell.x1 = (tileColumnIndex * (params.sourceTileWidth / params.pixelWidth) / params.sourceWidth);
    cell.x2 = ((tileColumnIndex * (params.sourceTileWidth / params.pixelWidth) + params.sourceTileWidth) / 
      params.sourceWidth);
    cell.y1 = (tileRowIndex * (params.sourceTileHeight / params.pixelHeight) / params.sourceHeight);
    cell.y2 = ((tileRowIndex * (params.sourceTileHeight / params.pixelHeight) + params.sourceTileHeight) / 
      params.sourceHeight);
    // frame is read as fractions of one cell. For example, frame x 0.5..1.0 in a cell spanning
    // 0.25..0.5 gives 0.375..0.5.
    ViewRect region = new ViewRect();
    float scaledWidth = params.frame.x1 * cell.getWidth();
    float scaledHeight = params.frame.y1 * cell.getHeight();
    region.x1 = (cell.x1 + scaledWidth);
    region.y1 = (cell.y1 + scaledHeight);
    region.x2 = (region.x1 + params.frame.getWidth() * cell.getWidth());
    region.y2 = (region.y1 + params.frame.getHeight() * cell.getHeight());

    // Keeps the image request inside the chosen cell so that neighbouring tiles never show.
    easeRegion(region, cell);

    return region;
  }

  // Shifts the region back inside the target, then clips it to the target.
  private void easeRegion(ViewRect current, ViewRect target)
  {
    // Shifting keeps the size. For example, current 0.9..1.1 against target 0..1 moves by 0.1 to
    // 0.8..1.0; only one side per axis is corrected.
    if (current.x1 < target.x1)
      {
        float delta = target.x1 - current.x1;
        current.x1 += delta;
        current.x2 += delta;
      } else if (current.x2 > target.x2) {
      float delta = current.x2 - target.x2;
      current.x1 -= delta;
      current.x2 -= delta;
    }

    if (current.y1 < target.y1)
      {
        float delta = target.y1 - current.y1;
        current.y1 += delta;
        current.y2 += delta;
      } else if (current.y2 > target.y2) {
      float delta = current.y2 - target.y2;
      current.y1 -= delta;
      current.y2 -= delta;
    }

    // Clipping matters only when the region is larger than the target. Width 1.2 at -0.1..1.1 is
    // first shifted to 0..1.2, then cut to 0..1.
    if (current.y1 < target.y1)
      current.y1 = target.y1;
    if (current.y2 > target.y2)
      current.y2 = target.y2;
    if (current.x1 < target.x1)
      current.x1 = target.x1;
    if (current.x2 > target.x2)
      current.x2 = target.x2;
  }

  /**
   * UTF-8 must be supported on every Java platform, so the catch exists only to satisfy the
   * checked exception.
   */
  private static String encodeParam(String value)
  {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  /**
   * Gives "r,g,b", e.g. "255,128,0"; null stays null, which renderView takes to mean no background
   * parameter.
   */
  private String colorToString(Color color)
  {
    if (color == null) {
      return null;
    }
    StringBuffer buffer = new StringBuffer();
    buffer.append(color.getRed()).append(COMMA);
    buffer.append(color.getGreen()).append(COMMA).append(color.getBlue());
    return buffer.toString();
  }

  private Color parseBgColor(String text, Locale locale)
    throws BadParamException
  {
    StringTokenizer tokenizer = new StringTokenizer(text, COMMA);
    // A -1 marks a channel whose token is missing or not an integer, so the range check rejects
    // it. StringTokenizer skips empty fields, so "10,,20,30" reads as 10, 20, 30.
    int[] channels = { -1, -1, -1 };

    for (int i = 0; i < 3; ++i) {
      try {
        channels[i] = Integer.parseInt(tokenizer.nextToken());
      }
      catch (NumberFormatException | NoSuchElementException e)
      {
      }

      if ((channels[i] < 0) || (channels[i] > 255)) {
        throw new BadParamException(buildErrorPage("UvImob.Error.badBgc", (Object[])null, locale), "text/html");
      }
    }

    // A fourth value, as in "1,2,3,4", is rejected even when the first three are valid.
    if (tokenizer.hasMoreElements()) {
      throw new BadParamException(buildErrorPage("UvImob.Error.badBgc", (Object[])null, locale), "text/html");
    }

    return new Color(channels[0], channels[1], channels[2]);
  }

  /**
   * Expects "x1,y1,x2,y2" as floats; a missing or malformed value reports the given parameter name
   * in the error page.
   */
  private ViewRect parseRegion(String text, String name, Locale locale)
    throws BadParamException
  {
    ViewRect region = new ViewRect();
    StringTokenizer tokenizer = new StringTokenizer(text, COMMA);
    try
      {
        region.x1 = Float.valueOf(tokenizer.nextToken()).floatValue();
        region.y1 = Float.valueOf(tokenizer.nextToken()).floatValue();
        region.x2 = Float.valueOf(tokenizer.nextToken()).floatValue();
        region.y2 = Float.valueOf(tokenizer.nextToken()).floatValue();
      }
    catch (Exception e) {
      throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { name }, locale), "text/html");
    }

    // Both spans must be strictly positive, so "0.5,0,0.5,1" fails. Tokens after the fourth are
    // not checked.
    if (region.x1 >= region.x2)
      throw new BadParamException(buildErrorPage("UvImob.Error.widthIncorrect", new Object[] { name }, locale), "text/html");
    if (region.y1 >= region.y2) {
      throw new BadParamException(buildErrorPage("UvImob.Error.heightIncorrect", new Object[] { name }, locale), "text/html");
    }

    return region;
  }

  /**
   * Builds directory, language code, "/" and path, with no separator added after the directory.
   * For example, "tpl/" with code "en" and "a.html" gives "tpl/en/a.html".
   */
  private String localizedPath(String path, Locale locale) {
    if ((path == null) || (this.imobDirectory == null)) {
      return null;
    }
    // Keep requested templates inside the template directory.
    if (path.indexOf("..") != -1) {
      return null;
    }

    // The request-supplied path has passed the ".." check above before it is joined here.
    StringBuffer buffer = new StringBuffer(64).append(this.imobDirectory);
    buffer.append(LocaleUtil.getLanguageCode(locale)).append("/").append(path);
    return buffer.toString();
  }
  /**
   * "iip" becomes "iip/", while an empty value stays empty. A PropertyException also yields "", so
   * the URL patterns then start straight after the leading "/".
   */
  private String resolveDirectory(String key) {
    String directory = "";
    try {
      directory = this.propertyController.getStringProperty(key);
      if ((!directory.equals("")) && (!directory.endsWith("/")))
        directory = new StringBuffer(String.valueOf(directory)).append("/").toString();
    }
    catch (PropertyException pe)
    {
    }
    return directory;
  }

  /**
   * Returns true when showing the region at the output size would need more source pixels than
   * allowed on either axis. Example: output 400 over region width 0.25 needs 1600, which exceeds a
   * 1024 limit, so the result is true. The int cast truncates.
   */
  private boolean needsZoom(ViewRect region, int outputWidth, int outputHeight, int maxWidth, int maxHeight)
  {
    int widthRatio = (int)(outputWidth / region.getWidth());
    int heightRatio = (int)(outputHeight / region.getHeight());

    if ((widthRatio > maxWidth) || (heightRatio > maxHeight)) {
      return true;
    }

    return false;
  }

  /**
   * The IIP reads and the past-max switch sit outside the try, so their PropertyExceptions
   * propagate to the constructor.
   */
  private void loadConfig()
    throws PropertyException
  {
    this.iipProtocol = this.propertyController.getProperty("MGIServer.Uv.Html.IipProtocol");
    this.iipHostId = this.propertyController.getProperty("MGIServer.Uv.Html.IipHostId");
    this.iipPort = this.propertyController.getProperty("MGIServer.Uv.Html.IipPort");
    this.iipPath = resolveDirectory("MGIServer.Uv.Html.IipPath");

    String value = this.propertyController.getStringProperty("MGIServer.UvImob.EnablePastMaxZoom");
    if ("ON".equalsIgnoreCase(value)) {
      this.enablePastMaxZoom = true;
    }
    try
    {
      // Failures here are swallowed. If the directory exists but ErrorPage is missing,
      // imobDirectory is set while errorPage stays null.
      String directory = StringUtil.normalizeDirPath(this.propertyController.getStringProperty("MGIServer.Uv.Directory"));

      if (new File(directory).isDirectory()) {
        this.imobDirectory = directory;
        this.errorPage = this.propertyController.getStringProperty("MGIServer.UvImob.ErrorPage");
      }
      else {
        SysLog.WriteSystemLog("Universal Imob Viewing Error: Unable to locate Imob htmlTemplates directory", 1000);
      }
    }
    catch (PropertyException propertyException)
    {
    }
  }

  /**
   * Moves the frame toward the clicked edge cell by zoomFactor of its own size, keeping the size
   * unchanged.
   */
  public ViewRect panRegion(UvImobParams params)
  {
    // && binds tighter than ||, so there are five separate cases. Clicking a side of the grid
    // where the frame already lies past 0 or 1 returns the frame unchanged, and so does clicking
    // the middle cell.
    if ((params.offsetX == 0) && (params.frame.x1 < 0.0F) || (
      (params.offsetX == 2) && (params.frame.x2 > 1.0F)) || (
      (params.offsetY == 0) && (params.frame.y1 < 0.0F)) || (
      (params.offsetY == 2) && (params.frame.y2 > 1.0F)) || (
      (params.offsetY == 1) && (params.offsetX == 1)))
    {
      return params.frame;
    }
    // The clamp to 0..1 is written back into params, not applied to a copy.
    if (params.zoomFactor > 1.0F)
      params.zoomFactor = 1.0F;
    if (params.zoomFactor < 0.0F) {
      params.zoomFactor = 0.0F;
    }
    // Grid column and row 0, 1, 2 become steps of -1, 0 and +1.
    float dx = params.offsetX - 1;
    float dy = params.offsetY - 1;

    float halfWidth = params.frame.getWidth() / 2.0F;
    float halfHeight = params.frame.getHeight() / 2.0F;

    // Example: frame x 0.2..0.6, zoomFactor 0.5, right column gives centre 0.4 + 0.5 * 1 * 0.4 =
    // 0.6.
    float centerX = (params.frame.x2 + params.frame.x1) / 2.0F + params.zoomFactor * dx * 
      params.frame.getWidth();

    float centerY = (params.frame.y2 + params.frame.y1) / 2.0F + params.zoomFactor * dy * 
      params.frame.getHeight();

    // The result is not clamped to 0..1; once an edge passes the bounds, the guard above stops
    // further panning in that direction.
    return new ViewRect(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, 
      centerY + halfHeight);
  }

  /**
   * Reads by fixed index: 0 width, 1 height, 2 initrgn, 3 rgn, 4 page, 5 action, 6 quality, 7
   * past-max switch, 8 background, 9 initframe, 10 frame, 11 grid name, 12 newframe, 13 newrgn, 14
   * zfactor, 15 rotinc, 16 panpct. A null entry leaves the params default.
   */
  public ProtocolCommand parseRequest(Vector parameters, String position, ImageRequest request, Locale locale)
    throws BadParamException
  {
    String imagePath = request.getName();

    String action = VectorUtils.getStringAt(5, parameters);
    int pageX = 0;
    int pageY = 0;
    UvImobParams params = new UvImobParams();

    if (action != null) {
      action = action.trim().toUpperCase();
    }
    // The configuration is cached under the request name, so only a cache miss reads the file.
    NumericConfig config = (NumericConfig)this.cacheController.getCacheElement(imagePath);

    if (config == null)
      {
        // The ".ivr" test ignores case; any other name is rejected on a miss before any file
        // access.
        if (!imagePath.substring(imagePath.length() - 4).equalsIgnoreCase(".ivr")) {
          throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { imagePath }, locale), "text/html");
        }

        config = new ImageFileReader();
        String filePath = ServerGateway.getSessionImageController().resolveKey(imagePath);
        try
          {
            config.loadFile(filePath);
            // Cached only after a successful load; any failure during loading or caching is
            // reported as fileNotFound.
            this.cacheController.addElement(imagePath, (Identified)config);
          } catch (Exception exe) {
            throw new BadParamException(buildErrorPage("UvImob.Error.fileNotFound", new Object[] { imagePath }, locale), "text/html");
          }
      }

    params.baseUrl = imagePath;
    // rotation is the configured default frame count, which frameRegion adds into the tile index.
    params.rotation = config.getDefaultFrameCount();
    params.fileName = config.getUrlString();
    params.sourceTileWidth = config.getFrameWidth();
    params.sourceTileHeight = config.getFrameHeight();
    params.pixelWidth = config.getRatioX();
    params.pixelHeight = config.getRatioY();
    params.frameCount = config.getQuantizationX();
    params.layerCount = config.getQuantizationY();

    // Only a full 360 range leaves padded at its default; wrapFrame reads it to choose between
    // wrapping and stopping at the end frames.
    if (config.getRangeMaxX() != 360.0F)
      params.padded = false;
    params.reversed = config.isReversed();

    params.enablePastMaxZoom = this.enablePastMaxZoom;
    // Accepts only ON or OFF, in any letter case, to override the configured default; anything
    // else is an error.
    String pastMaxText = VectorUtils.getStringAt(7, parameters);
    if (pastMaxText != null) {
      String normalized = pastMaxText.toUpperCase();
      if (normalized.equals("ON")) {
        params.enablePastMaxZoom = true;
      } else {
        if (!normalized.equals("OFF")) {
          throw new BadParamException(buildErrorPage("UvImob.Error.badEnablePastMaxZoom", (Object[])null, locale), "text/html");
        }

        params.enablePastMaxZoom = false;
      }
    }
    // title holds the quality text. validateQuality only checks it, and the text itself is
    // forwarded as &qlt= and QLT.
    params.title = VectorUtils.getStringAt(6, parameters);
    if (params.title != null) {
      validateQuality(params.title, locale);
    }
    String bgColorText = VectorUtils.getStringAt(8, parameters);
    if (bgColorText != null) {
      params.backgroundColor = parseBgColor(bgColorText, locale);
    }
    // A malformed width or height puts the NumberFormatException message into the error page.
    try
      {
        String widthText = VectorUtils.getStringAt(0, parameters);
        if (widthText != null) {
          params.outputWidth = Integer.parseInt(widthText);
        }

        String heightText = VectorUtils.getStringAt(1, parameters);
        if (heightText != null)
          params.outputHeight = Integer.parseInt(heightText);
      }
    catch (NumberFormatException exe) {
      throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { exe.getMessage() }, locale), "text/html");
    }

    try
      {
        // Parsed as "currentPage,panEnd", e.g. "2,5". A missing second value or a non-number
        // raises the frame error.
        String frameText = VectorUtils.getStringAt(10, parameters);
        if (frameText != null) {
          StringTokenizer tokenizer = new StringTokenizer(frameText, COMMA);
          params.currentPage = Integer.valueOf(tokenizer.nextToken()).intValue();
          params.panEnd = Integer.valueOf(tokenizer.nextToken()).intValue();
        }

      }
    catch (Exception exe)
      {
        throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { "frame" }, locale), "text/html");
      }

    try
      {
        // Parsed as "pageIndex,panStart", the same shape renderView writes for initframe.
        String initFrameText = VectorUtils.getStringAt(9, parameters);
        if (initFrameText != null) {
          StringTokenizer tokenizer = new StringTokenizer(initFrameText, COMMA);
          params.pageIndex = Integer.valueOf(tokenizer.nextToken()).intValue();
          params.panStart = Integer.valueOf(tokenizer.nextToken()).intValue();
        }

      }
    catch (Exception exe)
      {
        throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { "initframe" }, locale), "text/html");
      }

    try
      {
        // Parsed as "tileColumn,tileRow", which resetToInitial copies back into currentPage and
        // panEnd.
        String newFrameText = VectorUtils.getStringAt(12, parameters);
        if (newFrameText != null) {
          StringTokenizer tokenizer = new StringTokenizer(newFrameText, COMMA);
          params.tileColumn = Integer.valueOf(tokenizer.nextToken()).intValue();
          params.tileRow = Integer.valueOf(tokenizer.nextToken()).intValue();
        }

      }
    catch (Exception exe)
      {
        throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { "newframe" }, locale), "text/html");
      }

    // With no rgn, the view starts at the whole cell, 0,0 to 1,1.
    String rgnText = VectorUtils.getStringAt(3, parameters);
    if (rgnText != null)
      params.frame = parseRegion(rgnText, "rgn", locale);
    else {
      params.frame = new ViewRect(0.0F, 0.0F, 1.0F, 1.0F);
    }

    // initrgn and newrgn are optional; when absent, whatever UvImobParams holds is left in place.
    String initRgnText = VectorUtils.getStringAt(2, parameters);
    if (initRgnText != null) {
      params.originalFrame = parseRegion(initRgnText, "initrgn", locale);
    }

    String newRgnText = VectorUtils.getStringAt(13, parameters);
    if (newRgnText != null) {
      params.regionFrame = parseRegion(newRgnText, "newrgn", locale);
    }
    params.sourceUrl = VectorUtils.getStringAt(4, parameters);

    String gridName = VectorUtils.getStringAt(11, parameters);

    // Negative values are rejected, so the zoomRegion scale 1 + quality/100 is never below 1 for a
    // parsed value.
    String zoomText = VectorUtils.getStringAt(14, parameters);
    if (zoomText != null) {
      try
        {
          params.quality = Integer.parseInt(zoomText);
          if (params.quality < 0) {
            throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { "zfactor" }, locale), "text/html");
          }
        }
      catch (NumberFormatException nfe)
        {
          throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { "zfactor" }, locale), "text/html");
        }
    }
    try
      {
        // rotinc becomes zoomLevel, the step size that wrapFrame applies to frame and layer
        // indices.
        String zoomLevelText = VectorUtils.getStringAt(15, parameters);
        if (zoomLevelText != null) {
          params.zoomLevel = Integer.valueOf(zoomLevelText);
        }
      }
    catch (Exception exe)
      {
        throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { "rotinc" }, locale), "text/html");
      }

    // panpct becomes zoomFactor; panRegion clamps it to 0..1 later.
    try
      {
        String panText = VectorUtils.getStringAt(16, parameters);
        if (panText != null) {
          params.zoomFactor = Float.valueOf(panText);
        }
      }
    catch (Exception exe)
      {
        throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { "panpct" }, locale), "text/html");
      }

    // An unrecognised action word leaves renderMode at 0.
    params.renderMode = 0;

    if (action != null) {
      if ("RESET".equals(action))
        params.renderMode = 3;
      else if ("ROTATE".equals(action))
        params.renderMode = 4;
      else if ("PAN".equals(action))
        params.renderMode = 2;
      else if ("SET_VIEW".equals(action))
        params.renderMode = 5;
      else if ("ZOOM".equals(action))
        params.renderMode = 1;
    }
    int gridCol;
    int gridRow;
    // An empty position means no click. The grid name picks the cell, the default is the middle,
    // and unknown names keep the middle.
    if (position.equals(""))
      {
        gridCol = 1;
        gridRow = 1;
        try {
          if (gridName != null) {
            Point point = (Point)GRID_POSITIONS.get(gridName);
            if (point != null) {
              gridCol = point.x;
              gridRow = point.y;
            }
          }

        }
        catch (Exception exe)
        {
        }
      }
    else {
      // A click with no action is treated as a zoom.
      if (params.renderMode == 0) {
        params.renderMode = 1;
      }
      try
        {
          int parsedX;
          int parsedY;
          int comma = position.indexOf(COMMA);

          // This BadParamException is not a NumberFormatException, so it leaves the method
          // directly instead of reaching the catch below.
          if (comma == -1) {
            throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { "X,Y" }, locale), "text/html");
          }

          // "12,40" gives x 12 and y 40; surrounding spaces make parseInt fail.
          parsedX = Integer.parseInt(position.substring(0, comma));
          parsedY = Integer.parseInt(position.substring(comma + 1));

          // Which third of the image was clicked, per axis.
          if (parsedX < params.outputWidth / 3)
            gridCol = 0;
          else if (parsedX < 2 * params.outputWidth / 3)
            gridCol = 1;
          else {
            gridCol = 2;
          }

          // The thresholds use integer division. Height 100 gives the top row for y below 33 and
          // the middle row below 66; anything larger, even outside the image, maps to the bottom
          // row.
          if (parsedY < params.outputHeight / 3)
            gridRow = 0;
          else if (parsedY < 2 * params.outputHeight / 3)
            gridRow = 1;
          else {
            gridRow = 2;
          }
        }
      catch (NumberFormatException exe) {
        throw new BadParamException(buildErrorPage("UvImob.Error.incorrectParam", new Object[] { exe.getMessage() }, locale), "text/html");
      }

    }

    // offsetX and offsetY in 0..2 are the grid cell that the region methods read.
    params.offsetX = gridCol;
    params.offsetY = gridRow;

    // The params and this viewer are handed over together.
    return new UvImobRenderCommand(params, this);
  }

  /**
   * Uses the configured error template for the locale. When no template directory or ErrorPage is
   * set, the path is null and plain HTML is returned.
   */
  public byte[] buildErrorPage(String key, Object[] args, Locale locale)
  {
    return buildErrorPage(key, args, locale, localizedPath(this.errorPage, locale));
  }

  // Without an error template (null templatePath, as while no viewer runs) the page is plain
  // HTML from the bundle texts.
  public static byte[] buildErrorPage(String key, Object[] args, Locale locale, String templatePath)
  {
    // The bundle is looked up per call for the requested locale.
    ResourceBundle bundle = ResourceBundle.getBundle("com.aldalor.apps.zoom.server.LpServer.Locale.Resource.UvImobResource", 
      locale);

    String message = LocaleUtil.getBundleString(bundle, key);
    // A missing or empty text for the key falls back to the defaultError text.
    if ((message == null) || (message.equals(""))) {
      message = LocaleUtil.getBundleString(bundle, "UvImob.Error.defaultError");
    }
    if (args != null) {
      // Message arguments may carry request text, so they are escaped as UV does.
      message = MessageFormat.format(message, UniversalViewer.escapeArgs(args));
    }
    // The final text is startError, a space, then the message; it is used by both the template and
    // the plain page.
    StringBuffer buffer = new StringBuffer(LocaleUtil.getBundleString(bundle, "UvImob.Error.startError")).append(" ").append(message);

    // An IOException while merging drops through to the plain page below.
    if (templatePath != null) {
      Hashtable hashtable = new Hashtable();
      hashtable.put("ERROR_MSG", buffer.toString());
      try
        {
          return TemplateRenderer.mergeFile(templatePath, locale, hashtable, null);
        } catch (IOException e) {
        }
    }
    // The plain page uses the bundle title, with the message centred in the body.
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(stream);
    writer.println("<HTML>\n<HEAD>\n<TITLE>");
    writer.println(LocaleUtil.getBundleString(bundle, "UvImob.Error.title"));
    writer.println("</TITLE>\n</HEAD>\n<BODY>\n<CENTER>\n");
    writer.println(buffer.toString());
    writer.println("\n</CENTER>\n</BODY>\n</HTML>");
    writer.flush();
    writer.close();

    return stream.toByteArray();
  }

  /**
   * Builds the next-click link and the IIP image URL, then merges a template named by sourceUrl,
   * or writes a bare ISMAP page when there is none or the merge fails.
   */
  public byte[] renderView(UvImobParams params, Locale locale)
  {
    ResourceBundle bundle = ResourceBundle.getBundle("com.aldalor.apps.zoom.server.LpServer.Locale.Resource.UvImobResource", 
      locale);

    // Only the IIP request and the percent use the cell-mapped region; the link forwards the frame
    // as the client sent it.
    ViewRect region = frameRegion(params);
    String pastMaxText = params.enablePastMaxZoom ? "ON" : "OFF";
    // Optional fragments become "" when absent, so their slots in the patterns vanish.
    String qualityParam = params.title == null ? "" : new StringBuffer("&qlt=").append(params.title).toString();
    String bgColorText = colorToString(params.backgroundColor);
    String bgcParam = bgColorText == null ? "" : new StringBuffer("&bgc=").append(bgColorText).toString();
    // sourceUrl is URL-encoded in the link, but used raw as UVIMOB_PAGE and as the template name.
    String pageParam = params.sourceUrl == null ? "" : new StringBuffer("&page=").append(encodeParam(params.sourceUrl)).toString();
    String widthText = StringUtil.intToString(params.outputWidth);
    String heightText = StringUtil.intToString(params.outputHeight);
    String frameText = params.frame.toString();
    String regionText = region.toParamString();
    String originalFrameText = params.originalFrame.toString();
    // "pageIndex,panStart", e.g. "0,3", in the same shape parseRequest splits for initframe; the
    // next line does the same for frame.
    String initFrameText = new StringBuffer(String.valueOf(Integer.toString(params.pageIndex))).append(COMMA).append(Integer.toString(params.panStart)).toString();
    String frameIndexText = new StringBuffer(String.valueOf(Integer.toString(params.currentPage))).append(COMMA).append(Integer.toString(params.panEnd)).toString();
    Object[] imobArgs = { this.iipPath, encodeParam(params.baseUrl), originalFrameText, initFrameText, frameIndexText, frameText, widthText, heightText };

    Object[] pastMaxArgs = { pastMaxText, qualityParam, bgcParam, pageParam };

    Object[] iipArgs = { this.iipPath, params.fileName, widthText, heightText, regionText, qualityParam, bgcParam };

    // sourceUrl doubles as the template name, so the page parameter chooses the layout.
    String templatePath = localizedPath(params.sourceUrl, locale);
    if (templatePath != null) {
      // Example: output 500, region width 0.5, sourceWidth 1000 gives 100 * 500 / 500 = 100, so
      // MAX_ZOOM is set.
      int percent = (int)(100 * params.outputWidth / (region.getWidth() * params.sourceWidth));
      Hashtable hashtable = new Hashtable();
      putMaxZoom(percent, hashtable);
      hashtable.put("PERCENT_OF_MAX_ZOOM", StringUtil.intToString(percent));
      hashtable.put("UVIMOB_PATH", this.iipPath);
      hashtable.put("IMAGE", iipUrlFormat.format(iipArgs));
      // NEXT_URL is the imob link followed by the past-max fragment, the same string the plain
      // page puts in its HREF.
      hashtable.put("NEXT_URL", new StringBuffer(String.valueOf(imobUrlFormat.format(imobArgs))).append(pastMaxFormat.format(pastMaxArgs)).toString());
      if (params.sourceUrl != null) {
        hashtable.put("UVIMOB_PAGE", params.sourceUrl);
      }
      hashtable.put("FILE", params.baseUrl);
      hashtable.put("RGN", frameText);
      hashtable.put("X0", StringUtil.formatFixed(params.frame.x1, 8));
      hashtable.put("X1", StringUtil.formatFixed(params.frame.x2, 8));
      hashtable.put("Y0", StringUtil.formatFixed(params.frame.y1, 8));
      hashtable.put("Y1", StringUtil.formatFixed(params.frame.y2, 8));
      hashtable.put("WIDTH", widthText);
      hashtable.put("HEIGHT", heightText);
      hashtable.put("INIT_RGN", originalFrameText);
      hashtable.put("INIT_X0", StringUtil.formatFixed(params.originalFrame.x1, 8));
      hashtable.put("INIT_X1", StringUtil.formatFixed(params.originalFrame.x2, 8));
      hashtable.put("INIT_Y0", StringUtil.formatFixed(params.originalFrame.y1, 8));
      hashtable.put("INIT_Y1", StringUtil.formatFixed(params.originalFrame.y2, 8));
      hashtable.put("INIT_FRAME", initFrameText);
      // INIT_ROW and INIT_COL carry pageIndex and panStart; ROW and COL below carry currentPage
      // and panEnd.
      hashtable.put("INIT_ROW", StringUtil.intToString(params.pageIndex));
      hashtable.put("INIT_COL", StringUtil.intToString(params.panStart));
      hashtable.put("FRAME", frameIndexText);
      hashtable.put("ROW", StringUtil.intToString(params.currentPage));
      hashtable.put("COL", StringUtil.intToString(params.panEnd));
      if (params.title != null) {
        hashtable.put("QLT", params.title);
      }
      if (bgColorText != null) {
        hashtable.put("BACKGROUND_COLOR", bgColorText);
      }
      hashtable.put("ENABLE_PAST_MAX_ZOOM", pastMaxText);
      try
        {
          // On IOException the code falls through and writes the plain page instead.
          return TemplateRenderer.mergeFile(templatePath, locale, hashtable, null);
        } catch (IOException e) {
        }
    }
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(stream);
    writer.println("<HTML>\n<HEAD>\n<TITLE>");
    writer.println(LocaleUtil.getBundleString(bundle, "UvImob.Html.title"));
    writer.println("</TITLE>\n</HEAD>\n<BODY>\n<CENTER>\n");
    // ISMAP makes the browser send the click coordinates with this link in "x,y" form, which
    // parseRequest splits on the comma.
    writer.print("<A HREF='");
    writer.print(imobUrlFormat.format(imobArgs));
    writer.print(pastMaxFormat.format(pastMaxArgs));
    writer.print("'><IMAGE SRC='");
    writer.print(iipUrlFormat.format(iipArgs));
    writer.print("' WIDTH=");
    writer.print(widthText);
    writer.print(" HEIGHT=");
    writer.print(heightText);
    writer.print(" ALT='");
    writer.println(LocaleUtil.getBundleString(bundle, "UvImob.Html.altTag"));
    writer.print("' ISMAP BORDER=0></A>");
    writer.print("\n</CENTER>\n</BODY>\n</HTML>");

    writer.flush();
    writer.close();

    return stream.toByteArray();
  }

  /**
   * Steps the frame or layer index by zoomLevel, based on which edge cell was clicked; the frame
   * rectangle itself is returned unchanged.
   */
  public ViewRect wrapFrame(UvImobParams params)
  {
    // Left and right clicks swap sides and force the middle row, so corner clicks count as purely
    // horizontal.
    if (params.offsetX == 0) {
      params.offsetX = 2;
      params.offsetY = 1;
    } else if (params.offsetX == 2) {
      params.offsetX = 0;
      params.offsetY = 1;
    }

    // The middle cell changes nothing; the middle of the top or bottom row falls through to the
    // layer step.
    if ((params.offsetY == 1) && (params.offsetX == 1)) {
      return params.frame;
    }

    // frameCount and layerCount must be non-zero because they are used as moduli. The abs keeps
    // the step positive: zoomLevel -5 with frameCount 36 gives 5.
    int frameStep = Math.abs(params.zoomLevel % params.frameCount);
    int layerStep = Math.abs(params.zoomLevel % params.layerCount);
    // Example: a left click, not reversed, becomes offsetX 2 and goes to the increment below.
    // There, panEnd 35 with step 1 and frameCount 36 wraps to 0 when padded, or stays at 35
    // otherwise.
    if (((params.offsetX == 0) && (!params.reversed)) || (
      (params.offsetX == 2) && (params.reversed))) {
      params.panEnd -= frameStep;
      if ((params.panEnd < 0) && (params.padded))
        params.panEnd += params.frameCount;
      else if (params.panEnd < 0) {
        params.panEnd = 0;
      }
    }
    if (((params.offsetX == 0) && (params.reversed)) || (
      (params.offsetX == 2) && (!params.reversed))) {
      params.panEnd += frameStep;
      if ((params.panEnd >= params.frameCount) && (params.padded))
        params.panEnd -= params.frameCount;
      else if (params.panEnd >= params.frameCount) {
        params.panEnd = (params.frameCount - 1);
      }
    }
    // The top row lowers currentPage and the bottom row raises it; they wrap only when wrapLayers
    // is set, otherwise they clamp to 0 or layerCount - 1.
    if (params.offsetY == 0) {
      params.currentPage -= layerStep;
      if ((params.currentPage < 0) && (params.wrapLayers))
        params.currentPage += params.layerCount;
      else if (params.currentPage < 0) {
        params.currentPage = 0;
      }
    }
    if (params.offsetY == 2) {
      params.currentPage += layerStep;
      if ((params.currentPage >= params.layerCount) && (params.wrapLayers))
        params.currentPage -= params.layerCount;
      else if (params.currentPage >= params.layerCount) {
        params.currentPage = (params.layerCount - 1);
      }
    }
    return params.frame;
  }

  /**
   * Restores rgn from newrgn when it was given, and the frame pair from newframe whether or not
   * newframe was sent.
   */
  public static ViewRect resetToInitial(UvImobParams params)
  {
    if (params.regionFrame != null)
      params.frame = params.regionFrame;
    params.currentPage = params.tileColumn;
    params.panEnd = params.tileRow;
    return params.frame;
  }

  /**
   * Accepts only whole numbers 0 to 100 inclusive; "101" and "abc" both raise the badQlt page.
   */
  private void validateQuality(String text, Locale locale)
    throws BadParamException
  {
    try
      {
        int quality = Integer.parseInt(text);
        if ((quality < 0) || (quality > 100))
          throw new BadParamException(buildErrorPage("UvImob.Error.badQlt", (Object[])null, locale), "text/html");
      }
    catch (NumberFormatException e)
      {
        throw new BadParamException(buildErrorPage("UvImob.Error.badQlt", (Object[])null, locale), "text/html");
      }
  }

  /**
   * Shrinks the frame by zoomScale around the quarter, half or three-quarter point chosen by the
   * clicked column and row.
   */
  public ViewRect zoomRegion(UvImobParams params)
  {
    // Example: quality 100 gives scale 2, halving the frame's width and height.
    float zoomScale = 1.0F + params.quality / 100.0F;

    // The limit is tested on the current frame before zooming, and only when past-max zoom is off.
    if ((zoomScale >= 1.0F) && (!params.enablePastMaxZoom)) {
      if (needsZoom(params.frame, params.outputWidth, params.outputHeight, 
        params.sourceTileWidth, params.sourceTileHeight)) {
        return params.frame;
      }
    }

    int offsetX = params.offsetX;
    int offsetY = params.offsetY;

    float cellWidth = params.frame.getWidth() / 4.0F;
    float cellHeight = params.frame.getHeight() / 4.0F;

    // Offsets 0, 1, 2 place the centre at 1/4, 1/2 or 3/4 of the frame on each axis.
    float centerX = params.frame.x1 + (offsetX + 1) * cellWidth;
    float centerY = params.frame.y1 + (offsetY + 1) * cellHeight;

    // The new half-size is the frame size / (2 * zoomScale). For frame 0..1 at scale 2, column 0
    // gives 0..0.5 and column 2 gives 0.5..1.
    return new ViewRect(centerX - cellWidth * 2.0F / zoomScale, centerY - cellHeight * 2.0F / zoomScale, 
      centerX + cellWidth * 2.0F / zoomScale, centerY + cellHeight * 2.0F / zoomScale);
  }
}
