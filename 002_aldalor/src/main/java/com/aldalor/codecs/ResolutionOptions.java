/*
 * Decode option naming the resolution level to read, where -1, the default, leaves the choice to
 * the reader.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.DecodeParam;

public class ResolutionOptions
  implements DecodeParam
{
  private int resolution;

  public ResolutionOptions()
  {
    this.resolution = -1;
  }

  public ResolutionOptions(int resolution)
  {
    this.resolution = -1;

    this.resolution = resolution;
  }

  public int getResolution() {
    return this.resolution;
  }

  public void setResolution(int resolution) {
    this.resolution = resolution;
  }
}
