package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.AccessControlException;

/**
 * Produces a message and reports through the controllers in the given holder.
 */
public interface ErrorReporter {
   String getMessage();

   void report(ControllerHolder holder) throws AccessControlException;
}
