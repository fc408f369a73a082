package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * Exception object for Protocol command generic
 */
public class ProtocolException extends Exception {
    public ProtocolException(String s) {
        // The message is stored as given, with no prefix.
        super(s);
    }
}
