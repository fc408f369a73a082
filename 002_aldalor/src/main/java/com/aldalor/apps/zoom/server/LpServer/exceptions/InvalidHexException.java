package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * InvalidHexException Object
 */
public class InvalidHexException extends Exception
{
    /**
     * constructor for <tt>InvalidHexException</tt> objects
     */
    public InvalidHexException(String s)
    {
        // The message is stored as given, with no prefix.
        super(s);
    }
}
