package com.aldalor.apps.zoom.server.LpServer.api;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Numeric setting with range, default, step, scale and precision, loaded from a path.
 */
public interface NumericConfig {
   int getCount();

   int getDigits();

   int getMinCount();

   int getMaxCount();

   String getName();

   float getMinValue();

   float getDefaultValue();

   float getMaxValue();

   float getOffset();

   int getPrecision();

   float getStep();

   float getScale();

   boolean isEnabled();

   /**
    * load can fail when the path does not exist or cannot be read.
    */
   void load(String path) throws IOException, FileNotFoundException;

   boolean isReadOnly();
}
