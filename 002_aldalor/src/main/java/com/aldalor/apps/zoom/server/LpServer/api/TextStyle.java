package com.aldalor.apps.zoom.server.LpServer.api;

import java.awt.Color;

/**
 * Text layout metrics and style for rendering a string.
 */
public interface TextStyle {

   int getAlign();

   Color getColor();

   float getLineSpacing();

   int getSize();

   int getStyle();

   int getWeight();

   float getWidth();

   float getHeight();

   float getAscent();
}
