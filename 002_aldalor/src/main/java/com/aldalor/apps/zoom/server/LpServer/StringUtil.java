package com.aldalor.apps.zoom.server.LpServer;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
* Public static string functions.
**/
public final class StringUtil {

    /**
     * A null path yields an empty string. A leading double backslash is kept as is, and every
     * other backslash becomes '/'. A separator is dropped only when the input character before it
     * is '/' and it sits at index 2 or later, e.g. "a//b" gives "a/b". The trailing slash is added
     * only to a non-empty result.
     */
    private static String normalizeSlashes(String path, boolean putlastslash) {
        if (path == null) {
            return "";
        }
        else {
            StringBuffer buf = new StringBuffer(path.length());
            char chs[] = path.toCharArray();
            int num = chs.length;
            int i = 0;
            if (num > 1 && (chs[0] == '\\') && (chs[1] == '\\')) {
                buf.append('\\'); buf.append('\\');
                i += 2;
            }
            for (; i < num; i++) {
                char ch = chs[i];
                if (ch == '\\' || ch == '/') {
                    if (i <= 1 || chs[i-1] != '/') {
                        buf.append('/');
                    }
                }
                else {
                    buf.append(ch);
                }
            }
            if (putlastslash) {
                if ( (buf.length() > 0) && (buf.charAt(buf.length()-1) != '/') ) {
                    buf.append('/');
                }
            }
            return buf.toString();
        }
    }


    private static final char backslash = '\\';
    private static final char slash = '/';
    private static final char comma = ',';
    private static final char colon = ':';
    private static final char space = ' ';
    private static final char zeroChar = '0';
    private static final char dot = '.';
    private static final char doubleQuote = '"';
    private static final char backslashEscape = '\\';

