package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Identification interface.
 * This interface is implemented by an object, which can be identified by its label or index.
 */
public interface Identified {
	/**
	 * Get object's label
	 * @return an object's label
	 */
	String getLabel();
	/**
	 * Gets object's index
	 * @return an object's index
	 */
	int getIndex();

}
