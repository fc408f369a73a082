package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Ties one command to its request, server request, image request and resource, with its own
 * properties.
 */
public interface RequestContext extends PropertyHolder {

   ProtocolCommand getCommand();

   ResourceContent getResourceContent();

   ServerRequest getServerRequest();

   ImageRequest getImageRequest();

   int getId();

   Request getRequest();
}
