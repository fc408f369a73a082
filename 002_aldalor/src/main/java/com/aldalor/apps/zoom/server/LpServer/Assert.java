/*
 * Static helpers that hand work to other utilities. They join a Vector's values from a start
 * index, pick a host name from a ContentSource's headers, and normalize path slashes.
 */
package com.aldalor.apps.zoom.server.LpServer;

import com.aldalor.apps.zoom.server.LpServer.api.ContentSource;

import java.util.Vector;

public abstract class Assert {
    static public String joinValues(int start, Vector values) {
        return com.aldalor.apps.zoom.server.LpServer.core.command.VectorUtils.getStringAt(start, values);
    }

    public static String getHostName(ContentSource t) {
        String hostName = null;
        // SERVER-NAME is read only when there is no HOST header, and null comes back when neither
        // exists.
        String header = t.getHeader("HOST");
        if (header == null) {
            header = t.getHeader("SERVER-NAME");
        }
        return header;
    }

    public static String normalizePath(String path, boolean addLastSlash) {
        return StringUtil.normalizePath(path, addLastSlash);
    }
}
