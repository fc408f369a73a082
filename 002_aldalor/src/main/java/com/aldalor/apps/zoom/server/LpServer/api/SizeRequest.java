package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * A command request with resolution, tile and sub-tile.
 */
public interface SizeRequest extends CommandRequest {
   int getResolution();

   int getSubTile();

   int getTile();

   void setResolution(int resolution);

   void setSubTile(int subTile);

   void setTile(int tile);
}
