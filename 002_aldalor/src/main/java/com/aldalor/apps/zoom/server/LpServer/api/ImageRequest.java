package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * An image request that can also carry user properties through PropertyHolder.
 */
public interface ImageRequest extends PropertyHolder {
   /**
    * Contexts are fetched by int index; getImageCount reports how many images the request covers.
    */
   RequestContext getContext(int index);

   int getImageCount();

   String getImageName();

   ServerRequest getServerRequest();

   SessionState getSessionState();
}
