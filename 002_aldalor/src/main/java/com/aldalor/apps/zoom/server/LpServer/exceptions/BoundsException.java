package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * BoundsException Object
 */
public class BoundsException extends Exception
{
    /**
     * constructor for <tt>BoundsException</tt> objects
     */
    public BoundsException(String s)
    {
        // The message is stored as given, with no prefix.
        super(s);
    }
}
