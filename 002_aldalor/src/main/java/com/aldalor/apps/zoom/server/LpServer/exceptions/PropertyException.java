/*
 * Checked exception whose message always begins with the PREFIX text.
 */
package com.aldalor.apps.zoom.server.LpServer.exceptions;

public class PropertyException extends Exception {

    private final static String PREFIX = "PropertyException";

    public PropertyException() {
        super(PREFIX);
    }

    /**
     * Example: message "missing" gives "PropertyException: missing"; null gives
     * "PropertyException: null".
     */
    public PropertyException(String message) {
        super(PREFIX + ": " + message);
    }
}
