/*
 * Checked exception whose message always starts with "ModuleException", with or without detail
 * text.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

public class ModuleException extends Exception {
    private final static String moduleName = "ModuleException";

    public ModuleException() {
        super(moduleName);
    }

    public ModuleException(String msg) {
        super("ModuleException: " + msg);
    }

}
