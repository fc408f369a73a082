package com.aldalor.apps.zoom.server.LpServer.api;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Object-movie description with quantization, frame size, ranges, padding ratios and direction,
 * loaded from a path.
 */
public interface NumericConfig {
   int getQuantizationX();

   int getFrameWidth();

   int getQuantizationY();

   int getFrameHeight();

   String getUrlString();

   float getRangeMinX();

   float getRangeMinY();

   float getRangeMaxX();

   float getRangeMaxY();

   int getDefaultFrameCount();

   float getRatioX();

   float getRatioY();

   boolean isPadded();

   /**
    * loadFile can fail when the path does not exist or cannot be read.
    */
   void loadFile(String path) throws IOException, FileNotFoundException;

   boolean isReversed();
}
