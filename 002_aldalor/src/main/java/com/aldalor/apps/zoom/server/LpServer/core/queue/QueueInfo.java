/*
 * Read-only view exposing a queue's name and length.
 */
package com.aldalor.apps.zoom.server.LpServer.core.queue;

public interface QueueInfo {
  String getName();
  int getLength();
}
