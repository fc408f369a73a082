package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * Exception object for exceptions during communication send operations
 */
public class ProtocolSendException extends Exception {
    public ProtocolSendException(String s) {
        // The message is stored as given, with no prefix.
        super(s);
    }
}
