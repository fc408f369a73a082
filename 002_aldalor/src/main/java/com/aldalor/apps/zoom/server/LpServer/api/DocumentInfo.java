package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * A named document property request over a range of property ids.
 */
public interface DocumentInfo extends ObjectBase {

	/**
	 * Range mode: 0 single id, 1 range
	 */
	short getVersion();

	/**
	 * First property id
	 */
	long getSize();

	/**
	 * Property name
	 */
	String getKey();

	/**
	 * Last property id
	 */
	long getCreated();

}
