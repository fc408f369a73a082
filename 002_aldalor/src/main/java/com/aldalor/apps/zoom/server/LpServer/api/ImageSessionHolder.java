package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Image holder with the user's id and name.
 */
public interface ImageSessionHolder extends ImageHolder {
   String getUserId();

   String getUserName();
}
