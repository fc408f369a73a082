package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Attributes of an image object carried as a command request: a resolution range and a tile range,
 * each with its mode (0 single, 1 range, 2 all), start and end.
 */
public interface ImageObjectAttributes extends CommandRequest {
   int getResolutionRangeType();

   int getResolutionStart();

   int getResolutionEnd();

   int getTileRangeType();

   int getTileStart();

   int getTileEnd();
}
