/*
 * Gives RequestPairListener a do-nothing base; both command callbacks return at once, so a
 * subclass overrides only the one it needs.
 */
package com.aldalor.apps.zoom.server.LpServer.adapters;

import com.aldalor.apps.zoom.server.LpServer.api.RequestPair;
import com.aldalor.apps.zoom.server.LpServer.listener.RequestPairListener;

/**
 * Empty implementation of {@link RequestPairListener}
 */
public class RequestPairAdapter implements RequestPairListener{

	public void sessionCommandStarted(RequestPair requestPair) {

	}

	public void sessionCommandEnded(RequestPair requestPair) {

	}
}
