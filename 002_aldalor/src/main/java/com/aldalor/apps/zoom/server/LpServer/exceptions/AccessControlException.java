package com.aldalor.apps.zoom.server.LpServer.exceptions;

public class AccessControlException extends Exception {

    /**
     * The prefix reads "ExtensionException", not the class name, and is put before every message.
     */
    private final static String PREFIX = "ExtensionException";

    private String name;

    // Constructor:
    //  name: (IN) which extension is causing the trouble?
    //  message: (IN) further description of the problem
    public AccessControlException(String name, String message) {
        super(PREFIX + ": " + message);
        // Identifies the extension involved; it is not part of the message.
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
