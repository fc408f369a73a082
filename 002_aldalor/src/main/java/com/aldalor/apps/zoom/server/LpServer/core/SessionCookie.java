package com.aldalor.apps.zoom.server.LpServer.core;

/** Session cookie used for session tracking. */

public class SessionCookie {

	public static final String COOKIE_NAME = "LpSessionId";
	public static final String SEPARATOR = "_";
	public static final String PATH_ATTRIBUTE = " path=/";


	private long sessionId; // ID of  session
	private long timestamp;

	/** Create session object from specifed values . */
	public SessionCookie(long sessionId, long timestamp) {
		this.sessionId = sessionId;
		this.timestamp = timestamp;
	}


	public long getSessionId(){
		return sessionId;
	}

	public long getTimestamp(){
		return timestamp;
	}

	
	/** Return string to add as set_cookie header. */
	public String toCookieHeader(){
		StringBuffer str = new StringBuffer(128);
		str.append("Set-Cookie: ");
		str.append(COOKIE_NAME).append("=");
		// The value is sessionId and timestamp joined by "_", e.g. 42 and 1000 give
		// "LpSessionId=42_1000".
		str.append(sessionId).append(SEPARATOR).append(timestamp);
		// The ";" comes before PATH_ATTRIBUTE, which brings its own leading space.
		str.append(";").append(PATH_ATTRIBUTE).append("\r\n");
		return str.toString();
	}




}
