package com.aldalor.media.codec.core;

/**
 * JPEG encoding options: the quality (0..1), used only once set.
 */
public class JpegEncodeOptions implements EncodeParam
{
  private float quality;
  private boolean qualitySet;

  public boolean isQualitySet()
  {
    return qualitySet;
  }

  public float getQuality()
  {
    return quality;
  }

  public void setQuality(float quality)
  {
    this.quality = quality;
    this.qualitySet = true;
  }
}
