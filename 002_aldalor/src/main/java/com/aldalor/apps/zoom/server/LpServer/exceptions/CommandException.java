/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package com.aldalor.apps.zoom.server.LpServer.exceptions;

public class CommandException extends java.lang.Exception
{
    public CommandException(String msg)
    {
        super(msg);
    }
}
