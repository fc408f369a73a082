package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.Configurable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * HTTP  response class.
 */

public class HttpResponse implements Configurable, Serializable {

	private static final String EMPTY = "";
	private static final String COLON = ":";
	private static final String HEADER_PATTERN = "{0}: {1}\r\n";
	private static final MessageFormat HEADER_FORMAT = new MessageFormat(HEADER_PATTERN);

	/**
	 * Not read or written anywhere in this class.
	 */
	private int reserved;

	/** Buffer holding the response body. */
	private ByteArrayList outputBuffer = new ByteArrayList();

	/** actual http status code */
	private int statusCode;
	/** realm used on basic authetification */
	private String realm;

	/** locale set from incoming message */
	private Locale locale;

	/** MIME type value for Content type: http header */
	private String contentType;

	/** connection mode : -1 = default, 0 = close, 1 = keep-alive, 2 = HTTP/1.1 persistent */
	private int connectionMode;
	/**
	 * Set once the status line and headers are written, so a repeated send() writes only the body.
	 */
	private boolean headersSent;

	/** headers to write */
	private Hashtable headers;

	/** body text to write */
	private String body;

	/** cookies to add to header */
	private Vector cookies;

	/** session cookie to add to header */
	private SessionCookie session = null;

	/** Creates new HttpResponse. */
	public HttpResponse() {
		// A null contentType is resolved lazily to text/plain, either by getContentType() or when
		// a 200 header is written.
		contentType = null;
		statusCode = 200;	//initial setting
		headers = new Hashtable();
		headersSent = false;
		// Needs the application controller to exist, so a response cannot be built before the
		// server gateway is set up.
		realm = ServerGateway.getApplicationController().getHttpRealm();
		connectionMode = -1;
	}

	/** writes buffer to end of list */
    public void write(ByteArrayList s1)
    {
       //toto nepredpoklada, ze by to mohlo byt bezpecne paralelizovane napr vo vicevlaknoch
       outputBuffer.appendAll(s1);
    }

   public void write(byte[] buffer)
    {
      //toto nepredpoklada, ze by to mohlo byt bezpecne paralelizovane napr vo vicevlaknoch
      outputBuffer.append(buffer);
    }

	/**
	 * Returns false if the status denies access (401 or 403).
	 * @return the boolean value
	 */
	public boolean isAllowed() {

		// A status counts as denied only for 401 or 403; every other code, errors included, is
		// allowed.
		boolean flag;
		flag = true;

		if (statusCode == 401) {
				flag = false;
		}

		if (statusCode == 403) {
				flag = false;
		}
		return flag;
	}

	/** Return actual connection mode. */
	public int getConnectionMode() {
		return connectionMode;
	}

	/** Get attached ByteArrayList */
	public ByteArrayList getBuffer() {
		return outputBuffer;
	}


	/**  Get one buffer segment. */
	public byte[] getChunk(int i) {
		return outputBuffer.getChunk(i);
	}

	/** Get buffer size */
	public int getSize() {
		return outputBuffer.getTotalLength();
	}

	/** Get number of buffer chunk. */
	public int getChunkCount() {
		return outputBuffer.count();
	}

	/**  Get actual locale value of response */
	private Locale getLocale() {
		// Falls back to the current state's render policy once and caches it, so a later setLocale
		// still wins.
		if (locale == null) {
			locale = ServerGateway.getStateController().getApplication().getRenderPolicy().getLocale();
		}
		return locale;
	}

	/** Get actual mimetype value of response. */
	public String getContentType() {
		if (contentType == null) {
			setMimeType(3);
		}
		return contentType;
	}

	/** get sendHeaders flag value. */
	public boolean isHeadersSent() {
		return headersSent;
	}

	/**  Reinitialise buffers. */
	public void reset() {
		outputBuffer.clear();
	}

	/**  Set the connection mode of response. */
	public void setConnectionMode(int connectionMode) {
		this.connectionMode = connectionMode;
	}

	/** set the response buffer size fot transfering data. */
	public void setBufferSize(int bufferSize) {
		// The null chunk with a size configures the buffer rather than adding data.
		outputBuffer.setChunk(null,bufferSize);
	}

