package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * InvalidValueException Object
 */
public class InvalidValueException extends Exception
{
    /**
     * constructor for <tt>InvalidValueException</tt> objects
     */
    public InvalidValueException(String s)
    {
        // The message is stored as given, with no prefix.
        super(s);
    }
}
