package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * A command handle that can copy itself, run, and return an int result.
 */
public interface CommandHandle {
   Copyable copy();

   void execute();

   int getResult();
}
