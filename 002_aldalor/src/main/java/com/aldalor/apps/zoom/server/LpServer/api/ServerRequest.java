package com.aldalor.apps.zoom.server.LpServer.api;

import java.util.Date;
import java.util.Locale;

/**
 * Request seen by the server, with locale, uri, status, start date and user properties.
 */
public interface ServerRequest extends PropertyHolder {
   ContentSource getRequestInfo();

   Configurable getOutputInfo();

   Locale getLocale();

   String getUri();

   Date getStartDate();

   SessionInfoEx getStatsSinkView();

   /**
    * The locale may come from the given graphics state, which can differ from getLocale.
    */
   Locale resolveLocale(GraphicsState state);

   /**
    * Image requests are fetched by int index.
    */
   ImageRequest getImageView(int index);

   void setStatus(int status);
}
