/*
 * Checked exception for admin errors; its message always starts with the fixed prefix, joined by a
 * colon to any given detail.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Exception;

public class AdminException extends Exception {

    static final String errorPrefix = "LPADminException";

    public AdminException() {
        super(errorPrefix);
    }

    public AdminException(String errorMessage) {
        super(errorPrefix + ": " + errorMessage);
    }
}
