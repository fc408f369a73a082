/*
 * Holds the message keys for the uv protocol's error pages and HTML text. UvModule and
 * UvRenderRequest pass these keys to the renderer's buildErrorPage along with optional parameters
 * and a locale, so each value is a lookup key and not text shown to the user.
 */
package com.aldalor.apps.zoom.server.LpServer.uv;

public class UvMessages {

    /**
     * Each key's value must match an entry in the resources the renderer looks messages up in, so
     * renaming a value here without renaming the entry breaks that lookup.
     */
    public static final String MISSING_REQUEST_OBJECT = "Uv.Error.missingRequestObject";
    public static final String UNKNOWN_TOKEN = "Uv.Error.unknownToken";
    public static final String UNKNOWN_COMMAND = "Uv.Error.unknownCommand";
    public static final String MISSING_PARAM = "Uv.Error.missingParam";
    public static final String INCORRECT_PARAM = "Uv.Error.incorrectParam";
    public static final String BAD_QLT = "Uv.Error.badQlt";
    public static final String BAD_BGC = "Uv.Error.badBgc";
    public static final String BAD_ENABLE_PAST_MAX_ZOOM = "Uv.Error.badEnablePastMaxZoom";
    public static final String BAD_ZOOM_FACTOR = "Uv.Error.badZoomFactor";
    public static final String WIDTH_INCORRECT = "Uv.Error.widthIncorrect";
    public static final String HEIGHT_INCORRECT = "Uv.Error.heightIncorrect";
    public static final String PASS_MAX_PIXELS = "Uv.Error.passMaxPixels";
    public static final String FILE_NOT_FOUND = "Uv.Error.fileNotFound";
    public static final String MISSING_FILE_NAME = "Uv.Error.missingFileName";
    public static final String SERVER_DOWN = "Uv.Error.serverDown";
    public static final String UV_DISABLED = "Uv.Error.uvDisabled";
    public static final String START_ERROR = "Uv.Error.startError";
    public static final String DEFAULT_ERROR = "Uv.Error.defaulError";
    public static final String ERROR_TITLE = "Uv.Error.title";
    public static final String HTML_TITLE = "Uv.Html.title";
    public static final String HTML_ALT_TAG = "Uv.Html.altTag";
}
