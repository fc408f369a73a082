/*
 * Gives access to a request-side image and a session-side image.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface ImageHolder {
   ImageRequest getRequestImage();

   SessionState getSessionImage();
}
