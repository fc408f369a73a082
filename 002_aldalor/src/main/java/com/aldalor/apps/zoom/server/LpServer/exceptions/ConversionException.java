package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * Exception subclass for conversion errors.
 */
public class ConversionException extends DataException {
    /**
     * ConversionException constructor for holding a response and its text.
     */
    public ConversionException(byte[] data, String text) {
        // Adds no state; only the type separates conversion errors from other data errors.
        super(data, text);
    }
}
