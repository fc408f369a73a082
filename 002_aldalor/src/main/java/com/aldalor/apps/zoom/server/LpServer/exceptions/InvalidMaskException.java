package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * InvalidMaskException Object
 */
public class InvalidMaskException extends Exception
{
    /**
     * constructor for <tt>InvalidMaskException</tt> objects
     */
    public InvalidMaskException(String s)
    {
        // The message is stored as given, with no prefix.
        super(s);
    }
}
