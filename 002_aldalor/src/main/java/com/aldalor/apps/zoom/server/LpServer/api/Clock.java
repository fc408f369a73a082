/*
 * Exposes a single time reading as a long value.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface Clock {
   long getTime();
}
