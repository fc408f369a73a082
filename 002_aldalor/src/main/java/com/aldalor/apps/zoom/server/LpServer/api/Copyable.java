package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Interface, implemented by an object, which can be reset, copied, and
 * loaded with data.
 */
public interface Copyable {
	/**
	 * Assigns an entry as a (name, value)-tupple
	 * @param capacity overall count of parameters to be set
	 * @param name name of the parameter to be set
	 * @param value value of the parameter to be set
	 */
	void setEntry(int capacity, String name, String value);
	/**
	 * Copy the object
	 *
	 * @return cloned object
	 */
	Object clone();

	/**
	 * Reset all the parameters to their initial state
	 */
	void reset();
}
