/*
 * Per-request property holder that links the command, the body content and its length, and views
 * of state, group and response.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface RequestContext extends PropertyHolder {

   ProtocolCommand getRequest();

   ResourceContent getBody();

   ServerRequest getStateView();

   ImageRequest getGroupView();

   int getBodyLength();

   Request getResponseView();
}
