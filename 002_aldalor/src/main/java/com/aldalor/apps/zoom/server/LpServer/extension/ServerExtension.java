package com.aldalor.apps.zoom.server.LpServer.extension;

import com.aldalor.apps.zoom.server.LpServer.api.ControllerHolder;
import com.aldalor.apps.zoom.server.LpServer.exceptions.AccessControlException;

/**
 * A server extension: it has a name and is initialized with the controllers in the given holder.
 */
public interface ServerExtension {
   String getExtensionName();

   /**
    * Initialization may be refused by throwing AccessControlException.
    */
   void initialize(ControllerHolder holder) throws AccessControlException;
}
