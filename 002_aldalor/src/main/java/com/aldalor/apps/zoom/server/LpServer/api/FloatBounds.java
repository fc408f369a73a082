package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.BoundsException;

/**
 * Float rectangle given by its corners, whose setters can refuse a value with BoundsException.
 */
public interface FloatBounds {
   float getHeight();

   float getWidth();

   float getX1();

   float getX2();

   float getY1();

   float getY2();

   /**
    * All four values are set in one call so they can be checked together.
    */
   void setBounds(float x1, float y1, float x2, float y2) throws BoundsException;

   void setX1(float x1) throws BoundsException;

   void setX2(float x2) throws BoundsException;

   void setY1(float y1) throws BoundsException;

   void setY2(float y2) throws BoundsException;
}
