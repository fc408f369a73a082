/*
 * Fetches a document's property lines from the native layer once per path and keeps the result in
 * the shared cache. initParsers must run first, because it stores the cache controller and fills
 * the shared array of info requests. forPath looks the instance up under a prefixed key and, on a
 * miss, builds a new one. The constructor sends each request to the native interface, decodes each
 * response as ISO-8859-1 text and parses "key:value" lines into a table with lowercase keys,
 * adding up key and value lengths as it goes. The getters read single entries back from that
 * table, and several of them convert those entries to numbers.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.NativeInterface;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.Identified;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.ServerProperties;
import com.aldalor.apps.zoom.server.LpServer.command.parser.CommandParser;
import com.aldalor.apps.zoom.server.LpServer.command.parser.ObjectTypeRequest;
import com.aldalor.apps.zoom.server.LpServer.core.events.cache.CacheController;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Java wrapper for C call that returns Document property info.
 */
public class DocumentProperties implements ServerProperties, Identified {

    /** Prefix of the cache key under which instances are stored.
     */
    private static final String ASPECT_RATIO = "MRT - ";
    /**
     * Key under which the document path itself is stored; getLogDir reads it back.
     */
    private static final String IMAGE_PATH_KEY = "image-path";
    private static final int INITIAL_CAPACITY = 17;

    /* Info items requested from the native layer for each document.
     */
    private static ProtocolCommand[] parsers;
    private static CacheController cache;

    /** The document path.
     */
    private String path;
    /**
     * Keys are stored lowercase, so each getter lowercases its lookup name to match.
     */
    private Hashtable properties = new Hashtable(INITIAL_CAPACITY);

    /** Our knowledge of how much memory we'll take up.
     */
    private int totalSize = 0;

    private DocumentProperties(String path) {
        this.path = path;
        // One-slot array the native call reports its status into; it is reset to -1 before each
        // request.
        int[] _docStatus = new int[1];
        RenderPolicy settings = ServerGateway.getStateController().getApplication()
                .resolveRenderPolicy();

        NativeInterface ni = ServerGateway.getStateController().getNativeInterface();

        // Without a native interface nothing is stored, not even the path, so every getter returns
        // null or -1.
        if (ni != null) {
            try {
                // Needs initParsers to have run; until then parsers is null and this loop throws
                // NullPointerException.
                for (int i = 0; i < DocumentProperties.parsers.length; ++i) {
                    _docStatus[0] = -1;
                    byte[] response = ni.RetrieveFromNative(path, 0,
                            (ObjectTypeRequest) parsers[i], settings, _docStatus, null);

                    // the last two bytes of a response are not part of the property text
                    if (response != null && response.length > 2) {
                        // ISO-8859-1 maps each byte to one char; responses of 2 bytes or fewer add
                        // nothing.
                        parseProperty(new String(response, 0, response.length - 2, "8859_1"));
                    }
                }

                // Stored after all responses, so it replaces any parsed "image-path" line.
                properties.put(IMAGE_PATH_KEY, path);
                totalSize += IMAGE_PATH_KEY.length() + path.length();
            } catch (UnsupportedEncodingException un) {
            }
        }
    }

    public static DocumentProperties forPath(String fn) {
        // The 128 only sizes the buffer; the key is the prefix followed by the path.
        StringBuffer propKey = new StringBuffer(128).append(ASPECT_RATIO).append(fn);

        // A miss builds a new instance, which issues one native request per entry in parsers.
        DocumentProperties props = (DocumentProperties)cache.getCacheElement(propKey.toString());
        if (props == null) {
            props = new DocumentProperties(fn);
            cache.addElement(propKey.toString(), props);
        }
        return props;
    }

    /**
     * Returns the document path.
     */
    public String getLabel() {
        return this.path;
    }

    /** Grab the cache and the info items we'll be requesting.
     */
    public static void initParsers() {
        // forPath uses this controller, so this method must be called before forPath.
        cache = ServerGateway.getCacheController();

        // room for the basic, view and summary info items
        parsers = new ProtocolCommand[29];
        int offset = 0;

        // Locale is fixed to US
        Locale locale = Locale.US;

        // The three groups are copied end to end at offset; if they add up to more than 29
        // entries, arraycopy throws IndexOutOfBoundsException.
        ProtocolCommand[] temp = CommandParser.getBasicInfoItems(locale);
        System.arraycopy(temp, 0, parsers, offset, temp.length);
        offset += temp.length;
        temp = CommandParser.getViewInfoItems(locale);
        System.arraycopy(temp, 0, parsers, offset, temp.length);
        offset += temp.length;
        temp = CommandParser.getSummaryInfoItems(locale);
        System.arraycopy(temp, 0, parsers, offset, temp.length);
    }

