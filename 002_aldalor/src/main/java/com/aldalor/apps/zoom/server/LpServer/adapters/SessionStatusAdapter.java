/*
 * Gives ApplicationListener a do-nothing base; both callbacks ignore their status holder, so a
 * subclass overrides only the events it handles.
 */
package com.aldalor.apps.zoom.server.LpServer.adapters;

import com.aldalor.apps.zoom.server.LpServer.api.SessionStatusHolder;
import com.aldalor.apps.zoom.server.LpServer.listener.ApplicationListener;

/**
 * Empty implementation of {@link ApplicationListener}
 */
public class SessionStatusAdapter implements ApplicationListener {

	public void fireApplicationStarted(SessionStatusHolder sessionExtensionStatus) {

	}

	public void fireApplicationEnded(SessionStatusHolder sessionExtensionStatus) {

	}
}
