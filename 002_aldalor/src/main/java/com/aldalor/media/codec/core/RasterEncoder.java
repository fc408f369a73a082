package com.aldalor.media.codec.core;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An encoder that writes an image as its raster and colour model.
 */
public abstract class RasterEncoder extends EncoderBase
{
  public RasterEncoder(OutputStream output, EncodeParam param)
  {
    super(output, param);
  }

  public void write(RenderedImage image) throws IOException
  {
    writeRaster(image.getData(), image.getColorModel());
  }

  public abstract void writeRaster(Raster raster, ColorModel colorModel) throws IOException;
}
