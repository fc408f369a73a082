/*
 * Bundles a RequestContext with a Request.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface RequestPair {
   RequestContext getContext();

   Request getRequest();
}
