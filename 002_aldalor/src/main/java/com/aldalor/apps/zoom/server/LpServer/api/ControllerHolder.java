/*
 * Hands out each of the thirteen server controllers, so code holding one reference can reach
 * application, cache, property, protocol, session, state, logging, timer and merge services.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface ControllerHolder {
   ApplicationController getApplicationController();

   CacheController getCacheController();

   ExtensionController getExtensionController();

   LicenseController getLicenseController();

   PropertyController getPropertyController();

   ProtocolController getProtocolController();

   /**
    * This getter and the timer getter return Visitor and EventListener2, not types named after
    * controllers.
    */
   Visitor getSessionCommandController();

   SessionController getSessionController();

   SessionImageController getSessionImageController();

   StateController getStateController();

   SysLogController getSysLogController();

   EventListener2 getTimerController();

   MergeEngineController getMergeEngineController();
}
