/*
 * Maps an operating-system name to one of four int codes by searching for a substring.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

public class OperatingSystem {
    public static final int osUnknown = 0;
    public static final int osWindows = 1;
    public static final int osMac = 2;
    public static final int osSolaris = 3;

    /**
     * Upper-cases the name, so case is ignored. It tests WIN, MAC and SOLARIS in that order and
     * the first match wins, with no match giving 0. A null name throws NullPointerException.
     */
    public static int detectOs(final String name) {
        int result = 0;
        final String upper = name.toUpperCase();
        if (upper.indexOf("WIN") > -1) {
            result = 1;
        } else if (upper.indexOf("MAC") > -1) {
            result = 2;
        } else if (upper.indexOf("SOLARIS") > -1) {
            result = 3;
        }
        return result;
    }
}
