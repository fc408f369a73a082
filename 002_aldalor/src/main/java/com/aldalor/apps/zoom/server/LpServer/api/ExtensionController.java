/*
 * Exposes extensions as a raw Enumeration, so callers cast each element themselves.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import java.util.Enumeration;

public interface ExtensionController {
   Enumeration getExtensions();
}
