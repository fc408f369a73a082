package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidValueException;

import java.awt.Color;

/**
 * Mutable drawing state: colour, stroke, font, bounds, clip and render mode.
 */
public interface GraphicsContext {
   /**
    * Copies state from another Copyable rather than sharing it.
    */
   void copyFrom(Copyable source);

   int getCapStyle();

   Color getColor();

   /**
    * Bounds and clip are FloatBounds objects, whose setters can throw InvalidBoundsException.
    */
   FloatBounds getBounds();

   int getJoinStyle();

   int getLineWidth();

   int getSize();

   int getWeight();

   int getRenderMode();

   String getFontName();

   void setAlpha(int alpha);

   void setName(String name);

   void setColor(Color color);

   int getMode();

   void setData(byte[] data);

   FloatBounds getClip();

   void setCapStyle(int capStyle);

   void setLineWidth(int width);

   void setBounds(FloatBounds bounds);

   boolean isSmooth();

   void setSize(int size);

   void setWeight(int weight);

   /**
    * Only setRenderMode declares InvalidValueException; other setters declare no check.
    */
   void setRenderMode(int mode) throws InvalidValueException;

   /**
    * Font is set by name and a style String here, while getSize and getWeight are separate ints.
    */
   void setFont(String name, String style);

   void setJoinStyle(int joinStyle);

   void setSmooth(boolean smooth);

   void setClip(FloatBounds clip);
}
