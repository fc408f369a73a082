package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Request-scoped view that adds the session user's name and id to the request and session access
 * of SessionRequestContext.
 */
public interface RequestInfo extends SessionRequestContext {

	//-----------------------------------------------------------------------
	//									API
	//-----------------------------------------------------------------------

	/**
	 * Get session user name
	 */
	String getUserName();
	/**
	 * Get session user id
	 */
	String getUserId();



}
