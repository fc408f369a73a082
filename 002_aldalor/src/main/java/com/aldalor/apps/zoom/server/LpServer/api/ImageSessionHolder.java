package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Image holder with a key and a session id.
 */
public interface ImageSessionHolder extends ImageHolder {
   String getKey();

   String getSessionId();
}
