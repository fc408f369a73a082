package com.aldalor.apps.zoom.server.LpServer.core;

/**
 * This class represents a debug error, which is a subclass of error, used for debugging
 */
public class DebugError extends java.lang.Error {
	/**
	 * Used only by the no-argument constructor; the other one adds its own prefix.
	 */
	static final String DEFAULT_MESSAGE = "Debug Error";

	public DebugError() {
		super(DEFAULT_MESSAGE);
	}

	/**
	 * @param s
	 *            java.lang.String
	 */
	public DebugError(String s) {
		super("Debug Error: " + s);
	}
}
