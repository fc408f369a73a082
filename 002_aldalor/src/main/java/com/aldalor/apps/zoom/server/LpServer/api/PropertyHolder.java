package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Allows to store custom properties
 *
 */
public interface PropertyHolder {

    /**
     * Get user property
     * @param key property key
     * @return property, if any, null otherwise
     */
   Object getUserProperty(Object key);

    /**
     * Remove user property
     * @param key property key
     * @return property, if any, null otherwise
     */
   Object removeUserProperty(Object key);

    /**
     * Set user property
     * @param key key property key
     * @param value property value
     * @return if property already defined, previous version
     */
   Object setUserProperty(Object key, Object value);

}