	/** Set the default language. */
	public void setLocale(Locale newLocale) {
		locale = newLocale;
	}

	/** Prepare mime type for usage in response. */
	public void setMimeType(int type) {
		switch (type) {
			case 2:
				contentType = "image/jpeg";
				break;

			case 3:
				contentType = "text/plain";
				break;

			case 4:
				contentType = "text/html";
				break;

			case 5:
				contentType = "application/vnd.netfpx";
				break;

			case 6:
				contentType = "image/vnd.fpx";
				break;

			default:
				// With asserts enabled an unknown type throws DebugError; with them disabled
				// contentType is left as it was.
				Assert.fail("Invalid MimeType :" + type);
				break;
		}
	}


	/** Set the mimetype value directly. */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** Set the realm name in response header. */
	public void setRealm(String realm) {
		// A null realm keeps the default realm from the application controller.
		if (realm != null) {
			this.realm = realm;
		}
	}

	/** Set the session related cookie for session tracking. */
	public void setSession(SessionCookie newCookie) {

		session = newCookie;
	}

	/**  Set actual http return status. */
	public void applyRequestStatus(RenderPolicy renderPolicy) {

		switch (renderPolicy.getKey()) {

			// 65 has no break and shares the 403 branch with 73.
			case 65:

			case 73:
				setCount(403);
				break;

			case 66:
				setCount(401);
				break;

			default:
				Assert.fail("HttpResponse: SetStatus - unknown case in switch");
				break;
		}

		// Only fills the locale if none was set, so an explicit setLocale is not overridden.
		if (locale == null) {
			locale = renderPolicy.getLocale();
		}
	}


	/** Writes actual response body to stream. */
	private void writeBody(DataOutputStream outputStream) throws IOException {

		int i, count;
		byte[] buffer;

		if (body != null) {
			outputStream.writeBytes(body);
		}
		// The status text body is written even when the buffer is empty; the early return skips
		// only the chunks.
		if (getSize() < 1 ) {
			 return;
		}
		count = getChunkCount();
		for (i = 0; i < count; i++) {
			buffer = getChunk(i);
			if (buffer != null) {
				outputStream.write(buffer);
			}
		}
	}

