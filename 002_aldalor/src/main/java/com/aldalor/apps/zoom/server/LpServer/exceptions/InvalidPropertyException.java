package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * InvalidPropertyException Object
 */
public class InvalidPropertyException extends Exception
{
    /**
     * constructor for <tt>InvalidPropertyException</tt> objects
     */
    public InvalidPropertyException(String s)
    {
        // The message is stored as given, with no prefix.
        super(s);
    }
}
