package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.ApplicationListener;

/**
 * Gives the default, print and screen graphics states and manages application listeners.
 */
public interface ApplicationController {
   GraphicsState getDefaultState();

   GraphicsState getPrintState();

   GraphicsState getScreenState();

   /**
    * Checks a whole array of names at once and returns one boolean for all of them.
    */
   boolean hasAll(String[] names);

   void register(ApplicationListener listener);

   void unregister(ApplicationListener listener);
}
