package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * StateException Object
 */
public class StateException extends Exception
{
    /**
     * constructor for <tt>StateException</tt> objects
     */
    public StateException(String s)
    {
        // The message is stored as given, with no prefix.
        super(s);
    }
}