	/** Prepare http response header and write it to stream. */
	private void writeHeaders(ResourceBundle res, DataOutputStream outputStream) throws IOException {
		// Starts at the buffered size; error branches add their text body, e.g. 120 buffered bytes
		// plus a 30-character message gives 150.
		int contentLength = getSize();

		switch (statusCode) {

			case 200:
				outputStream.writeBytes("HTTP/1.1 200 OK\r\n");
				// Only a 200 response sends Content-type; other statuses omit it.
				if (contentType == null) {
					setMimeType(3);
				}
				outputStream.writeBytes("Content-type: " + contentType + "\r\n");
				break;

			case 302:
				outputStream.writeBytes("HTTP/1.1 302 Moved Temporarily\r\n");
				break;

			case 303:
				outputStream.writeBytes("HTTP/1.1 303 See Other\r\n");
				break;

			case 401:
				outputStream.writeBytes("HTTP/1.1 401 Unauthorized\r\n");
				outputStream.writeBytes(MessageFormat.format("WWW-Authenticate: basic realm=\"{0}\"\r\n", realm));
				break;

			case 404:
				// res is non-null here because send() loads the bundle for every status other than
				// 200.
				body = res.getString("Responce.NotFound");
				// Length counts chars, which equals bytes because writeBytes keeps only the low
				// byte of each char.
				contentLength += body.length();
				outputStream.writeBytes("HTTP/1.1 404 Not Found\r\n");
				break;

			case 400:
				body = res.getString("Responce.BadRequest");
				contentLength += body.length();

				outputStream.writeBytes("HTTP/1.1 400 Bad Request\r\n");
				break;

			case 403:
				body = res.getString("Responce.Forbidden");
				contentLength += body.length();

				outputStream.writeBytes("HTTP/1.1 403 Forbidden\r\n");
				break;

			case 500:
				body = res.getString("Responce.InternalError");
				contentLength += body.length();
				outputStream.writeBytes("HTTP/1.1 500 Internal Server Error\r\n");
				break;

			case 408 :
				body = "<HTML><BODY><H1>Request has timed out. Please try again later.</H1><br></BODY></HTML>";
				contentLength += body.length();
				outputStream.writeBytes("HTTP/1.1 408 Request Time-out\r\n");
				break;

			case 503:
				body = "<HTML><BODY><H1>Quillmark Host is busy. Please try again later.</H1><br></BODY></HTML>";
				contentLength += body.length();
				outputStream.writeBytes("HTTP/1.1 503 Service Unavailable\r\n");

				break;

			default:
				// Unlisted codes get a status line with no reason phrase, for example "HTTP/1.1
				// 302 " style output.
				outputStream.writeBytes(MessageFormat.format(
					"HTTP/1.1 {0} \r\n",
					new Object[] {
						StringUtil.intToString(statusCode) }));
				break;
		}

		outputStream.writeBytes("Content-length: ");
		outputStream.writeBytes(StringUtil.intToString(contentLength));
		outputStream.writeBytes("\r\n");

		switch (connectionMode) {

			// -1 (no mode chosen) is treated like 0 and closes the connection.
			case -1 :
			case 0 :
				outputStream.writeBytes("Connection: close" + "\r\n");
				break;

			case 1 :
				outputStream.writeBytes("Connection: keep-alive" + "\r\n");
				break;

			// Mode 2 writes no Connection header, as HTTP/1.1 keeps the connection by default.
			default :
				break;
		}


		// The session cookie goes out only when cookies are enabled globally, even if one was set.
		if (ServerGateway.getApplicationController().isDropCookies()) {
			if(session != null){
				outputStream.writeBytes(session.toCookieHeader());
			}
		}

		if (cookies != null) {
			int i, size;
			StringBuffer buffer;

			// Each cookie gets its own Set-Cookie line; they cannot be joined on one header.
			for (i = 0, buffer = null, size = cookies.size(); i < size; i++) {
				buffer = new StringBuffer("Set-Cookie: ");
				buffer.append((String) (cookies.elementAt(i))).append("\r\n");
				outputStream.writeBytes(buffer.toString()); // every cookie must be sent in a new line
			}
		}

		String name,value;
		if (headers.size() > 0) {

			Enumeration enum1 = headers.keys();
			while(enum1.hasMoreElements()){

               name = (String)enum1.nextElement();
               value= (String)headers.get(name);

               // Hashtable rejects null keys and values, so this check never skips an entry put
               // through setNameAndValue.
               if(name != null && value != null){

                name = name.trim();

				// A trailing colon is dropped because HEADER_FORMAT adds ": " itself.
				if (name.endsWith(COLON)) {
					name = name.substring(0,name.length()-1);
				}


               Object[] texts = {name, value};

				outputStream.writeBytes(HEADER_FORMAT.format(texts));
               }
			}
		}

		// The blank line ends the header block; the body must follow it directly.
		outputStream.writeBytes("\r\n");
	}


	/** Send headers and body. */
	public void send(DataOutputStream outputStream) throws IOException {

		ResourceBundle res = null;

		// The resource bundle is loaded only when an error body may need text from it.
		if (statusCode != 200) {
			res = ResourceBundle.getBundle("com.aldalor.apps.zoom.server.LpServer.Locale.Resource.HttpResource", getLocale());
		}

		// Headers are written once even if send() is called several times on the same response.
		if (headersSent == false) {
			writeHeaders(res, outputStream);
			headersSent = true;
		}
		writeBody(outputStream);
		outputStream.flush();
	}

	/** Get the actual http return status. */
	public int getCount() {
		return statusCode;
	}

	/** Add cookies into respone header. */
	public void setName(String header) {
		// Each call adds one raw cookie string; a null header is ignored.
		if (header == null) {  return; }

			if(cookies == null)
			{
				cookies = new Vector();
			}

			cookies.ensureCapacity(cookies.size()+1);
			cookies.addElement(header);
	}

	/**Add header value into respone header buffer. */
	public void setNameAndValue(String name, String value) {
		// Null names or values are dropped silently instead of reaching the Hashtable.
		if ((name == null) || (value == null)) {
			return;
		}

		headers.put(name,value);
	}


	/** Set the actual http return status. */
	public void setCount(int status) {
		this.statusCode = status;

	}



}
