/*
 * A protocol command that also exposes its query string, its locale and an int array.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import java.util.Locale;

public interface CommandRequest extends ProtocolCommand {
   String getQueryString();

   Locale getLocale();

   int[] getSDS();
}
