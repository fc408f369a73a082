/*
 * Gives Request a do-nothing base: each method returns at once and throws nothing, so a subclass
 * overrides only the project, locale, layer, view or command callbacks it handles.
 */
package com.aldalor.apps.zoom.server.LpServer.adapters;

import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;
import com.aldalor.apps.zoom.server.LpServer.listener.Request;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;

import java.util.Locale;
import java.util.Vector;

/**
 * Empty implementation of {@link Request}
 */
public class RequestAdapter implements Request {

	public void projectClosed(RequestContext requestContext) {

	}

	public void setProjectEnabled(RequestContext requestContext,boolean param) {

	}

	public void projectOpened(RequestContext requestContext) {

	}

	/**
	 * This default returns null rather than an empty array, so a caller that may reach it must
	 * check for null before reading the commands.
	 */
	public ProtocolCommand[] loadLayers(ImageRequest imageRequest, Vector o, String name, int param, Locale locale) throws BadParamException, ParameterException {
		return null;
	}

	/**
	 * The declared BadParamException is never thrown here; only overrides can raise it.
	 */
	public void applyLocale(ServerRequest serverRequest, Locale locale) throws BadParamException {

	}

	public void layersChanged(ImageRequest imageRequest) {

	}

	public void viewChanged(ServerRequest serverRequest) {

	}

	public void runCommand(String s, Locale locale) throws BadParamException, ParameterException {

	}
}
