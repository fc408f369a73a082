package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.ContentSource;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * This class is able to read both GET and POST requests and store
 * the values that are read in for later use.
 */

public class HttpRequest extends Hashtable implements ContentSource
{

    private byte[] body;
    private static final int METHOD_GET = 1;
    private static final int METHOD_POST = 2;
    private static final String EMPTY_STRING = "";


    /**
     * Reads and stores the message body of a POST request as a
     * byte array.  Read and stored are the number of bytes identified
     * by the <code>Content-Length</code> HTTP request header.
     *
     * @param in
     *             this is the byte stream, positioned after the HTTP request
     *             header lines that will be read from to get the message body.
     *
     * @return
     *      true if successfull
     *      false otherwise
     */
    private boolean readBody( DataInputStream in)
    {
        try
        {
            String content_length =
                (String)get( "content-length");

            /* If there's no content-Length field, then there's no body
         * so there's nothing to read.
         */
            if ( content_length == null)
            {
                return false;
            }

            /* Now that we have how many bytes are supposedly to be
             * transmitted, read them all into a byte array.
             */
            int content = Integer.parseInt( content_length);

            // check the content-length is over limit
            if (content > ServerGateway.getApplicationController().getMaxContentLength())
            {
                SysLog.WriteDebugLog( "Content Length over limit size = " + content);
                return false;
            }

            body = new byte[content];
            in.readFully( body);
            return true;

        } catch (NumberFormatException e)
        {

            SysLog.WriteDebugLog("HttpRequest.HandlePost:ParseHeader "+
                e.getMessage());
            return false;
        } catch (IOException e) {
            /* We are unable to read the body of the request */

            SysLog.WriteDebugLog("HttpRequest.HandlePost:ParseHeader " +
                e.getMessage());
            return false;
        }

    }

    /**
     * Reads the HTTP request header fields using method terminated
     * with a newline.  Will not accept a continuation line in the
     * header fields.  Each header field is stored in the hashed
     * collection and accessed using the HTTP header field name
     * (also known as the key).
     *
     * @param in
     *          this is the byte stream, positioned after the HTTP request
     *          line that will be read from to read the HTTP request header
     *          fields.
     */
    private void readHeaders( DataInputStream in)
        throws IOException
    {
        while( true)
        {
            String line = in.readLine();

            if( line == null || line.equals( ""))
            {
                return;
            }
            int colon = line.indexOf( ':');
            if( colon > 0)
            {
                put( line.substring( 0, colon).toLowerCase(),
                    line.substring( colon + 1).trim());
            }
        }
    }


    /**
     * Reads an HTTP request from a stream which is either formatted as
     * a <code>GET</code> or a <code>POST</code> method of an HTTP
     * request.
     *
     * @param in
     *          the stream that will be read from.  This method will read
     *          from the stream starting at is current position and will
     *          not do any filtering of a raw HTTP stream.
     */
    public boolean readRequest( DataInputStream in)
    {
        /*
         *get the http request line out of client input stream.
         */

        String line = null;
        try
        {
            byte[] pibuf = LocaleUtil.readLineBytes( in);
            // Left encoded here: the path and each query value are decoded after the split.
            line = new String( pibuf, StandardCharsets.ISO_8859_1);
        } catch (IOException e)
        {
            SysLog.WriteDebugLog("HttpRequest.Read: Reading Line: "+e.getMessage());
            return false;
        }

        // check to see if we had a null or empty line
        if( line == null || line.equals( ""))
        {
            SysLog.WriteDebugLog("HttpRequestThread.HandleGet: Failed on line == null");
            return false;
        }

        line = line.trim();

        int request_method = 0;
        if (line.startsWith("GET"))
        {
            request_method = METHOD_GET;
        } else if (line.startsWith("POST"))
        {
            request_method = METHOD_POST;
        }
        int qs_start =  line.indexOf("/") + 1;
        int version_start = line.lastIndexOf(" ");
        if (version_start < qs_start)
        {
            SysLog.WriteDebugLog("HttpRequest.Read: malformed request line");
            return false;
        }
        String querystring = line.substring( qs_start, version_start);
        String version = line.substring( version_start + 1).toUpperCase();

        if ( EMPTY_STRING.equals(querystring))
        {
            SysLog.WriteDebugLog("HttpRequest.Read: Query is empty.");
        }

        if(querystring.startsWith( "?")) {
            querystring = querystring.substring( 1);
        }

        String pathinfo = null;
        if(querystring.indexOf( "?") > -1)
        {
            pathinfo = querystring.substring(0,
                querystring.indexOf( "?"));
        } else
        {
            pathinfo = querystring;
        }
        put("pathinfo", LocaleUtil.urlDecode( pathinfo.getBytes( StandardCharsets.ISO_8859_1)));
        put("version", version);
        put("querystring", querystring);

        try
        {
            readHeaders(in);
        } catch (IOException e)
        {
            SysLog.WriteDebugLog("HttpRequest.HandlePost:ParseHeader "+
                e.getMessage());
            return false;
        }

        switch ( request_method )
        {
            case METHOD_GET:
                put("req_method", "GET");
                break;

            case METHOD_POST:
                put("req_method", "POST");
                if (false == readBody( in))
                {
                    return false;
                }
                break;

            default:
                SysLog.WriteDebugLog("HttpRequest.Read: unkown request method");
                return false;
        }

        if (get("querystring") == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the method used to make the HTTP request supported values
     * are METHOD_POST and METHOD_GET.  This method is a convenience
     * method since the HTTP request method could be obtained via
     * <code>getHeader( "req_method")</code>.
     *
     * @return
     *          the HTTP method that this HTTP request will do.
     */
    public int getRequestMethod()
    {
        int request_method = METHOD_GET;
        String rm = (String)get( "req_method");
        if ( rm.equalsIgnoreCase("GET"))
        {
            request_method = METHOD_GET;
        } else if ( rm.equalsIgnoreCase("POST"))
        {
            request_method = METHOD_POST;
        }

        return request_method;
    }

    /**
     * Returns the value of an HTTP request header field.  Besides the
     * header fields, the request method, the HTTP version, the query
     * string and the path info are stored, labeled as
     * <code>req_method</code>, <code>version</code>,
     * <code>querystring</code> and <code>pathinfo</code>, respectively.
     *
     * @param key
     *          the name of a HTTP request header field, in any case.
     *
     * @return
     *          the value of a HTTP request header field as a String.
     */
    public String getHeader( String key)
    {
        return (String)get( key.toLowerCase());
    }

    /**
     * Returns the body of the HTTP request as a byte array.  If the
     * request method was a <code>POST</code> then this will be the
     * string passed as the form data. If the the request method was
     * a <code>GET</code> request then this method will return null.
     *
     * @return
     *          the raw message body.
     */
    public byte[] getBody()
    {
        return body;
    }

}
