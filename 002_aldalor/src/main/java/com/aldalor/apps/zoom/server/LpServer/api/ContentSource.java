package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Supplies the raw body bytes and maps a header name to its value.
 */
public interface ContentSource {
   byte[] getBody();

   String getHeader(String name);
}
