/*
 * Checked exception whose message always begins with "Port Exception", followed by ": " and the
 * detail when one is given.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

public class PortException extends Exception 
{
    private static final String DEFAULT_MESSAGE = "Port Exception";
    
    public PortException() { 
        super(PortException.DEFAULT_MESSAGE);  
    }
    
    public PortException(String message) { 
        super(PortException.DEFAULT_MESSAGE + ": " + message); 
    }
}
