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

	/**
	 * Every callback here does nothing, so subclasses override only the ones they use.
	 */
	public void onContextEnd(RequestContext requestContext) {

	}

	public void onContextUpdate(RequestContext requestContext,boolean param) {

	}

	public void onContextStart(RequestContext requestContext) {

	}

	/**
	 * Returns null rather than an empty array, so callers must handle a null command list.
	 */
	public ProtocolCommand[] processCommand(ImageRequest imageRequest, Vector o, String name, int param, Locale locale) throws BadParamException, ParameterException {
		return null;
	}

	public void onServerRequest(ServerRequest serverRequest, Locale locale) throws BadParamException {

	}

	public void onImageRequest(ImageRequest imageRequest) {

	}

	public void onServerRequestStart(ServerRequest serverRequest) {

	}

	/**
	 * Accepts every parameter; it never throws BadParamException or ParameterException.
	 */
	public void checkParameter(String s, Locale locale) throws BadParamException, ParameterException {

	}
}
