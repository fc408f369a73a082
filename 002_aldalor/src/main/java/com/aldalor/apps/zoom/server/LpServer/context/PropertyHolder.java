/*
 * Base class that gives each context object a lazily created key/value property table and an
 * abstract flush hook.
 */
package com.aldalor.apps.zoom.server.LpServer.context;

import java.util.Hashtable;

abstract class PropertyHolder implements com.aldalor.apps.zoom.server.LpServer.api.PropertyHolder {

private Hashtable properties = null;

protected abstract void flush();

public Object getUserProperty(Object key) {
	// Reads and removals before any set return null without creating the table.
	if (properties == null)
		return null;

	return properties.get(key);
}

public Object removeUserProperty(Object key) {
	if (properties == null)
		return null;

	return properties.remove(key);
}

public Object setUserProperty(Object key, Object value) {
	if (properties == null)
		properties = new Hashtable();

	// Hashtable.put returns the previous value for the key, or null, and throws
	// NullPointerException for a null key or value.
	return properties.put(key, value);
}

}
