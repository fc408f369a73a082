/*
 * Collects HTTP/1.1 text fragments and codes for building replies and reading requests. It covers
 * numeric statuses with matching CRLF-terminated status lines, fixed HTML error bodies, keys for
 * request fields, header prefixes, connection flags and separator signs. The one method,
 * parseHeaderLine, fills two buffers that the caller supplies with a name and a value. It takes
 * them from a header line after passing the part that follows the first space through
 * StringUtil.base64Decode.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;

public class HttpConstants {
    public static final String httpPrefix = "http://";
    /**
     * Every status code has a matching line constant below except 204, so code that sends
     * statusNoContent has to build its own line, for example through lineFormat.
     */
    public static final int statusOk = 200;
    public static final int statusNoContent = 204;
    public static final int statusFound = 302;
    public static final int statusSeeOther = 303;
    public static final int statusBadRequest = 400;
    public static final int statusUnauthorized = 401;
    public static final int statusForbidden = 403;
    public static final int statusNotFound = 404;
    public static final int statusTimeout = 408;
    public static final int statusServerError = 500;
    public static final int statusUnavailable = 503;
    public static final String resourceBundleName = "com.aldalor.apps.zoom.server.LpServer.Locale.Resource.HttpResource";
    /**
     * Each status line already ends in CRLF, so it can be written directly, followed by header
     * lines and then a bare crlf that ends the header block.
     */
    public static final String lineOk = "HTTP/1.1 200 OK\r\n";
    public static final String lineFound = "HTTP/1.1 302 Moved Temporarily\r\n";
    public static final String lineSeeOther = "HTTP/1.1 303 See Other\r\n";
    public static final String lineBadRequest = "HTTP/1.1 400 Bad Request\r\n";
    public static final String lineUnauthorized = "HTTP/1.1 401 Unauthorized\r\n";
    /**
     * The {0} placeholder takes the realm text, and the line already ends in CRLF, so it goes
     * directly after lineUnauthorized.
     */
    public static final String wwwAuthHeader = "WWW-Authenticate: basic realm=\"{0}\"\r\n";
    public static final String lineForbidden = "HTTP/1.1 403 Forbidden\r\n";
    public static final String lineNotFound = "HTTP/1.1 404 Not Found\r\n";
    public static final String lineTimeout = "HTTP/1.1 408 Request Time-out\r\n";
    public static final String lineServerError = "HTTP/1.1 500 Internal Server Error\r\n";
    public static final String lineUnavailable = "HTTP/1.1 503 Service Unavailable\r\n";
    /**
     * The {0} placeholder takes the status code and reason, such as "204 No Content". The space
     * before CRLF stays in the output as written.
     */
    public static final String lineFormat = "HTTP/1.1 {0} \r\n";
    public static final String pageBusy = "<HTML><BODY><H1>Picture Host is busy. Please try again later.</H1><br></BODY></HTML>";
    public static final String pageTimeout = "<HTML><BODY><H1>Request has timed out. Please try again later.</H1><br></BODY></HTML>";
    public static final String pageNotFound = "<HTML><BODY><H1>Requested FIF has not been found.</H1><br></BODY></HTML>";
    /**
     * Most request keys are lower-case, but keyHost and keyServerName are upper-case. A lookup by
     * exact string must use the spelling shown here.
     */
    public static final String keyQueryString = "querystring";
    public static final String keyPathInfo = "pathinfo";
    public static final String keyVersion = "version";
    public static final String http10 = "HTTP/1.0";
    public static final String http11 = "HTTP/1.1";
    public static final String keyReqMethod = "req_method";
    public static final String keyAcceptLanguage = "accept-language";
    public static final String keyIpAddress = "ip_address";
    public static final String keyCookie = "cookie";
    public static final String keyUserAgent = "user-agent";
    public static final String keyAuthorization = "authorization";
    public static final String keyContentLength = "content-length";
    public static final String keyContentType = "content-type";
    public static final String keyContentDisposition = "content-disposition";
    public static final String keyConnection = "connection";
    public static final String keyHost = "HOST";
    public static final String keyServerName = "SERVER-NAME";
    /**
     * These prefixes end in a colon and space but no CRLF, so the caller appends the value and
     * then crlf. The two Connection lines below already include their CRLF.
     */
    public static final String headerContentType = "Content-type: ";
    public static final String headerContentLength = "Content-length: ";
    public static final String headerSetCookie = "Set-Cookie: ";
    public static final String headerConnectionClose = "Connection: close\r\n";
    public static final String headerConnectionKeepAlive = "Connection: keep-alive\r\n";
    public static final String crlf = "\r\n";
    /**
     * Unlike the prefixes above, headerCacheControl and headerLocation carry no colon or space, so
     * the caller adds colonSign and the value itself.
     */
    public static final String headerCacheControl = "Cache-Control";
    public static final String cacheNoCache = "no-cache";
    public static final String cacheNoStore = "no-store";
    public static final String cacheMustRevalidate = "must-revalidate";
    public static final String headerLocation = "Location";
    public static final String methodGet = "GET";
    public static final String methodPost = "POST";
    /**
     * Values 1 and 2 each appear under two names: connKeepAliveFlag equals connOne and
     * connCloseFlag equals connTwo. A stored value therefore can't tell those names apart, while
     * connNone, 0, stands for neither.
     */
    public static final int connKeepAliveFlag = 1;
    public static final int connTwo = 2;
    public static final int connNone = 0;
    public static final int connOne = 1;
    public static final int connCloseFlag = 2;
    public static final String connValueClose = "close";
    public static final String connValueKeepAlive = "keep-alive";
    /**
     * The ampersand splits name/value pairs in a query string and the equals sign splits each
     * pair. Cookies use the same equals sign, and querySeparator marks where the query begins in a
     * path.
     */
    public static final String paramSeparator = "&";
    public static final String assignSign = "=";
    public static final String colonSign = ":";
    public static final String colonSeparator = ":";
    public static final String semicolonSign = ";";
    public static final String cookieAssignSign = "=";
    public static final String querySeparator = "?";

    // Skips the text up to the first space, then splits the rest at the first colon into name and value.
    public static void parseHeaderLine(final String str, final StringBuffer name, final StringBuffer value) {
        // Both buffers are cleared first, so null, empty or colon-free input leaves them empty
        // instead of keeping text from an earlier call with the same buffers.
        name.setLength(0);
        value.setLength(0);
        if (str != null && str != "") {
            // With no space in the line, indexOf returns -1 and substring(0) passes the whole
            // string to decoding.
            final int start = str.indexOf(" ");
            final String line = StringUtil.base64Decode(str.substring(start + 1));
            // The colon is looked for in the decoded text, not in the raw header line.
            final int inx = line.indexOf(":");
            if (inx < 0) {
                return;
            }
            // Only the first colon splits: decoded text "a:b:c" gives name "a" and value "b:c".
            // Neither part is trimmed, so "a: b" leaves a leading space in the value.
            name.append(line.substring(0, inx));
            value.append(line.substring(inx + 1));
        }
    }
}
