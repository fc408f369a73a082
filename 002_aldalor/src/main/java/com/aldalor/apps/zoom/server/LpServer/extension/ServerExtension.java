package com.aldalor.apps.zoom.server.LpServer.extension;

import com.aldalor.apps.zoom.server.LpServer.api.ControllerHolder;
import com.aldalor.apps.zoom.server.LpServer.exceptions.AccessControlException;

/**
 * Produces a message and reports through the controllers in the given holder.
 */
public interface ServerExtension {
   String getMessage();

   void report(ControllerHolder holder) throws AccessControlException;
}
