/*
 * Declares an application contract: three accessors that each return a GraphicsState, a batch
 * watermark-image load that reports its outcome as a boolean, and listener registration.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.ApplicationListener;

public interface ApplicationController {
   GraphicsState getDefaultStore();

   GraphicsState getAlternateStore();

   GraphicsState getFallbackStore();

   boolean loadWatermarkImages(String[] names);

   void addApplicationListener(ApplicationListener listener);

   void removeApplicationListener(ApplicationListener listener);
}
