package com.aldalor.apps.zoom.server.LpServer.adapters;

import com.aldalor.apps.zoom.server.LpServer.api.SessionStatusHolder;
import com.aldalor.apps.zoom.server.LpServer.listeners.SessionStatusListener;

/**
 * Empty implementation of {@link SessionStatusListener}
 */
public class SessionStatusAdapter implements SessionStatusListener {

	/**
	 * Does nothing; subclasses override only the status callbacks they need.
	 */
	public void onStatusEvent(SessionStatusHolder sessionExtensionStatus) {

	}

	public void onStatusChange(SessionStatusHolder sessionExtensionStatus) {

	}
}
