/*
 * Turns Universal Viewing requests into zoom and pan steps over a view rectangle measured in image
 * units from 0 to 1, and renders the resulting HTML page. createCommand checks the positional
 * parameter vector and packs the parsed view, command and options into a render request.
 * zoomAroundPoint, expandView, gridStep, fitToView and clampRect move and resize a ViewRect,
 * snapping it to a grid derived from gridCount. renderPage then builds the image URL and the
 * next-step URL and merges them into a template. Settings are read once in the constructor, and
 * the template bytes come over the state controller's HTTP connection, refreshed every 24 onTimer
 * calls; bad input surfaces as BadParamException carrying a localized HTML error page.
 */
package com.aldalor.apps.zoom.server.LpServer.uv;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.core.command.VectorUtils;
import com.aldalor.apps.zoom.server.LpServer.api.Clock;
import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.listener.ServerEventListener;
import com.aldalor.apps.zoom.server.LpServer.util.template.BundleOptions;
import com.aldalor.apps.zoom.server.LpServer.util.template.TemplateRenderer;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;
import com.aldalor.apps.zoom.server.LpServer.license.LicenseManager;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.session.Application;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Registered as a timer listener by its constructor; after settings load, the only fields that
 * change are the cached template and its tick counter, both updated in onTimer.
 */
public class UniversalViewer implements ServerEventListener {
    /**
     * createCommand keeps this value when neither a command name nor click coordinates arrive; it
     * equals COMMAND_DEFAULT.
     */
    public static final int COMMAND_NONE = 0;

    public static final int COMMAND_DEFAULT = 0;

    public static final int COMMAND_ZOOM_IN = 1;

    public static final int COMMAND_ZOOM_OUT = 2;

    public static final int COMMAND_PAN = 3;

    public static final int COMMAND_RESET = 4;

    /**
     * renderPage puts this key, with an empty value, into the template values when the view is at
     * or past full resolution.
     */
    public static final String MAX_ZOOM_KEY = "MAX_ZOOM";

    private static final String EMPTY = "";

    private static final String COMMA = ",";

    private static final String SPACE = " ";

    private static final String SLASH = "/";

    private static final String QUALITY_PARAM = "&qlt=";

    private static final String BGCOLOR_PARAM = "&bgc=";

    private static final String PAGE_PARAM = "&page=";

    /**
     * Base name of the bundle that supplies every localized error text.
     */
    private static final String RESOURCE_BUNDLE = "com.aldalor.apps.zoom.server.LpServer.Locale.Resource.UvResource";

    private static final String EASTER_EGG_URL = "http://www.viewer-vendor.example/easteregg/meaningoflife2_2.html";

    /**
     * createCommand answers this command, checked before any other parameter, with a redirect to a
     * fixed address.
     */
    private static final String EASTER_EGG_COMMAND = "EGG";

    private static final int TEMPLATE_REFRESH_INTERVAL = 300;

    /**
     * onTimer refetches the template once this many of its calls have passed.
     */
    private static final short TEMPLATE_REFRESH_TICKS = 24;

    private static final String DEFAULT_TEMPLATE_PATH = "/uv/default_template.html";

    /**
     * Last-resort page used by renderPage; it uses the NEXT_URL, IMAGE, WIDTH and HEIGHT
     * placeholders and builds its zoom, reset and compass links by appending cmd values that
     * createCommand recognizes; getBytes uses the platform default charset.
     */
    private static final byte[] DEFAULT_TEMPLATE = "<html><head><title>Universal Viewing</title></head><body BGCOLOR=\"#000000\" text=\"#FFFFFF\" link=\"#008000\" vlink=\"#008000\" alink=\"#008000\"><div align=\"center\"><div align=\"center\"><center><table border=\"1\" cellpadding=\"0\" cellspacing=\"0\" bordercolorlight=\"#FFFFFF\" bordercolordark=\"#808080\"><tr><td><a HREF=\"<%NEXT_URL%>\"><p align=\"center\"><img SRC=\"<%IMAGE%>\" ISMAP BORDER=\"0\" WIDTH=\"<%WIDTH%>\" HEIGHT=\"<%HEIGHT%>\"></a></td></tr><tr><td nowrap bgcolor=\"#C0C0C0\"><img src=\"/fif=servercomponents/zoomlogo.gif&obj=delivery,1.0&cmd=retrieve\" alt=\"Zoom In\" border=\"0\" width=\"72\" height=\"24\"><a HREF=\"<%NEXT_URL%>&cmd=ZOOM_IN\"><img SRC=\"/fif=servercomponents/zoomin.gif&obj=delivery,1.0&cmd=retrieve\" ALT=\"Zoom In\" BORDER=\"0\" width=\"24\" height=\"24\"></a><a HREF=\"<%NEXT_URL%>&cmd=ZOOM_OUT\"><img SRC=\"/fif=servercomponents/zoomout.gif&obj=delivery,1.0&cmd=retrieve\" ALT=\"Zoom Out\" BORDER=\"0\" width=\"24\" height=\"24\"></a><!--webbot bot=\"ImageMap\" rectangle=\"(5,0) (23,12) <%NEXT_URL%>&cmd=N\" rectangle=\"(2,14) (23,23) <%NEXT_URL%>&cmd=S\" default SRC=\"/fif=servercomponents/zoomud.gif&obj=delivery,1.0&cmd=retrieve\" ALT=\"Zoom Up or Down\" BORDER=\"0\" width=\"24\" height=\"24\" startspan --><MAP NAME=\"FrontPageMap\"><AREA SHAPE=\"RECT\" COORDS=\"5, 0, 23, 12\" HREF=\"<%NEXT_URL%>&cmd=N\"><AREA SHAPE=\"RECT\" COORDS=\"2, 14, 23, 23\" HREF=\"<%NEXT_URL%>&cmd=S\"><AREA COORDS=\"0,0,10000,10000\" NOHREF></MAP><img height=\"24\" ismap alt=\"Zoom Up or Down\" border=\"0\" src=\"/fif=servercomponents/zoomud.gif&obj=delivery,1.0&cmd=retrieve\" usemap=\"#FrontPageMap\" width=\"24\"><!--webbot bot=\"ImageMap\" endspan i-checksum=\"56639\" --><!--webbot bot=\"ImageMap\" rectangle=\"(12,1) (23,23) <%NEXT_URL%>&cmd=E\" rectangle=\"(3,3) (12,23) <%NEXT_URL%>&cmd=W\" default SRC=\"/fif=servercomponents/zoomlr.gif&obj=delivery,1.0&cmd=retrieve\" ALT=\"Zoom Left or Right\" BORDER=\"0\" width=\"24\" height=\"24\" startspan --><MAP NAME=\"FrontPageMap1\"><AREA SHAPE=\"RECT\" COORDS=\"12, 1, 23, 23\" HREF=\"<%NEXT_URL%>&cmd=E\"><AREA SHAPE=\"RECT\" COORDS=\"3, 3, 12, 23\" HREF=\"<%NEXT_URL%>&cmd=W\"><AREA COORDS=\"0,0,10000,10000\" NOHREF></MAP><img height=\"24\" ismap alt=\"Zoom Left or Right\" border=\"0\" src=\"/fif=servercomponents/zoomlr.gif&obj=delivery,1.0&cmd=retrieve\" usemap=\"#FrontPageMap1\" width=\"24\"><!--webbot bot=\"ImageMap\" endspan i-checksum=\"18627\" --><a HREF=\"<%NEXT_URL%>&cmd=RESET\"><img SRC=\"/fif=servercomponents/reset.gif&obj=delivery,1.0&cmd=retrieve\" ALT=\"Reset to Initial View\" BORDER=\"0\" width=\"25\" height=\"24\"></a></td></tr></table></center></div></div></body></html>"
        .getBytes();

