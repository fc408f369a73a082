/*
 * A read-only name paired with an untyped Object value.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface NamedValue {
   String getName();

   Object getValue();
}
