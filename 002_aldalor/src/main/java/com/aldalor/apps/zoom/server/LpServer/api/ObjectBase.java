/*
 * A command request that also reports an int object type code.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface ObjectBase extends CommandRequest {

   int getObjType();
}