    private static final String ERROR_PREFIX = "Universal Viewing Error: ";

    private static final String INIT_LOG_MESSAGE = "Universal Viewing initialized";

    private static final String NO_TEMPLATES_DIR_ERROR = "Universal Viewing Error: Unable to locate templates directory";

    private static final String ERROR_HTML_HEAD = "<HTML>\n<HEAD>\n<TITLE>";

    private static final String ERROR_HTML_BODY = "</TITLE>\n</HEAD>\n<BODY>\n<CENTER>\n";

    private static final String ERROR_HTML_TAIL = "\n</CENTER>\n</BODY>\n</HTML>";

    private static final String LINK_OPEN = "<A HREF='";

    private static final String IMAGE_OPEN = "'><IMAGE SRC='";

    private static final String WIDTH_ATTR = "' WIDTH=";

    private static final String HEIGHT_ATTR = " HEIGHT=";

    private static final String ALT_ATTR = " ALT='";

    private static final String IMAGE_CLOSE = "' ISMAP BORDER=0></A>";

    private static final String PERCENT_KEY = "PERCENT_OF_MAX_ZOOM";

    private static final String ERROR_MSG_KEY = "ERROR_MSG";

    private static final String NEXT_URL_KEY = "NEXT_URL";

    private static final String UV_PAGE_KEY = "UV_PAGE";

    private static final String FILE_KEY = "FILE";

    private static final String FIF_KEY = "FIF";

    private static final String RECT_KEY = "RECT";

    private static final String X1_KEY = "X1";

    private static final String X2_KEY = "X2";

    private static final String Y1_KEY = "Y1";

    private static final String Y2_KEY = "Y2";

    private static final String WIDTH_KEY = "WIDTH";

    private static final String HEIGHT_KEY = "HEIGHT";

    private static final String MAX_WIDTH_KEY = "MAX_WIDTH";

    private static final String MAX_HEIGHT_KEY = "MAX_HEIGHT";

    private static final String INIT_KEY = "INIT";

    private static final String INIT_X1_KEY = "INIT_X1";

    private static final String INIT_X2_KEY = "INIT_X2";

    private static final String INIT_Y1_KEY = "INIT_Y1";

    private static final String INIT_Y2_KEY = "INIT_Y2";

    private static final String RGN_KEY = "RGN";

    private static final String W_KEY = "W";

    private static final String H_KEY = "H";

    private static final String UV_PROTOCOL_KEY = "UV_PROTOCOL";

    private static final String UV_HOST_KEY = "UV_HOST";

    private static final String UV_PORT_KEY = "UV_PORT";

    private static final String UV_PATH_KEY = "UV_PATH";

    private static final String IMAGE_KEY = "IMAGE";

    private static final String QLT_KEY = "QLT";

    private static final String BACKGROUND_COLOR_KEY = "BACKGROUND_COLOR";

    private static final String PAST_MAX_ZOOM_KEY = "ENABLE_PAST_MAX_ZOOM";

    private static final String LNG_KEY = "LNG";

    private static final String ZFACTOR_KEY = "ZFACTOR";

    /**
     * Compass command name to unit Point step, filled by the static block; y grows downward, so N
     * is (0,-1).
     */
    private static final Hashtable DIRECTIONS;

    private static final String ZOOM_OUT_CMD = "ZOOM_OUT";

    private static final String ZOOM_IN_CMD = "ZOOM_IN";

    private static final String RESET_CMD = "RESET";

    private static final String INIT_URL_FORMAT = "/{0}fif={1}&init={2}&rect={3}&wid={4}&hei={5}{6}";

    private static final String ZOOM_URL_FORMAT = "&lng={0}&enablePastMaxZoom={1}&zFactor={2}{3}{4}{5}&obj=uv,1.0";

    private static final String IMAGE_URL_FORMAT = "/{0}fif={1}&obj=iip,1.0&wid={2}&hei={3}&rgn={4}&lng={5}{6}{7}&cvt=jpeg";

    /**
     * Built once in the static block from the same patterns as the *_FORMAT constants and shared
     * by every renderPage call.
     */
    private static final MessageFormat INIT_URL_FORMATTER;

    private static final MessageFormat ZOOM_URL_FORMATTER;

