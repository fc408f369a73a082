/*
 * Pairs the numeric content codes 2 to 6 with MIME type strings. mimePjpeg has no code, and
 * nothing here maps codes to strings, so callers keep that pairing.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

public class MimeTypes {
    public static final int jpegCode = 2;
    public static final int plainTextCode = 3;
    public static final int htmlCode = 4;
    public static final int netfpxCode = 5;
    public static final int fpxCode = 6;
    public static final String mimeJpeg = "image/jpeg";
    public static final String mimePlainText = "text/plain";
    public static final String mimeHtml = "text/html";
    public static final String mimeNetfpx = "application/vnd.netfpx";
    public static final String mimeFpx = "image/vnd.fpx";
    public static final String mimePjpeg = "image/pjpeg";
}