    /**
     * Indexed by the number of decimal places, so at most 9 places fit in an int.
     */
    private final static int powersOfTen[] =
        {0,  10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};
    /**
     * Puts a backslash before every double quote and backslash and writes CR/LF as \r and \n, so
     * that a StreamTokenizer reads the quoted text back (the access file); null comes back as null.
     */
    public static final String escapeXml(String raw) {
        if (raw == null)
            return raw;
        StringBuffer sb = new StringBuffer(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            if (ch == '\r' || ch == '\n') {
                sb.append(backslashEscape).append(ch == '\r' ? 'r' : 'n');
                continue;
            }
            if ((ch == doubleQuote) || (ch == backslashEscape))
                sb.append(backslashEscape);
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Trims the text; an empty result gives null when nullifyIfEmpty is set.
     */
    public static String normalize(String s, boolean nullifyIfEmpty) {
        s = s.trim();
        return (nullifyIfEmpty && s.length() == 0) ? null : s;
    }

    /**
    * Convert a float to a fixed-point string.
    * @param f the float to convert
    * @param places the number of digits to have after the decimal point.
    **/
    public static String formatFixed(float f, int places) {
        com.aldalor.apps.zoom.server.LpServer.core.Assert.assertTrue(places < 10, "Max length is 9 digits");
        // initialize a stringbuffer with lunk enough for intPart + padedFraction
        int scale = powersOfTen[places];
        int intPart = (int) f;
        float floatPart = Math.abs(f - intPart);
        float scaledFloatPart = floatPart * scale;
        int fraction = (int) scaledFloatPart;
        // Adding scale pads the fraction with leading zeros, and the leading 1 is then cut off.
        // For 7.0625f with 2 places, 6.25 truncates to 6, "106" becomes "06", and the result is
        // "7.06". Digits are truncated, not rounded.
        String fs = String.valueOf(fraction + scale);
        StringBuffer buf = new StringBuffer(20);
        buf.append(intPart);
        buf.append(dot);
        buf.append(fs.substring(1));
        return buf.toString();
    }

    /**
     * The formatter takes the JVM default zone at class load; resetTimeZone re-reads the default.
     */
    private static final SimpleDateFormat df =
        new SimpleDateFormat("MM/dd/yyyy, HH:mm:ss.SSS",Locale.ENGLISH);

    public static String currentTimestamp() {
        return formatTimestamp(Environment.GetTime());
    }

    public static String formatTimestamp(long timeMs) {
        // SimpleDateFormat is not thread-safe, so every format call on the shared instance holds
        // its lock.
        synchronized (df) {
            return df.format(new Date(timeMs));
        }
    }

    /**
     * Properly convert characters to encoded HTML entities, preserving '&'s.
     **/
    public static final String escapeHtml(String s) {
    	// Only '<' and '>' are replaced; '&' and quotes pass through unchanged.
    	StringBuffer result = new StringBuffer();

    	result.setLength(0);

    	for (int i = 0; i<s.length(); i++) {
    		char ch = s.charAt(i);

    		switch (ch) {
    			case '<':
    				result.append("&lt;");
    				break;

    			case '>':
    				result.append("&gt;");
    				break;

    			default:
    				result.append(ch);
    				break;
    		}
    	}

    	return result.toString();
    }

    public static void resetTimeZone() {
        df.setTimeZone(TimeZone.getDefault());
    }

    private static final int cacheSize = 1000;
    /**
     * Strings for 0 to 999 are built once at class load and shared by intToString.
     */
    private static String intStrings[] = new String[cacheSize];

    static {
        for (int i = 0; i < cacheSize; i++) {
            intStrings[i] = String.valueOf(i);
        }
    }

    /**
     * Returns a cached string for small non-negative ints.
     */
    public static String intToString(int val) {
        if (val >= cacheSize || val < 0) {
            return String.valueOf(val);
        }

        return intStrings[val];
    }

    /**
     * The int followed by a comma, so that ints concatenated into a key stay apart.
     */
    public static String formatInt(int val) {
        return intToString(val) + comma;
    }

    /**
     * This Normalize a path by forcing around directory separators, to always
     * have a terminating slash, and to only appear once.
     */
    public static String normalizeDirPath(String path) {
        return normalizeSlashes(path, true);
    }

    /**
    * This Normalize a path by forcing around directory separators, Allowing
    * the caller to indicate whether the path should have a terminating slash.
    */
    public static String normalizePath(String path, boolean putlastslash) {
        return normalizeSlashes(path, putlastslash);
    }

   
    public static Hashtable parseQuery(String query, int typeofsearch) {
        Hashtable rc = new Hashtable();
        String key, value;
        int count;
        int skipDupKey = 0;
        StringTokenizer st;

        ServerGateway.getSysLogController().writeDebugLog("Tools.ParseRequest: " + query);
        
        // Type 1 treats the input as a URL. With several '?' everything after the last one is
        // kept, with one '?' everything after it, and with none the whole string.
        if(typeofsearch == 1){
        	if(query.indexOf("?") > -1 && ( query.indexOf("?") != query.lastIndexOf("?") ) ){
        		String firstconst;
        		firstconst = query.substring(query.lastIndexOf("?") + 1);
        		st = new StringTokenizer(firstconst, "?");
        		query = firstconst;
        	}else if( query.indexOf("?") > -1){
        		query =query.substring( query.indexOf("?") +1);
        	}     	
        }

        // first split on "&"
        st = new StringTokenizer(query, "&");
        // then split all args on "="
        while (st.hasMoreTokens()) {
            // Empty pieces between '&' are skipped by the tokenizer. A piece with nothing on one
            // side of '=', like "a=" or "=x", is dropped, and "a=b=c" stores "b".
            StringTokenizer st1 = new StringTokenizer(st.nextToken(), "=");
            // should guard against malformed variables
            count = st1.countTokens() - 1;
            key = st1.nextToken();
            if (count > 0) {
                value = st1.nextToken();
                if (!rc.containsKey(key)) {
                    rc.put(key, value);
                } else {
                    // A repeated key is stored under the key plus one counter shared by all keys:
                    // "a=1&a=2&b=3&b=4" yields a, a0, b and b1.
                    rc.put(key + intToString(skipDupKey++), value);
                }
            }
        }

        return rc;
    }

    /**
     * Given a file path, read it and return an array that contains all of it's bytes.
     **/
    public static byte[] readFileBytes(String f) throws IOException
    {
        FileInputStream fis;
        File cf;
        try {
            cf = new File(f);
        } catch (NullPointerException e) {
            throw new IOException("Can not open file");
        }

        if (!cf.canRead())
            throw new IOException("Can not read file");

        int len = (int) cf.length();
        // An empty file is reported as an error, not returned as an empty array.
        if (len == 0)
            throw new IOException("File is empty");

        byte ch[] = new byte[len];

        fis = new FileInputStream(cf);
        BufferedInputStream bis = new BufferedInputStream(fis);
        bis.read(ch);
        bis.close();

        return ch;
    }

    /**
     * '+' becomes a space, and each '%' takes the next two characters as hex. Non-hex digits raise
     * IllegalArgumentException.
     */
    public static final String urlDecode(String s) {
    	StringBuffer result = new StringBuffer();

    	result.setLength(0);

    	for (int i = 0; i<s.length(); i++) {
    		char ch = s.charAt(i);

    		switch (ch) {
    			case '+':
    				result.append(' ');
    				break;

    			case '%':
    				try {
    					result.append(
    							(char) Integer.parseInt(s.substring(i+1, i+3), 16));

    					i += 2;
    				}
    				catch (NumberFormatException e) {
    					throw new IllegalArgumentException();
    				}

    				break;

    			default:
    				result.append(ch);
    				break;
    		}
    	}

    	return result.toString();
    }

	/** Returns the characters at odd indexes. **/
	public static String everySecondChar(char ch[]) {
		int len = ch.length;
		StringBuffer ret = new StringBuffer(len / 2);

		for (int i = 0; i < len; i++) {
			if ( ((i+1) % 2) == 0) {
				ret.append( ch[i] );
			}
		}

		return ret.toString();
	}


	private final static String base64Alphabet =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";


	/**
	 * Position in the alphabet; a character outside it yields (char) -1.
	 */
	public final static char base64Value(char c) {
		return (char) base64Alphabet.indexOf(c);
	}

	public final static String base64Decode(String s) {
		String result = "";
		// Decoding stops at the first '='.
		int    k = s.indexOf("=");  // start of padding
		int    n = (k == -1 ? s.length() : k);
		int    r = n % 4;

		// Four spaces pad the string so the last, partial group can be read without going past its
		// end. Their values are never emitted, because of the i+k < n checks below.
		s += "    ";

		for (int i = 0; i < n; i+=4) {

			char a1 = base64Value(s.charAt(i  ));
			char b1 = base64Value(s.charAt(i+1));
			char c1 = base64Value(s.charAt(i+2));
			char d1 = base64Value(s.charAt(i+3));

			char x1 = (char) (((a1 << 2) | (b1 >> 4)) & 0xff);
			char x2 = (char) (((b1 << 4) | (c1 >> 2)) & 0xff);
			char x3 = (char) (((c1 << 6) |  d1      ) & 0xff);

      // A trailing group of 2 characters yields one byte, and a group of 3 yields two.
      if (i+1 < n) result += x1;
      if (i+2 < n) result += x2;
      if (i+3 < n) result += x3;

		}

		return result;
	}
}