    private static final MessageFormat IMAGE_URL_FORMATTER;

    /**
     * These controllers are read from ServerGateway when the object is built, so the gateway must
     * be set up before construction.
     */
    private PropertiesManager propertyController = ServerGateway.getPropertyController();

    private LicenseManager licenseController = ServerGateway.getLicenseController();

    private Application stateController = ServerGateway.getStateController().getApplication();

    /**
     * Protocol, host and port come straight from properties and reach the template only when
     * non-null; iipPath ends in a slash unless empty, because it prefixes fif= in the URL
     * patterns.
     */
    private String iipProtocol;

    private String iipHost;

    private String iipPort;

    private String iipPath;

    /**
     * Default for the past-max-zoom switch; loadSettings sets it only on ON, and a request can
     * override it either way.
     */
    private boolean enablePastMaxZoom;

    /**
     * Default zoom step in percent; a negative property value becomes 100.
     */
    private int zoomFactor;

    /**
     * Number of grid cells across a full-width view, used to snap zoom and pan results; a value of
     * zero or less becomes 4.
     */
    private int gridCount;

    /**
     * Directory that loadSettings confirms exists; error and page templates are looked up under
     * it, and renderPage drops page files whose canonical path lies outside it.
     */
    private String templatesDir;

    private String errorPage;

    /**
     * True when the license is unlimited; only then does createCommand read the page parameter.
     */
    private boolean licensed;

    /**
     * May be null, in which case renderPage goes on to the built-in DEFAULT_TEMPLATE.
     */
    private byte[] template;

    /**
     * Counts onTimer calls since the last fetch; reset to 0 on every 24th call.
     */
    private short templateTicks;

    static {
        DIRECTIONS = new Hashtable();
        // The names follow the same row-major order as the loops below, so entry k gets the k-th
        // non-centre offset: NW (-1,-1), N (0,-1), NE (1,-1), W (-1,0), E (1,0), SW (-1,1), S
        // (0,1), SE (1,1).
        String[] names = new String[] {"NW", "N", "NE", "W", "E", "SW", "S", "SE"};
        int index = 0;

        // Maps each compass command to its unit step, skipping the centre
        for(int dy = -1; dy < 2; ++dy) {
            for(int dx = -1; dx < 2; ++dx) {
                if(dy != 0 || dx != 0) {
                    DIRECTIONS.put(names[index++], new Point(dx, dy));
                }
            }
        }

        INIT_URL_FORMATTER = new MessageFormat("/{0}fif={1}&init={2}&rect={3}&wid={4}&hei={5}{6}");
        ZOOM_URL_FORMATTER = new MessageFormat("&lng={0}&enablePastMaxZoom={1}&zFactor={2}{3}{4}{5}&obj=uv,1.0");
        IMAGE_URL_FORMATTER = new MessageFormat("/{0}fif={1}&obj=iip,1.0&wid={2}&hei={3}&rgn={4}&lng={5}{6}{7}&cvt=jpeg");
    }

    /**
     * Settings load first, so a missing templates directory throws PropertyException before the
     * object registers for timer events; a failed initial fetch leaves template null until a later
     * onTimer refresh succeeds.
     */
    public UniversalViewer() throws PropertyException {
        this.loadSettings();
        this.template = this.fetchTemplate();
        ServerGateway.getTimerController().addTimerListener(this);
        SysLog.WriteSystemLog("Universal Viewing initialized", 1003);
    }

    /**
     * Sets the flag only for 100 percent or more and never removes it, so a caller reusing the
     * same table keeps an earlier flag.
     */
    private void putMaxZoomFlag(int percent, Hashtable values) {
        if(percent >= 100) {
            values.put("MAX_ZOOM", "");
        }

    }

    /**
     * start and end are one axis of the view in image units, and value is a position across that
     * view from 0 to 1. low is the fraction of the view lying before 0, and end is reassigned to
     * the fraction where the image stops, so true means the point falls on padding. Example: start
     * 0.5, end 1.5 gives low 0 and end 0.5, so value 0.7 is outside.
     */
    private boolean isOutsideBounds(float start, float end, float value) {
        float span = end - start;
        float low = Math.abs(Math.min((float)0, start)) / span;
        end = 1.0F - Math.max((float)0, end - (float)1) / span;
        return value < low || value > end;
    }

    /**
     * Produces the r,g,b form that parseBackgroundColor accepts, e.g. Color(255,0,128) gives
     * "255,0,128"; null means renderPage adds no bgc parameter.
     */
    private String colorToString(Color color) {
        if(color == null) {
            return null;
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(color.getRed()).append(",");
            buffer.append(color.getGreen()).append(",").append(color.getBlue());
            return buffer.toString();
        }
    }

    /**
     * Expects exactly three comma-separated integers from 0 to 255.
     */
    private Color parseBackgroundColor(String text, Locale locale) throws BadParamException {
        StringTokenizer tokenizer = new StringTokenizer(text, ",");
        int[] components = new int[] {-1, -1, -1};

        for(int index = 0; index < 3; ++index) {
            try {
                components[index] = Integer.parseInt(tokenizer.nextToken());
            } catch (NumberFormatException | NoSuchElementException e) {
                // A missing or non-numeric part leaves -1 in its slot, which the range check below
                // rejects, so "10,20" fails on the third component.
                ;
            }

            if(components[index] < 0 || components[index] > 255) {
                throw new BadParamException(this.buildErrorPage("Uv.Error.badBgc", (Object[])null, locale), "text/html");
            }
        }

        // A fourth part, as in "1,2,3,4", is rejected too.
        if(tokenizer.hasMoreElements()) {
            throw new BadParamException(this.buildErrorPage("Uv.Error.badBgc", (Object[])null, locale), "text/html");
        } else {
            return new Color(components[0], components[1], components[2]);
        }
    }

