/*
 * A read-only pair of int values, a width and a height.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface IntPair {
   int getHeight();

   int getWidth();
}
