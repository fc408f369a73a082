package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Supplies raw bytes and maps a name to a resolved String.
 */
public interface ContentSource {
   byte[] getBytes();

   String resolve(String name);
}
