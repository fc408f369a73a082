package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * ServerException Object
 */
public class ServerException extends Exception
{
    /**
     * general constructor for <tt>ServerException</tt> objects
     * @param   s  exception message
     */
    public ServerException(String s)
    {
        // The message is stored as given, with no prefix.
        super(s);
    }
}
