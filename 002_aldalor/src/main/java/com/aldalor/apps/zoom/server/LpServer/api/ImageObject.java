package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Image object with a resolution range: its mode (0 single, 1 range, 2 all), start and end.
 */
public interface ImageObject extends ObjectBase {
   int getRangeType();

   int getRangeStart();

   int getRangeEnd();
}
