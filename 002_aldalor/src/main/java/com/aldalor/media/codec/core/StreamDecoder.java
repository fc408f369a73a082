package com.aldalor.media.codec.core;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * Decodes a whole image from a stream with the image readers of javax.imageio, on first use.
 */
public class StreamDecoder implements DecodedImage
{
  protected InputStream input;
  protected DecodeParam param;
  private RenderedImage image;

  public StreamDecoder(InputStream input, DecodeParam param)
  {
    this.input = input;
    this.param = param;
  }

  public synchronized RenderedImage toRenderedImage() throws IOException
  {
    if (image == null) {
      image = ImageIO.read(input);
      if (image == null) {
        throw new IOException("No reader for this image");
      }
    }
    return image;
  }
}
