package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * InvalidRangeException Object
 */
public class InvalidRangeException extends Exception
{
    /**
     * constructor for <tt>InvalidRangeException</tt> objects
     */
    public InvalidRangeException(String s)
    {
        // The message is stored as given, with no prefix.
        super(s);
    }
}
