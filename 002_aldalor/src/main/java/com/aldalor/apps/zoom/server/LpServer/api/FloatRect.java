/*
 * A mutable float rectangle that is read and written by its four edges, one edge at a time or all
 * at once through setAll.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface FloatRect {
   float getLeft();

   float getTop();

   float getRight();

   float getBottom();

   void setAll(float left, float top, float right, float bottom);

   void setBottom(float bottom);

   void setLeft(float left);

   void setRight(float right);

   void setTop(float top);
}
