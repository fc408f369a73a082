package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.BoundsException;

/**
 * Float rectangle whose setters can refuse a value with InvalidBoundsException.
 */
public interface FloatBounds {
   float getHeight();

   float getWidth();

   float getX();

   float getY();

   /**
    * All four values are set in one call so they can be checked together.
    */
   void setBounds(float x, float y, float width, float height) throws BoundsException;

   void setHeight(float height) throws BoundsException;

   void setX(float x) throws BoundsException;

   void setY(float y) throws BoundsException;

   void setWidth(float width) throws BoundsException;
}
