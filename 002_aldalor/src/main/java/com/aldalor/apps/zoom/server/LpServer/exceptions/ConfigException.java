package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * ConfigException Object
 */
public class ConfigException extends Exception
{
    /**
     * constructor for <tt>ConfigException</tt> objects
     */
    public ConfigException()
    {
    }

    /**
     * constructor for <tt>ConfigException</tt> objects
     */
    public ConfigException(String s)
    {
        super(s);
    }
}
