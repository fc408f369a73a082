package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * exception object for protocol parameter data
 */
public class ProtocolParameterException extends Exception {
    public ProtocolParameterException(String s) {
        // The message is stored as given, with no prefix.
        super(s);
    }
}
