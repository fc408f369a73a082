/*
 * Supplies a single short value.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface ShortSource {
   short getValue();
}
