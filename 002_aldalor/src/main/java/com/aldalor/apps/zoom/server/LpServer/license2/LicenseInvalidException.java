/*
 * Signals rejected license properties; each message starts with the fixed prefix, then any given
 * detail.
 */
package com.aldalor.apps.zoom.server.LpServer.license2;

public class LicenseInvalidException extends Exception{
    static final String MESSAGE = "LicensePropertiesException";

    public LicenseInvalidException(){
        super(MESSAGE);
    }

    public LicenseInvalidException(String verbiage){
        super(MESSAGE + ": " + verbiage);
    }

}
