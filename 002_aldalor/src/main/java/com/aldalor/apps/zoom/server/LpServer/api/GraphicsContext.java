package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;

import java.awt.Color;

/**
 * Mutable view state of a viewer page: rectangles, size, mode, crop, quality, colour, zoom, pages
 * and merge tags.
 */
public interface GraphicsContext {
   /**
    * Adds a page model rather than replacing the ones already held.
    */
   void addPage(Copyable page);

   int getCropX();

   Color getBackgroundColor();

   /**
    * Input and output are FloatBounds objects, whose setters can throw BoundsException.
    */
   FloatBounds getInputRect();

   int getCropY();

   int getWidth();

   int getHeight();

   int getZoomFactor();

   int getRenderMode();

   String getFileName();

   void setZoomFactor(int zoomFactor);

   void setFileName(String fileName);

   void setBackgroundColor(Color color);

   int getQuality();

   void setImageBytes(byte[] data);

   FloatBounds getOutputRect();

   void setCropX(int cropX);

   void setWidth(int width);

   void setInputRect(FloatBounds inputRect);

   boolean isEnablePastMaxZoom();

   void setHeight(int height);

   void setCropY(int cropY);

   /**
    * Only setQuality declares ParameterException; other setters declare no check.
    */
   void setQuality(int quality) throws ParameterException;

   /**
    * Tags are set by name and value Strings here.
    */
   void putMergeTag(String name, String value);

   void setRenderMode(int mode);

   void setEnablePastMaxZoom(boolean enablePastMaxZoom);

   void setOutputRect(FloatBounds outputRect);
}
