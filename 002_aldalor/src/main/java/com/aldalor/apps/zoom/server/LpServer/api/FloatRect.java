package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Float rectangle whose setters, unlike FloatBounds, declare no exception.
 */
public interface FloatRect {
   float getWidth();

   float getHeight();

   float getX();

   float getY();

   void setBounds(float x, float y, float width, float height);

   void setHeight(float height);

   void setWidth(float width);

   void setX(float x);

   void setY(float y);
}
