package com.aldalor.apps.zoom.server.LpServer.api;

import java.util.Date;
import java.util.Locale;

/**
 * Request seen by the server, with locale, path, count, date and user properties.
 */
public interface ServerRequest extends PropertyHolder {
   ContentSource getContentSource();

   Configurable getConfiguration();

   Locale getLocale();

   String getPath();

   int getCount();

   Date getDate();

   SessionInfoEx getSessionInfoEx();

   /**
    * The locale may come from the given graphics state, which can differ from getLocale.
    */
   Locale resolveLocale(GraphicsState state);

   /**
    * Image requests are fetched by int index.
    */
   ImageRequest getImageRequest(int index);

   void setCount(int count);
}
