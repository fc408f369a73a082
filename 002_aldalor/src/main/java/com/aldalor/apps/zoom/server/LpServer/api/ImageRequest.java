package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * An image request that can also carry user properties through PropertyHolder.
 */
public interface ImageRequest extends PropertyHolder {
   /**
    * Contexts are fetched by int index; getContextCount reports how many the image group holds.
    */
   RequestContext getContext(int index);

   int getContextCount();

   String getName();

   ServerRequest getStateView();

   SessionState getListenerView();
}
