package com.aldalor.apps.zoom.server.accesscontrol;

/* 
The AccessExtensionException class
is thrown on errors in the access extension
*/

public class AccessExtensionException extends Exception{
	/**
	 * The message is this prefix alone, or the prefix, a colon, a space and the description.
	 */
	static final String  EXCEPTION_PREFIX="LpServer Access Extension Exception";

	public AccessExtensionException() {
		super( EXCEPTION_PREFIX );
	}

	public AccessExtensionException(String description) {
		super( EXCEPTION_PREFIX+": "+description);
	}

}
