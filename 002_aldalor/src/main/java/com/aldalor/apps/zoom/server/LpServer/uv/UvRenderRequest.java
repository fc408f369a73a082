/*
 * Carries one render command of the uv protocol: view rectangles, output size, render mode, crop
 * point, quality, background colour, zoom settings, merge tags and pages. The constructor copies
 * the merge tags that UvModule.setValue stored on the ImageRequest. hashKey joins all these
 * settings into a cache key, or returns null when the result must not be cached. implement checks
 * the license and the source info, fills in missing output dimensions from the source aspect
 * ratio, enforces a pixel limit, chooses the view rectangle by render mode and passes everything
 * to UniversalViewer.renderPage; error pages come back as the same byte array.
 */
package com.aldalor.apps.zoom.server.LpServer.uv;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.Copyable;
import com.aldalor.apps.zoom.server.LpServer.api.FloatBounds;
import com.aldalor.apps.zoom.server.LpServer.api.GraphicsContext;
import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.ServerProperties;
import com.aldalor.apps.zoom.server.LpServer.api.SessionState;
import com.aldalor.apps.zoom.server.LpServer.util.template.BundleOptions;
import com.aldalor.apps.zoom.server.LpServer.util.template.RepeatModel;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class UvRenderRequest implements ProtocolCommand, GraphicsContext {

    protected UniversalViewer renderer;
    private ViewRect inputRect;
    private ViewRect outputRect;
    private int width;
    private int height;
    private String fileName;
    private int renderMode;
    private int cropX;
    private int cropY;
    /**
     * Kept as the text it arrived as; getQuality parses it and returns -1 when it is null.
     */
    private String quality;
    private Color backgroundColor;
    private boolean enablePastMaxZoom;
    private int zoomFactor;
    private Hashtable mergeTags;
    private BundleOptions pageList;
    private byte[] imageBytes;
    /**
     * Set when implement returns certain error pages; from then on hashKey returns null.
     */
    private boolean uncacheable;
    private final char separator = ';';
    private final char keyValueSeparator = '=';
    private final String emptyString = "";

    public UvRenderRequest(UniversalViewer renderer, ImageRequest iReq, ViewRect inputRect, ViewRect outputRect, int width,
            int height, String fileName, int fitMode, int cropX, int cropY, String qlt, Color backgroundColor,
            boolean enablePastMaxZoom, int zoomFactor) {
        this.renderer = renderer;
        this.inputRect = inputRect;
        this.outputRect = outputRect;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
        this.renderMode = fitMode;
        this.cropX = cropX;
        this.cropY = cropY;
        this.quality = qlt;
        this.backgroundColor = backgroundColor;
        this.enablePastMaxZoom = enablePastMaxZoom;
        this.zoomFactor = zoomFactor;
        this.mergeTags = new Hashtable();
        loadMergeTags(iReq);
    }

    /**
     * Appends ';' and toString for each entry of each page model in order; for one model holding
     * entries a and b the result is ";a;b". Each model is reset and the list rewound afterwards,
     * so a second call produces the same text. A null or empty list gives "".
     */
    private String encodePages() {
        if (pageList == null || pageList.size() == 0) {
            return emptyString;
        }
        StringBuffer buffer = new StringBuffer(256);
        while (pageList.hasMore()) {
            RepeatModel copies = pageList.current();
            // The list advances once the current model is held, and the inner loop then walks that
            // model's own entries.
            pageList.advance();
            while (copies.hasCurrent()) {
                Object page = copies.currentTable();
                buffer.append(separator).append(page.toString());
                copies.advance();
            }
            copies.reset();
        }
        pageList.rewind();
        return buffer.toString();
    }

    private void loadMergeTags(ImageRequest iReq) {
        // With no table on the request the command starts with no merge tags; putMergeTag skips
        // any pair with a null key or value.
        Hashtable tagSet = (Hashtable) iReq.getUserProperty(UvModule.MERGE_TAGS_KEY);
        if (tagSet == null) {
            return;
        }
        Enumeration tags = tagSet.keys();
        while (tags.hasMoreElements()) {
            String key = (String) tags.nextElement();
            putMergeTag(key, (String) tagSet.get(key));
        }
    }

    /**
     * Each tag becomes ";key=value", for example ";title=Map", in the table's enumeration order;
     * no tags gives "".
     */
    private String encodeMergeTags() {
        if (this.mergeTags.size() == 0) {
            return emptyString;
        }
        StringBuffer buffer = new StringBuffer(128);
        Enumeration keys = this.mergeTags.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) this.mergeTags.get(key);
            buffer.append(separator).append(key).append(keyValueSeparator).append(value);
        }
        return buffer.toString();
    }

    private final void markUncacheable() {
        this.uncacheable = true;
    }

    public Color getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getRenderMode() {
        return this.renderMode;
    }

    @Override
    public int getCommandType() {
        return 0;
    }

    public FloatBounds getInputRect() {
        return this.inputRect;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    public FloatBounds getOutputRect() {
        return this.outputRect;
    }

    @Override
    public String getMimeType() {
        return "text/html";
    }

    @Override
    public String getProtocolName() {
        return "uv,1.0";
    }

    public int getQuality() {
        // Integer.parseInt is used here, and a setQuality value is stored as a decimal string.
        return this.quality == null ? -1 : Integer.parseInt(this.quality);
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    public int getCropX() {
        return this.cropX;
    }

    public int getCropY() {
        return this.cropY;
    }

    public int getZoomFactor() {
        return this.zoomFactor;
    }

    @Override
    public String hashKey() {
        // No cache key when marked uncacheable or when mode 1 uses a custom focus point.
        if (this.uncacheable || (this.renderMode == UniversalViewer.COMMAND_ZOOM_IN && (this.cropX != 0 || this.cropY != 0))) {
            return null;
        }
        // Fields go in a fixed order, each followed by ';'; null rectangles, quality or colour
        // append "null". The merge-tag and page parts already begin with ';', so they follow the
        // colour directly, and changing this order changes every key.
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(this.fileName).append(separator).append(this.outputRect).append(separator);
        buffer.append(this.inputRect).append(separator);
        buffer.append(StringUtil.intToString(this.width)).append(separator);
        buffer.append(StringUtil.intToString(this.height)).append(separator);
        buffer.append(StringUtil.intToString(this.renderMode)).append(separator);
        buffer.append(StringUtil.intToString(this.cropX)).append(separator);
        buffer.append(StringUtil.intToString(this.cropY)).append(separator);
        buffer.append(this.enablePastMaxZoom).append(separator);
        buffer.append(this.quality).append(separator);
        buffer.append(this.zoomFactor).append(separator);
        buffer.append(this.backgroundColor);
        buffer.append(encodeMergeTags());
        buffer.append(encodePages());
        return buffer.toString();
    }

    @Override
    public byte[] implement(Request req) {
        Locale lang = req.getResponse().getStateView().resolveLocale(req.getRenderPolicy());
        // The limit scales with the policy mode; a mode of 2048 allows 1024 × 2048 = 2,097,152
        // pixels.
        long maxPixels = 1024L * req.getRenderPolicy().getMode();
        SessionState attrs = req.getAttributes();
        // The session id and host name are passed through unchanged to renderPage, the host name
        // also going into the not-found page.
        String fileParam = attrs.getSessionId();
        String absPath = attrs.getHostName();
        ServerProperties sInfo = attrs.getServerInfo();

        // The license check runs before anything else, and its error page is marked uncacheable.
        if (!ServerGateway.getLicenseController().isEnabled()) {
            this.markUncacheable();
            return this.renderer.buildErrorPage(UvMessages.SERVER_DOWN, null, lang);
        }
        int srcWidth;
        // Missing server info or a negative width gives the not-found page; the source width is
        // read during the same test.
        if (sInfo == null || (srcWidth = sInfo.getThreadCount()) < 0) {
            this.markUncacheable();
            return this.renderer.buildErrorPage(UvMessages.FILE_NOT_FOUND, new Object[]{absPath}, lang);
        }
        int srcHeight = sInfo.getPort();
        // Float division, so a source height of 0 gives Infinity or NaN rather than an exception.
        float aspectRatio = (float) srcWidth / (float) srcHeight;
        // Missing output dimensions come from the source size and its aspect ratio.
        if (this.width <= 0 && this.height <= 0) {
            this.width = srcWidth;
            this.height = srcHeight;
        } else if (this.width <= 0) {
            // A source of 2000×1000 has ratio 2.0, so a requested height of 300 gives width 600.
            this.width = (int) (aspectRatio * (float) this.height);
        } else if (this.height <= 0) {
            // With the same 2.0 ratio, a requested width of 500 gives height 250.
            this.height = (int) ((float) this.width / aspectRatio);
        }
        // Both sides are long, so a large width times height cannot overflow int. The test uses
        // the filled-in size, and this page is not marked uncacheable.
        if (maxPixels < (long) this.height * (long) this.width) {
            return this.renderer.buildErrorPage(UvMessages.PASS_MAX_PIXELS, null, lang);
        }
        // With no output rectangle, the input rectangle is handed to fitToView and then that same
        // object becomes the output rectangle.
        if (this.outputRect == null) {
            this.renderer.fitToView(this.inputRect, this.width, this.height, srcWidth, srcHeight);
            this.outputRect = this.inputRect;
        }
        ViewRect viewRect;
        switch (this.renderMode) {
            case UniversalViewer.COMMAND_ZOOM_IN:
                float x = 0.5f;
                float y = 0.5f;
                boolean hasCrop = false;
                // The focus stays at the centre (0.5, 0.5) unless both crop coordinates are
                // non-zero; cropX 150 and cropY 75 on a 600×300 output give 0.25 and 0.25.
                if (this.cropX != 0 && this.cropY != 0) {
                    x = (float) this.cropX / (float) this.width;
                    y = (float) this.cropY / (float) this.height;
                    hasCrop = true;
                }
                viewRect = this.renderer.zoomAroundPoint(this.inputRect, x, y, this.width, this.height, srcWidth,
                        srcHeight, hasCrop, this.enablePastMaxZoom, this.zoomFactor);
                break;
            case UniversalViewer.COMMAND_ZOOM_OUT:
                // Zooming out uses only the input rectangle and the zoom factor.
                viewRect = this.renderer.expandView(this.inputRect, this.zoomFactor);
                break;
            case UniversalViewer.COMMAND_PAN:
                // Panning passes the crop values to gridStep as its step arguments, with the zoom
                // factor.
                viewRect = this.renderer.gridStep(this.inputRect, this.zoomFactor, this.cropX, this.cropY);
                break;
            case UniversalViewer.COMMAND_RESET:
                // Reset shows the output rectangle, which may be the fitted input rectangle from
                // the step above.
                viewRect = this.outputRect;
                break;
            default:
                // Any other mode renders the input rectangle unchanged.
                viewRect = this.inputRect;
                break;
        }
        return this.renderer.renderPage(this.outputRect, viewRect, this.width, this.height, srcWidth, srcHeight,
                fileParam, absPath, this.fileName, lang, this.quality, this.backgroundColor, this.enablePastMaxZoom,
                this.zoomFactor, this.mergeTags, this.pageList, this.imageBytes);
    }

    public boolean isEnablePastMaxZoom() {
        return this.enablePastMaxZoom;
    }

    public synchronized void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public synchronized void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public synchronized void setInputRect(FloatBounds inputRect) {
        // The argument is cast to ViewRect, so any other FloatBounds implementation throws
        // ClassCastException.
        this.inputRect = (ViewRect) inputRect;
    }

    public synchronized void setEnablePastMaxZoom(boolean enablePastMaxZoom) {
        this.enablePastMaxZoom = enablePastMaxZoom;
    }

    public synchronized void setHeight(int Height) {
        this.height = Height;
    }

    public synchronized void setOutputRect(FloatBounds outputRect) {
        this.outputRect = (ViewRect) outputRect;
    }

    public void addPage(Copyable page) {
        if (this.pageList == null) {
            this.pageList = new BundleOptions();
        }
        // Pages are cast to RepeatModel, and the list is created on first use, so until then
        // encodePages returns "".
        this.pageList.append((RepeatModel) page);
    }

    public void putMergeTag(String str, String str1) {
        if (str != null && str1 != null) {
            this.mergeTags.put(str, str1);
        }
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public synchronized void setQuality(int qlt) throws ParameterException {
        // Accepts 0 to 100 inclusive; a value outside that range throws ParameterException with a
        // plain-text message and leaves the stored quality as it was.
        if (qlt < 0 || qlt > 100) {
            throw new ParameterException("Qlt range should be between 0 to 100".getBytes(), "text/plain");
        }
        this.quality = String.valueOf(qlt);
    }

    public synchronized void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public synchronized void setWidth(int width) {
        this.width = width;
    }

    public synchronized void setCropX(int cropX) {
        this.cropX = cropX;
    }

    public synchronized void setCropY(int cropY) {
        this.cropY = cropY;
    }

    public synchronized void setZoomFactor(int zoomFactor) {
        this.zoomFactor = zoomFactor;
    }
}