    /**
     * Places a rectangle of the given size with its top-left corner on grid line column, row.
     * Example: cellSize 0.25, column 2, row 1, width and height 0.5 give (0.5, 0.25, 1.0, 0.75).
     */
    private static ViewRect cellRect(float cellSize, int column, int row, float width, float height) {
        float x = column * cellSize;
        float y = row * cellSize;
        return new ViewRect(x, y, x + width, y + height);
    }

    /**
     * Reads x1,y1,x2,y2 from comma-separated floats; any parse failure or fewer than four parts
     * reports incorrectParam with paramName, and tokens after the fourth are not read.
     */
    private ViewRect parseRect(String text, String paramName, Locale locale) throws BadParamException {
        ViewRect rect = new ViewRect();
        StringTokenizer tokenizer = new StringTokenizer(text, ",");

        try {
            rect.x1 = Float.valueOf(tokenizer.nextToken());
            rect.y1 = Float.valueOf(tokenizer.nextToken());
            rect.x2 = Float.valueOf(tokenizer.nextToken());
            rect.y2 = Float.valueOf(tokenizer.nextToken());
        } catch (Exception e) {
            throw new BadParamException(this.buildErrorPage("Uv.Error.incorrectParam", new Object[] {paramName}, locale), "text/html");
        }

        // A zero or negative width or height is rejected, e.g. 0.5,0,0.5,1 fails the width test.
        if(rect.x1 >= rect.x2) {
            throw new BadParamException(this.buildErrorPage("Uv.Error.widthIncorrect", new Object[] {paramName}, locale), "text/html");
        } else if(rect.y1 >= rect.y2) {
            throw new BadParamException(this.buildErrorPage("Uv.Error.heightIncorrect", new Object[] {paramName}, locale), "text/html");
        } else {
            return rect;
        }
    }

    /**
     * Pads rect on one axis, in place, so that its shape in image pixels matches the view's aspect
     * ratio; the other axis is left as is. scale is image pixels per view pixel on the tighter
     * axis, area is the image drawn at that scale and centred in the view, and the centring
     * margins are converted back into rect units.
     */
    public void fitToView(ViewRect rect, int viewWidth, int viewHeight, int maxWidth, int maxHeight) {
        float width = rect.getWidth();
        float height = rect.getHeight();
        float scale = (float)maxWidth * width / (float)viewWidth;
        float scaleY = (float)maxHeight * height / (float)viewHeight;
        if(scale < scaleY) {
            scale = scaleY;
        }

        Rectangle area = new Rectangle(0, 0, (int)((float)maxWidth * width / scale), (int)((float)maxHeight * height / scale));
        if(area.width < viewWidth) {
            area.x = (viewWidth - area.width) / 2;
        }

        if(area.height < viewHeight) {
            area.y = (viewHeight - area.height) / 2;
        }

        // Example: a full rect, a 300x300 view and a 1000x500 image give scale 3.33 and an area of
        // 300x150 at y 75, so y grows by 75*1/150 = 0.5 on each side, to -0.5..1.5.
        scale = (float)area.x * width / (float)area.width;
        rect.x1 -= scale;
        rect.x2 += scale;
        scaleY = (float)area.y * height / (float)area.height;
        rect.y1 -= scaleY;
        rect.y2 += scaleY;
    }

    // Shifts the rectangle back into the unit square, centring it when it is larger
    private void clampRect(ViewRect rect) {
        // Example: x from -0.2 to 1.3 becomes 0..1.5 after the two shifts, and the centring step
        // below then moves it to -0.25..1.25.
        if(rect.x2 > 1.0F) {
            rect.x1 -= rect.x2 - 1.0F;
            rect.x2 = 1.0F;
        }

        if(rect.x1 < 0.0F) {
            rect.x2 -= rect.x1;
            rect.x1 = 0.0F;
        }

        if(rect.y2 > 1.0F) {
            rect.y1 -= rect.y2 - 1.0F;
            rect.y2 = 1.0F;
        }

        if(rect.y1 < 0.0F) {
            rect.y2 -= rect.y1;
            rect.y1 = 0.0F;
        }

        float overflow;
        if(rect.x2 > 1.0F) {
            overflow = (rect.x2 - 1.0F) / 2.0F;
            rect.x1 -= overflow;
            rect.x2 -= overflow;
        }

        if(rect.y2 > 1.0F) {
            overflow = (rect.y2 - 1.0F) / 2.0F;
            rect.y1 -= overflow;
            rect.y2 -= overflow;
        }

    }

    /**
     * Returns "" when the property is missing or empty; otherwise adds a trailing slash, so
     * "images" becomes "images/" to fit the /{0}fif= URL patterns.
     */
    private String resolveDirPath(String key) {
        String path = "";

        try {
            path = this.propertyController.getStringProperty(key);
            if(!path.equals("") && !path.endsWith("/")) {
                path = new StringBuffer(String.valueOf(path)).append("/").toString();
            }
        } catch (PropertyException e) {
            ;
        }

        return path;
    }

    /**
     * Works out the full image size at which the view would show rect, and reports true if that is
     * larger than the image on either axis. Example: view width 300 and rect width 0.25 give 1200,
     * beyond a max width of 1000.
     */
    private boolean exceedsMaxSize(ViewRect rect, int width, int height, int maxWidth, int maxHeight) {
        int fullWidth = (int)((float)width / rect.getWidth());
        int fullHeight = (int)((float)height / rect.getHeight());
        return fullWidth <= maxWidth && fullHeight <= maxHeight?false:true;
    }

