/*
 * An object base that can draw itself and carries flags and an x, y and z position; setPosition
 * may reject coordinates with InvalidRangeException.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidRangeException;

public interface DrawableObject extends ObjectBase {

   void draw();

   short getFlags();

   int getX();

   int getY();

   int getZ();

   void setPosition(int x, int y) throws InvalidRangeException;

   void setDepth(int depth);
}
