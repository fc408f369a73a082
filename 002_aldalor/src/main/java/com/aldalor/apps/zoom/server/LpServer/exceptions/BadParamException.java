package com.aldalor.apps.zoom.server.LpServer.exceptions;

/**
 * BadParamException Object
 * data exception for bad parameters
 */
public class BadParamException extends DataException
{
    /**
     * constructor for holding bad parameter responses
     */
    public BadParamException(byte[] data, String text)
    {
        // Adds no state; only the type marks bad parameter responses.
        super(data, text);
    }
}