    /**
     * Compares canonical paths, which resolves .. segments and links, and adds a trailing
     * separator so a sibling such as /tpl2 is not taken as inside /tpl; any IOException counts as
     * outside.
     */
    private boolean isInsideTemplatesDir(String path) {
        try {
            String base = new File(this.templatesDir).getCanonicalPath();
            if(!base.endsWith(File.separator)) {
                base = base + File.separator;
            }

            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * x and y are fractions of the view; true when either lies on padding beyond the image edges.
     */
    private boolean isOutsideView(ViewRect rect, float x, float y) {
        return this.isOutsideBounds(rect.x1, rect.x2, x) || this.isOutsideBounds(rect.y1, rect.y2, y);
    }

    /**
     * Accepts the response only with a status below 300 and a content-type header equal to
     * text/html, so a value carrying parameters such as a charset is refused; any failure or a
     * null connection gives null.
     */
    private byte[] fetchTemplate() {
        HTTPConnection connection = this.stateController.getConnection();
        if(connection != null) {
            try {
                HTTPResponse response = connection.Get("/uv/default_template.html");
                if(response.getStatusCode() < 300 && "text/html".equals(response.getHeader("content-type"))) {
                    return response.getData();
                }
            } catch (IOException e) {
                ;
            } catch (ModuleException e) {
                ;
            }
        }

        return null;
    }

    /**
     * Reads every Uv setting once; renderPage tolerates null protocol, host and port, while the
     * other reads can throw PropertyException and abort construction.
     */
    private void loadSettings() throws PropertyException {
        this.iipProtocol = this.propertyController.getProperty("MGIServer.Uv.Html.IipProtocol");
        this.iipHost = this.propertyController.getProperty("MGIServer.Uv.Html.IipHostId");
        this.iipPort = this.propertyController.getProperty("MGIServer.Uv.Html.IipPort");
        this.iipPath = this.resolveDirPath("MGIServer.Uv.Html.IipPath");
        this.licensed = this.licenseController.isUnlimited();
        String value = this.propertyController.getStringProperty("MGIServer.Uv.EnablePastMaxZoom");
        if("ON".equalsIgnoreCase(value)) {
            this.enablePastMaxZoom = true;
        }

        this.zoomFactor = this.propertyController.getIntProperty("MGIServer.Uv.ZoomFactor");
        if(this.zoomFactor < 0) {
            this.zoomFactor = 100;
        }

        this.gridCount = this.propertyController.getIntProperty("MGIServer.Uv.GridCount");
        if(this.gridCount <= 0) {
            this.gridCount = 4;
        }

        // The templates directory must exist; the error page name is read only after that check
        // passes.
        value = StringUtil.normalizeDirPath(this.propertyController.getStringProperty("MGIServer.Uv.Directory"));
        if(!(new File(value)).isDirectory()) {
            throw new PropertyException("Universal Viewing Error: Unable to locate templates directory");
        } else {
            this.templatesDir = value;
            this.errorPage = this.propertyController.getStringProperty("MGIServer.Uv.ErrorPage");
        }
    }

    /**
     * Pans by one grid cell in direction dx, dy, such as a DIRECTIONS step, and returns rect
     * itself when it already touches the image edge in that direction. The grid is sized from the
     * view width grown by percent. Example: rect (0.25,0.25,0.5,0.5), percent 100 and gridCount 4
     * give width 0.5 and 8 cells of 0.125; an E step gives column 3 and the result
     * (0.375,0.25,0.625,0.5).
     */
    public ViewRect gridStep(ViewRect rect, int percent, int dx, int dy) {
        float width = rect.getWidth() * ((float)1 + (float)percent / (float)100);
        float cellSize = (float)1 / Math.max(Math.round((float)this.gridCount / width), 1);
        if(dx < 0.0F && rect.x1 <= 0.0F || dx > 0.0F && rect.x2 >= 1.0F || dy < 0.0F && rect.y1 <= 0.0F || dy > 0.0F && rect.y2 >= 1.0F) {
            return rect;
        } else {
            // The 0.01 nudge lets a corner that sits on a grid line within float error, e.g. at
            // 1.999 cells, count as that line.
            int column = (int)Math.floor(rect.x1 / cellSize + 0.01F);
            int row = (int)Math.floor(rect.y1 / cellSize + 0.01F);
            // Only a corner already on a grid line moves by a cell; an off-grid corner instead
            // snaps to the line at or before it, with no step.
            if(Math.abs((float)column * cellSize - rect.x1) < 0.01F) {
                column += dx;
            }

            if(Math.abs((float)row * cellSize - rect.y1) < 0.01F) {
                row += dy;
            }

            // The result keeps the original size rather than the grown width, and is clamped back
            // into the unit square.
            ViewRect result = cellRect(cellSize, column, row, rect.getWidth(), rect.getHeight());
            this.clampRect(result);
            return result;
        }
    }

    /**
     * Reads the parameter vector by position: 0 and 1 width and height, 2 INIT rect, 4 page, 5
     * command, 6 quality, 7 past-max-zoom switch, 8 background, 9 RECT, 10 zoom factor. Omitted
     * values default to width 300, height 0, the whole image and the configured settings. Any bad
     * value throws BadParamException carrying a localized HTML error page.
     */
    public ProtocolCommand createCommand(ImageRequest request, Vector params, String coords, Locale locale) throws BadParamException {
        ViewRect initRect = null;
        String page = null;
        int command = COMMAND_NONE;
        String commandName = VectorUtils.getStringAt(5, params);
        int dx = 0;
        int dy = 0;
        int width = 300;
        int height = 0;
        Color background = null;
        boolean pastMaxZoom = this.enablePastMaxZoom;
        int factor = this.zoomFactor;
        if(commandName != null) {
            // Trimmed and upper-cased, so " zoom_in" matches ZOOM_IN.
            commandName = commandName.trim().toUpperCase();
            if(commandName.equals("EGG")) {
                return new RedirectCommand("http://www.viewer-vendor.example/easteregg/meaningoflife2_2.html");
            }
        }

        // Only ON or OFF, in any case, is accepted.
        String value = VectorUtils.getStringAt(7, params);
        if(value != null) {
            String upper = value.toUpperCase();
            if(upper.equals("ON")) {
                pastMaxZoom = true;
            } else {
                if(!upper.equals("OFF")) {
                    throw new BadParamException(this.buildErrorPage("Uv.Error.badEnablePastMaxZoom", (Object[])null, locale), "text/html");
                }

                pastMaxZoom = false;
            }
        }

        value = VectorUtils.getStringAt(10, params);
        if(value != null) {
            try {
                factor = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new BadParamException(this.buildErrorPage("Uv.Error.badZoomFactor", (Object[])null, locale), "text/html");
            }

            // Zero is accepted; only negative or non-integer factors are rejected.
            if(factor < 0) {
                throw new BadParamException(this.buildErrorPage("Uv.Error.badZoomFactor", (Object[])null, locale), "text/html");
            }
        }

        // Quality is checked here but passed on as the original text.
        String quality = VectorUtils.getStringAt(6, params);
        if(quality != null) {
            this.validateQuality(quality, locale);
        }

        value = VectorUtils.getStringAt(8, params);
        if(value != null) {
            background = this.parseBackgroundColor(value, locale);
        }

        try {
            value = VectorUtils.getStringAt(0, params);
            if(value != null) {
                width = Integer.parseInt(value);
            }

            value = VectorUtils.getStringAt(1, params);
            if(value != null) {
                height = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            throw new BadParamException(this.buildErrorPage("Uv.Error.incorrectParam", new Object[] {e.getMessage()}, locale), "text/html");
        }

        value = VectorUtils.getStringAt(9, params);
        ViewRect rect;
        if(value != null) {
            rect = this.parseRect(value, "RECT", locale);
        } else {
            rect = new ViewRect((float)0, (float)0, (float)1, (float)1);
        }

        value = VectorUtils.getStringAt(2, params);
        if(value != null) {
            initRect = this.parseRect(value, "INIT", locale);
        }

        // Without an unlimited license the page parameter is ignored rather than rejected.
        if(this.licensed) {
            page = VectorUtils.getStringAt(4, params);
        }

        // Empty coords means a link click: the command name picks the action, a compass name
        // becomes a pan with its unit step, and no name leaves COMMAND_NONE. Non-empty coords
        // means an image-map click, which always zooms in, with dx and dy holding the clicked
        // pixel rather than a step; any command name is then ignored.
        if(coords.equals("")) {
            if(commandName != null) {
                if("ZOOM_IN".equals(commandName)) {
                    command = COMMAND_ZOOM_IN;
                } else if("ZOOM_OUT".equals(commandName)) {
                    command = COMMAND_ZOOM_OUT;
                } else if("RESET".equals(commandName)) {
                    command = COMMAND_RESET;
                } else {
                    Point step = (Point)DIRECTIONS.get(commandName);
                    if(step == null) {
                        throw new BadParamException(this.buildErrorPage("Uv.Error.unknownCommand", new Object[] {commandName}, locale), "text/html");
                    }

                    command = COMMAND_PAN;
                    dx = step.x;
                    dy = step.y;
                }
            }
        } else {
            command = COMMAND_ZOOM_IN;

            try {
                // Expects "x,y" as integers, e.g. "120,45" gives dx 120 and dy 45; spaces around
                // the numbers make parseInt fail.
                int comma = coords.indexOf(",");
                if(comma == -1) {
                    throw new BadParamException(this.buildErrorPage("Uv.Error.incorrectParam", new Object[] {"X,Y"}, locale), "text/html");
                }

                dx = Integer.parseInt(coords.substring(0, comma));
                dy = Integer.parseInt(coords.substring(comma + 1));
            } catch (NumberFormatException e) {
                throw new BadParamException(this.buildErrorPage("Uv.Error.incorrectParam", new Object[] {e.getMessage()}, locale), "text/html");
            }
        }

        // initRect is still null here when no INIT value was sent.
        return new UvRenderRequest(this, request, rect, initRect, width, height, page, command, dx, dy, quality, background, pastMaxZoom, factor);
    }

    /**
     * Looks up a localized variant of the configured error page under the templates directory and
     * hands it to the static overload.
     */
    public byte[] buildErrorPage(String key, Object[] args, Locale locale) {
        return buildErrorPage(key, args, locale, LocaleUtil.findLocalizedFile(this.templatesDir, this.errorPage, locale));
    }

    // Without an error template (null errorFile, as while no viewer runs) the page is plain HTML
    // from the bundle texts.
    public static byte[] buildErrorPage(String key, Object[] args, Locale locale, String errorFile) {
        // A missing or empty text for key falls back to the default error text; arguments are
        // escaped before MessageFormat inserts them, while the bundle pattern itself is used as
        // is.
        ResourceBundle bundle = ResourceBundle.getBundle("com.aldalor.apps.zoom.server.LpServer.Locale.Resource.UvResource", locale);
        String message = LocaleUtil.getBundleStringOrNull(bundle, key);
        if(message == null || message.equals("")) {
            message = LocaleUtil.getBundleStringOrNull(bundle, "Uv.Error.defaulError");
        }

        if(args != null) {
            message = MessageFormat.format(message, escapeArgs(args));
        }

        // The page text is the startError prefix, a space, then the message; the template receives
        // it as ERROR_MSG, and if merging throws IOException the plain page below is built
        // instead.
        StringBuffer text = new StringBuffer(LocaleUtil.getBundleStringOrNull(bundle, "Uv.Error.startError"));
        text.append(" ").append(message);
        if(errorFile != null) {
            Hashtable values = new Hashtable();
            values.put("ERROR_MSG", text.toString());

            try {
                return TemplateRenderer.mergeFile(errorFile, locale, values, null);
            } catch (IOException e) {
                ;
            }
        }

        // The PrintWriter encodes with the platform default charset; it is flushed before
        // toByteArray so no text stays buffered.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(stream);
        writer.println("<HTML>\n<HEAD>\n<TITLE>");
        writer.println(LocaleUtil.getBundleStringOrNull(bundle, "Uv.Error.title"));
        writer.println("</TITLE>\n</HEAD>\n<BODY>\n<CENTER>\n");
        writer.println(text.toString());
        writer.println("\n</CENTER>\n</BODY>\n</HTML>");
        writer.flush();
        writer.close();
        return stream.toByteArray();
    }

    // Message arguments may carry request text, so they are escaped before going into HTML
    public static Object[] escapeArgs(Object[] args) {
        // Non-String arguments such as numbers pass through unchanged, so MessageFormat can still
        // format them.
        Object[] escaped = new Object[args.length];
        for(int index = 0; index < args.length; ++index) {
            escaped[index] = args[index] instanceof String ? escapeHtml((String)args[index]) : args[index];
        }
        return escaped;
    }

    /**
     * Replaces the five HTML-special characters one at a time, so existing entities are escaped
     * again: "a<b" becomes "a&lt;b" and "&lt;" becomes "&amp;lt;".
     */
    private static String escapeHtml(String text) {
        StringBuffer buffer = new StringBuffer(text.length());
        for(int index = 0; index < text.length(); ++index) {
            char ch = text.charAt(index);
            switch(ch) {
            case '<': buffer.append("&lt;"); break;
            case '>': buffer.append("&gt;"); break;
            case '&': buffer.append("&amp;"); break;
            case '"': buffer.append("&quot;"); break;
            case '\'': buffer.append("&#39;"); break;
            default: buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * Builds three strings and fills values for the template. ZOOM_URL_FORMATTER makes the shared
     * view parameters, and INIT_URL_FORMATTER wraps them into NEXT_URL, the base that the
     * template's links extend with a cmd value. IMAGE_URL_FORMATTER makes the JPEG request for
     * region rect at width by height. values belongs to the caller and is filled in place;
     * initRect and rect must be non-null.
     */
    public byte[] renderPage(ViewRect initRect, ViewRect rect, int width, int height, int maxWidth, int maxHeight, String fif, String file, String page, Locale locale, String quality, Color background, boolean pastMaxZoom, int factor, Hashtable values, BundleOptions options, byte[] templateData) {
        ResourceBundle.getBundle("com.aldalor.apps.zoom.server.LpServer.Locale.Resource.UvResource", locale);
        String pastMaxZoomText = pastMaxZoom?"ON":"OFF";
        // Optional parameters become empty strings, so their slots in the URL patterns vanish.
        String qualityParam = quality == null?"":(new StringBuffer("&qlt=")).append(quality).toString();
        String language = locale.toString();
        String color = this.colorToString(background);
        String factorText = StringUtil.intToString(factor);
        String colorParam = color == null?"":(new StringBuffer("&bgc=")).append(color).toString();
        // The page name goes into URLs and into UV_PAGE only after HTML escaping.
        String pageParam = page == null?"":(new StringBuffer("&page=")).append(escapeHtml(page)).toString();
        String widthText = StringUtil.intToString(width);
        String heightText = StringUtil.intToString(height);
        String region = rect.toCoordString();
        String rectText = rect.toString();
        String initText = initRect.toString();
        Object[] args = new Object[] {language, pastMaxZoomText, factorText, qualityParam, colorParam, pageParam};
        String viewParams = ZOOM_URL_FORMATTER.format(args);
        args = new Object[] {this.iipPath, file, initText, rectText, widthText, heightText, viewParams};
        String nextUrl = INIT_URL_FORMATTER.format(args);
        args = new Object[] {this.iipPath, file, widthText, heightText, region, language, qualityParam, colorParam};
        String imageUrl = IMAGE_URL_FORMATTER.format(args);
        // A page file found outside the templates directory is dropped, so that request falls
        // through to the fetched or built-in template.
        String pageFile = page == null?null:LocaleUtil.findLocalizedFile(this.templatesDir, page, locale);
        if(pageFile != null && !this.isInsideTemplatesDir(pageFile)) {
            pageFile = null;
        }
        // Displayed width as a percentage of the width rect covers at full resolution. Example:
        // width 300, rect width 0.3 and maxWidth 1000 give 30000/300 = 100, which also sets
        // MAX_ZOOM.
        int percent = (int)((float)(100 * width) / (rect.getWidth() * (float)maxWidth));
        this.putMaxZoomFlag(percent, values);
        values.put("PERCENT_OF_MAX_ZOOM", StringUtil.intToString(percent));
        values.put("RGN", region);
        values.put("W", String.valueOf(rect.getWidth()));
        values.put("H", String.valueOf(rect.getHeight()));
        if(this.iipProtocol != null) {
            values.put("UV_PROTOCOL", this.iipProtocol);
        }

        if(this.iipHost != null) {
            values.put("UV_HOST", this.iipHost);
        }

        if(this.iipPort != null) {
            values.put("UV_PORT", this.iipPort);
        }

        values.put("UV_PATH", this.iipPath);
        values.put("IMAGE", imageUrl);
        values.put("NEXT_URL", nextUrl);
        if(page != null) {
            values.put("UV_PAGE", escapeHtml(page));
        }

        values.put("FILE", file);
        values.put("FIF", fif);
        values.put("RECT", rectText);
        values.put("X1", Float.toString(rect.x1));
        values.put("X2", Float.toString(rect.x2));
        values.put("Y1", Float.toString(rect.y1));
        values.put("Y2", Float.toString(rect.y2));
        values.put("WIDTH", widthText);
        values.put("HEIGHT", heightText);
        values.put("MAX_WIDTH", StringUtil.intToString(maxWidth));
        values.put("MAX_HEIGHT", StringUtil.intToString(maxHeight));
        values.put("INIT", initText);
        values.put("INIT_X1", Float.toString(initRect.x1));
        values.put("INIT_X2", Float.toString(initRect.x2));
        values.put("INIT_Y1", Float.toString(initRect.y1));
        values.put("INIT_Y2", Float.toString(initRect.y2));
        if(quality != null) {
            values.put("QLT", quality);
        }

        if(color != null) {
            values.put("BACKGROUND_COLOR", color);
        }

        values.put("ENABLE_PAST_MAX_ZOOM", pastMaxZoomText);
        values.put("LNG", language);
        values.put("ZFACTOR", factorText);

        // Template choice, first match wins: bytes passed by the caller, then the checked page
        // file, then the fetched template; an IOException from any of them skips the rest and goes
        // to the built-in page.
        try {
            if(templateData != null) {
                return TemplateRenderer.mergeBytes(templateData, locale, values, options);
            }

            if(pageFile != null) {
                return TemplateRenderer.mergeFile(pageFile, locale, values, options);
            }

            if(this.template != null) {
                return TemplateRenderer.mergeBytes(this.template, locale, values, options);
            }
        } catch (IOException e) {
            ;
        }

        // Falls back to the built-in template
        try {
            // Merged without the caller's options; null is returned only if this merge also fails.
            return TemplateRenderer.mergeBytes(DEFAULT_TEMPLATE, locale, values, null);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Every 24th call refetches the template and restarts the count; a failed fetch keeps the
     * previous bytes.
     */
    public void onTimer(Clock clock) {
        ++this.templateTicks;
        if(this.templateTicks == TEMPLATE_REFRESH_TICKS) {
            byte[] fetched = this.fetchTemplate();
            this.templateTicks = 0;
            if(fetched != null) {
                this.template = fetched;
            }
        }

    }

    public void onTimerTick(Clock clock) {
    }

    /**
     * Accepts integers from 0 to 100 inclusive; the catch turns non-numeric text such as "high"
     * into the same error.
     */
    private void validateQuality(String text, Locale locale) throws BadParamException {
        try {
            int quality = Integer.parseInt(text);
            if(quality < 0 || quality > 100) {
                throw new BadParamException(this.buildErrorPage("Uv.Error.badQlt", (Object[])null, locale), "text/html");
            }

        } catch (NumberFormatException e) {
            throw new BadParamException(this.buildErrorPage("Uv.Error.badQlt", (Object[])null, locale), "text/html");
        }
    }

    /**
     * Zooms in by percent around the point x, y, given as fractions of the view, snapping the new
     * top-left corner to the nearest grid line. rect comes back unchanged when checkBounds is set
     * and the point lies on padding, when past-max-zoom is off and the view is already beyond full
     * resolution, or when the grid exceeds 255 cells.
     */
    public ViewRect zoomAroundPoint(ViewRect rect, float x, float y, int width, int height, int maxWidth, int maxHeight, boolean checkBounds, boolean pastMaxZoom, int percent) {
        if(checkBounds && this.isOutsideView(rect, x, y)) {
            return rect;
        } else if(!pastMaxZoom && this.exceedsMaxSize(rect, width, height, maxWidth, maxHeight)) {
            return rect;
        } else {
            int cells = Math.max(Math.round((float)this.gridCount / rect.getWidth()), 1);
            float cellSize = (float)1 / (float)cells;
            float factor = (float)1 + (float)percent / (float)100;
            float newWidth = rect.getWidth() / factor;
            float newHeight = rect.getHeight() / factor;
            float centerX;
            float centerY;
            // Without past-max-zoom the new size may not go below one view pixel per image pixel,
            // that is width/maxWidth by height/maxHeight; a clipped axis scales the other by the
            // same ratio, keeping the shape. Example: width 300, maxWidth 1000 and newWidth 0.25
            // give width 0.3 and height times 1.2.
            if(!pastMaxZoom) {
                centerX = (float)width / (float)maxWidth;
                centerY = (float)height / (float)maxHeight;
                if(newWidth < centerX) {
                    newHeight = newHeight * centerX / newWidth;
                    newWidth = centerX;
                }

                if(newHeight < centerY) {
                    newWidth = newWidth * centerY / newHeight;
                    newHeight = centerY;
                }
            }

            // The point is mapped into image units and the new rect is centred on it. Example: a
            // full rect, gridCount 4, percent 100 and a click at 0.5, 0.5 give 4 cells of 0.25,
            // size 0.5 and left 0.25, so the result is (0.25,0.25,0.75,0.75).
            centerX = rect.getX1() + x * rect.getWidth();
            centerY = rect.getY1() + y * rect.getHeight();
            float left = centerX - newWidth / 2.0F;
            float top = centerY - newHeight / 2.0F;
            int column = Math.round(left / cellSize);
            int row = Math.round(top / cellSize);
            ViewRect result;
            if(cells > 255) {
                result = rect;
            } else {
                result = cellRect(cellSize, column, row, newWidth, newHeight);
            }

            this.clampRect(result);
            return result;
        }
    }

    /**
     * Zooms out by percent around the view centre; returns rect when it already covers the whole
     * image on both axes.
     */
    public ViewRect expandView(ViewRect rect, int percent) {
        if(rect.getWidth() >= 1.0F && rect.getHeight() >= 1.0F) {
            return rect;
        } else {
            float factor = (float)1 + (float)percent / (float)100;
            float width = rect.getWidth() * factor;
            float height = rect.getHeight() * factor;
            float left = rect.x1 - (width - rect.getWidth()) / 2.0F;
            float top = rect.y1 - (height - rect.getHeight()) / 2.0F;
            // The grid is sized from the grown width times factor again, which gives cells coarser
            // than the new view. Example: rect (0.25,0.25,0.75,0.75) with percent 100 gives size
            // 1, left 0, round(4/2) = 2 cells of 0.5, and the result (0,0,1,1).
            int cells = Math.max(Math.round((float)this.gridCount / (width * factor)), 1);
            float cellSize = (float)1 / (float)cells;
            int column = Math.round(left / cellSize);
            int row = Math.round(top / cellSize);
            ViewRect result = cellRect(cellSize, column, row, width, height);
            this.clampRect(result);
            return result;
        }
    }

    /**
     * Divides both sides by 1 + percent/100 until the width drops below limit's width, keeping the
     * aspect ratio, and returns that size placed at the origin. Example: width 1 against a limit
     * width of 0.6 with percent 100 stops at 0.5.
     */
    private ViewRect shrinkRect(ViewRect limit, ViewRect rect, int percent) {
        float factor = (float)1 + (float)percent / (float)100;
        float width = rect.getWidth();
        float height = rect.getHeight();

        while(width >= limit.getWidth()) {
            width /= factor;
            height /= factor;
        }

        return new ViewRect((float)0, (float)0, width, height);
    }
}
