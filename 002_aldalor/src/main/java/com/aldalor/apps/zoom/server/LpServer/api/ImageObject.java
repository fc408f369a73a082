package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidRangeException;

/**
 * Image object with position, bounds and depth.
 */
public interface ImageObject extends ObjectBase {
   short getDepth();

   int getHeight();

   int getLength();

   int getPixelCount();

   short getType();

   int getWidth();

   int getX();

   int getY();

   void clear();

   void release();

   /**
    * Position and bounds may be refused with InvalidRangeException, while setX and setDepth
    * declare no such check.
    */
   void setPosition(int x, int y) throws InvalidRangeException;

   void setDepth(int depth);

   void setBounds(int width, int height) throws InvalidRangeException;

   void setX(int x);
}
