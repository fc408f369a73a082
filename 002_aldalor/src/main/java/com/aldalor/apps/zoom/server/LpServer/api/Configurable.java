package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Interface, implemented by an object, which can be configured with (name, value)-tuples.
 * In addition, the object can provide an information about the number of configuration parameters it is equipped with.
 */
public interface Configurable {

	/**
	 * Gets the number of configuration parameters
	 */
	int getCount();

	/**
	 * Configure with a name
	 * @param name
	 */
	void setName(String name);

	/**
	 * Configure with a pair (name, value)
	 * @param name name of the parameter
	 * @param value value of the parameter
	 */
	void setNameAndValue(String name, String value);

	/**
	 * Sets the number of parameters
	 */
	void setCount(int count);
}
