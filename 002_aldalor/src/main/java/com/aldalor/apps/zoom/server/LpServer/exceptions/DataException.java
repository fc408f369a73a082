package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * Exception subclass for data errors.  It contains both
 * a message string and an error response object
 */
public class DataException extends Exception {
    /** data error response object to report */
    private byte[] data;
    /** text message accompanying data error response */
    private String text;

    /**
     * Exception constructor for holding a response and its text.
     */
    public DataException(byte[] data, String text) {
        // The array is stored as given, so later changes by the caller show through getData.
        this.data = data;
        this.text = text;
    }

    public byte[] getData() {
        return (data);
    }

    public String getText() {
        return (text);
    }
}
