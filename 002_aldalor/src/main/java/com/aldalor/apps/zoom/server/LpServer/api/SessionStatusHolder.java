/*
 * Gives access to a single SessionStatus.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface SessionStatusHolder {
   SessionStatus getStatus();
}
