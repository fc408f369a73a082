package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * Exception subclass for improper command parameter errors.
 */
public class ParameterException extends DataException {
    /**
     * ParameterException constructor for holding a response and its text.
     */
    public ParameterException(byte[] data, String text) {
        // Adds no state; only the type separates parameter errors from other data errors.
        super(data, text);
    }
}
