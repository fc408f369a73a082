/*
 * Gives SessionListener a do-nothing base whose callbacks return at once; subclasses override only
 * the session events they handle.
 */
package com.aldalor.apps.zoom.server.LpServer.adapters;

import com.aldalor.apps.zoom.server.LpServer.listener.SessionListener;
import com.aldalor.apps.zoom.server.LpServer.api.RequestInfo;
import com.aldalor.apps.zoom.server.LpServer.api.SessionRequestContext;

/**
 * Empty implementation of {@link SessionListener}
 */
public class RequestContextAdapter implements SessionListener {
	public void sessionStarted(SessionRequestContext requestContext) {

	}

	public void sessionEnded(SessionRequestContext requestContext) {

	}

    /**
     * RequestInfo extends SessionRequestContext with the session user's name and id.
     */
    public void sessionUserSet(RequestInfo requestInfo) {
        
    }
}
