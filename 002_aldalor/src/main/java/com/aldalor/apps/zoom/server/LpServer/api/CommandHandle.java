package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * A list of repeat models that can append a fresh one, rewind its cursor, and count its models.
 */
public interface CommandHandle {
   Copyable newIterator();

   void rewind();

   int count();
}
