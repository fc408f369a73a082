package com.aldalor.apps.zoom.server.LpServer.api;

import java.awt.Color;

/**
 * Output size, quality, background, region and the resolution level a conversion request needs.
 */
public interface TextStyle {

   int convert();

   Color getBackground();

   int getHeight();

   int getQuality();

   float getResolutionX();

   float getResolutionY();

   float getScaleX();

   float getScaleY();

   int getWidth();
}
