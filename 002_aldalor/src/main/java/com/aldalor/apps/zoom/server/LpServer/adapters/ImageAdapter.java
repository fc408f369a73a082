/*
 * Gives SessionImageListener a do-nothing base whose callbacks return at once, so a subclass
 * overrides only the image events it needs.
 */
package com.aldalor.apps.zoom.server.LpServer.adapters;

import com.aldalor.apps.zoom.server.LpServer.listener.SessionImageListener;
import com.aldalor.apps.zoom.server.LpServer.api.ImageHolder;
import com.aldalor.apps.zoom.server.LpServer.api.ImageSessionHolder;

/**
 * Empty implementation of {@link SessionImageListener}
 */
public class ImageAdapter implements SessionImageListener {
	public void fireSessionImageStarted(ImageHolder imageHolder) {

	}

    /**
     * Unlike the start and end callbacks, this one receives the session holder.
     */
    public void fireSessionImageUserSet(ImageSessionHolder imageSessionHolder) {
       
    }

	public void fireSessionImageEnded(ImageHolder imageHolder) {

	}
}
