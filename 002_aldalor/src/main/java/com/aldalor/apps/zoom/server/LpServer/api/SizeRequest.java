package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * A command request with width, height and depth.
 */
public interface SizeRequest extends CommandRequest {
   int getDepth();

   int getHeight();

   int getWidth();

   void setDepth(int depth);

   void setHeight(int height);

   void setWidth(int width);
}
