/*
 * Encodes a raster as a JPEG by wrapping it, with the given colour model, in a BufferedImage and
 * passing that to the com.sun JPEG encoder, with quality taken from the options when set.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.EncodeParam;
import com.aldalor.media.codec.core.JpegEncodeOptions;
import com.aldalor.media.codec.core.RasterEncoder;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;

public class JpegRasterEncoder extends RasterEncoder
{
  protected JpegRasterEncoder(OutputStream outputStream, EncodeParam options)
  {
    super(outputStream, (JpegWriteOptions)options);
  }

  public void writeRaster(Raster raster, ColorModel colorModel) throws IOException
  {
    WritableRaster wraster = null;

    System.out.println("encoding raster, cm " + colorModel.getColorSpace().getType());

    if ((raster instanceof WritableRaster)) {
      wraster = (WritableRaster)raster;
    } else {
      // A read-only raster is copied into a new writable raster at origin 0,0; setRect with the
      // negated minimum shifts it, so a raster at (64,128) moves by (-64,-128).
      wraster = raster.createCompatibleWritableRaster();
      wraster.setRect(-raster.getMinX(), -raster.getMinY(), raster);
    }

    BufferedImage image = new BufferedImage(colorModel, wraster, false, null);

    JpegEncodeOptions cc = (JpegEncodeOptions)this.param;

    JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam(image);

    // Quality replaces the default only when the options mark it as set; the true flag forces
    // baseline tables.
    if (cc != null && cc.isQualitySet()) {
      param.setQuality(cc.getQuality(), true);
    }

    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(this.output, param);

    encoder.encode(image);
  }
}