    /** Parse a "key:value" property line and store it.
     */
    private void parseProperty(String prop) {
        String key, value = null;
        // Splits at the first ':' only, so "title:a:b" stores "a:b" under "title".
        int index = prop.indexOf(":");
        if (index < 0) {
            return; // Parse failed (no ':')
        }
        key = prop.substring(0, index).toLowerCase();

        // For "title/4:abcd", valStart is 8 and maxLen is 4, so the four chars "abcd" go to
        // StringUtil.everySecondChar under the key "title". A length that is zero or longer than
        // the text that follows stores nothing, and a suffix that is not a number throws
        // NumberFormatException.
        final int slashIx = key.indexOf("/");
        if (slashIx > -1) {
            // A key of the form "name/length" takes exactly length characters after the ':'
            final int valStart = key.length() + 1,
                maxLen = Integer.parseInt(key.substring(slashIx + 1));
	    if (maxLen > 0 && maxLen <= prop.length() - valStart) {
		key = key.substring(0, slashIx);
		final char[] chars = new char[maxLen];
		prop.getChars(valStart, valStart + maxLen, chars, 0);
		value = StringUtil.everySecondChar(chars);
	    }
	} else {
	    // An empty value such as "title:" is not stored.
	    if (prop.length() - 1 > index) {
		value = prop.substring(index + 1);
	    }
	}
	
	if (value != null) {
	    properties.put(key, value);
	    // A repeated key replaces the stored value but adds its lengths to totalSize again.
	    totalSize += key.length() + value.length();
	}
    }	
    
    /** Returns the accumulated length of the stored keys and values.
     */
    public int getIndex() {
        return totalSize;
    }


    public static void placeholder() {
    } 
    
    public float getScale() {
        // -1 means no ratio could be found.
        float fRatio = -1f;
        final String aspectRatio = (String)properties.get("Aspect-ratio".toLowerCase());
        if (aspectRatio != null) {
            try {
                // An unparseable stored ratio leaves -1 without trying the size fallback.
                fRatio = Float.valueOf(aspectRatio).floatValue();
            } catch (NumberFormatException e) {
            }
        } else {
            // fall back to the ratio of the maximum size
            final int width = getThreadCount();
            final int height = getPort();
            if (width > 0 && height > 0) {
                // A Max-size of "800 600" gives 800 / 600 = 1.333.
                fRatio = (float)width / height;
            }
        }
        return fRatio;
    }
    
    public String getServerName() {
        return (String) properties.get("Author".toLowerCase());
    }
    
    public String getBaseDir() {
        return (String)properties.get("App-name".toLowerCase());
    }
    
    public String getHomeDir() {
        return (String)properties.get("Comment".toLowerCase());
    }
    
    public String getUserName() {
        return (String)properties.get("Create-dtm".toLowerCase());
    }
    
    public String getSecret() {
        return (String)properties.get("Edit-time".toLowerCase());
    }
    
    public String getVersionString() {
        return (String)properties.get("File-class-id".toLowerCase());
    }
    
    public int getPort() {
        final String maxSize = (String)properties.get("Max-size".toLowerCase());
        // Takes the text after the first space, so "800 600" gives 600; with no space the whole
        // string is parsed, and non-numeric text throws NumberFormatException.
        return (maxSize != null) ? Integer.parseInt(maxSize.substring(maxSize.indexOf(" ") + 1)) : -1;
    }
    
    public String getLogDir() {
        return (String)properties.get(this.IMAGE_PATH_KEY);
    }
    
    public int getThreadCount() {
        int width = -1;        
        final String maxSize = (String)properties.get("Max-size".toLowerCase());
        if (maxSize != null) {
            // Takes the text before the first space, so "800 600" gives 800; with no space,
            // substring(0, -1) throws StringIndexOutOfBoundsException.
            width = Integer.parseInt(maxSize.substring(0, maxSize.indexOf(" ")));
        }
        return width;
    }
    
    public String getTempDir() {
        return (String)properties.get("Keywords".toLowerCase());
    }
    
    public String getCharset() {
        return (String)properties.get("Last-author".toLowerCase());
    }

    public String getEncoding() {
        return (String)properties.get("Last-printed".toLowerCase());
    }

    public String getLocaleName() {
        return (String)properties.get("Last-save-dtm".toLowerCase());
    }

    public int getTimeout() {
        int timeout = -1;
        final String res = (String)properties.get("Resolution-number".toLowerCase());
        if (res != null) {
            // Non-numeric text throws NumberFormatException rather than returning -1.
            timeout = Integer.parseInt(res);
        }
        return timeout;
    }

    public String getDataDir() {
        return (String)properties.get("Rev-number".toLowerCase());
    }

    public String getConfigDir() {
        return (String)properties.get("Subject".toLowerCase());
    }

    public String getRootDir() {
        return (String)properties.get("Title".toLowerCase());
    }
}
