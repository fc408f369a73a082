/*
 * Holds the message keys used to look up localized page text. UvImobModule and UvImobRenderCommand
 * pass these keys as the errorCode to buildErrorPage instead of showing them directly.
 */
package com.aldalor.apps.zoom.server.LpServer.imob;

/**
 * Maps all error codes for UV viewer to labels.
 * 
 */
public class UvImobErrors {

    public static final String missingRequestObject = "UvImob.Error.missingRequestObject";
    public static final String unknownToken = "UvImob.Error.unknownToken";
    public static final String unknownCommand = "UvImob.Error.unknownCommand";
    public static final String missingParam = "UvImob.Error.missingParam";
    public static final String incorrectParam = "UvImob.Error.incorrectParam";
    public static final String badQlt = "UvImob.Error.badQlt";
    public static final String badBgc = "UvImob.Error.badBgc";
    public static final String badEnablePastMaxZoom = "UvImob.Error.badEnablePastMaxZoom";
    public static final String widthIncorrect = "UvImob.Error.widthIncorrect";
    public static final String heightIncorrect = "UvImob.Error.heightIncorrect";
    /**
     * Chosen by UvImobRenderCommand when the output width times height exceeds the render policy
     * mode times 1024.
     */
    public static final String passMaxPixels = "UvImob.Error.passMaxPixels";
    /**
     * Sent with the requested file name as its only field.
     */
    public static final String fileNotFound = "UvImob.Error.fileNotFound";
    public static final String missingFileName = "UvImob.Error.missingFileName";
    public static final String serverDown = "UvImob.Error.serverDown";

    /**
     * Used by UvImobModule both when no renderer exists and when the module is not enabled.
     */
    public static final String uvDisabled = "UvImob.Error.uvDisabled";
    public static final String startError = "UvImob.Error.startError";
    public static final String defaultError = "UvImob.Error.defaultError";

    /**
     * These three are keys for the page title and the image alt text, not error codes.
     */
    public static final String errorTitle = "UvImob.Error.title";
    public static final String htmlTitle = "UvImob.Html.title";
    public static final String htmlAltTag = "UvImob.Html.altTag";
    
}
