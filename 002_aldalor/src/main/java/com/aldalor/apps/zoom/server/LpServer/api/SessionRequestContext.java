package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Interface to the request context.
 * <p/>
 * Instances of this class provide access to the server
 * request and the client session.
 */
public interface SessionRequestContext {

	//-----------------------------------------------------------------------
	//                             API
	//-----------------------------------------------------------------------

	ServerRequest getRequest();


	/**
	 * Gets the session object
	 *
	 * @return the session object
	 */
	SessionInfoEx getSession();

}
