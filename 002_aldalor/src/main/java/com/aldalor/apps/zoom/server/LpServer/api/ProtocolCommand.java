/*
 * A command that produces response bytes for a request and describes itself.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface ProtocolCommand {

   byte[] implement(Request request);

   int getCommandType();

   String hashKey();

   String getMimeType();

   String getProtocolName();
}
