/*
 * A base decoder that keeps its input and options. toRenderedImage returns image 0 through the
 * subclass's readImage.
 */
package com.aldalor.media.codec.core;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * A decoder that reads its image from an ImageData.
 */
public abstract class DecoderBase implements DecodedImage
{
  protected ImageData stream;
  protected DecodeParam param;

  public DecoderBase(ImageData stream, DecodeParam param)
  {
    this.stream = stream;
    this.param = param;
  }

  public ImageData getStream()
  {
    return stream;
  }

  public DecodeParam getParam()
  {
    return param;
  }

  public abstract RenderedImage readImage(int imageIndex) throws IOException;

  /**
   * Only the first image (index 0) is returned; readImage can be called directly for the others.
   */
  public RenderedImage toRenderedImage() throws IOException
  {
    return readImage(0);
  }
}
