package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.RequestPairListener;

/**
 * Visitor design pattern
 */
public interface Visitor {

	/**
	 * Visits the listener
	 * @param listener
	 */
	void visit(RequestPairListener listener);

	/**
	 * Accepts the listener
	 * @param listener
	 */
	boolean accept(RequestPairListener listener);
}
