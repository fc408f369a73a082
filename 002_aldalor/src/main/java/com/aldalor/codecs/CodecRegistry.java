/*
 * Registers the fpx, jpeg and ivu codecs when the class loads, and offers a factory that turns a
 * format or file name into a decoder.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.Codec;
import com.aldalor.media.codec.core.DecodedImage;
import com.aldalor.media.codec.core.ImageData;

public abstract class CodecRegistry extends Codec
{
  static
  {
    String formatName = "fpx";
    // Each name is unregistered before its codec is registered, so an earlier codec under that
    // name is removed first.
    unregisterCodec(formatName);
    registerCodec(new FpxCodec());

    formatName = "jpeg";
    unregisterCodec(formatName);
    registerCodec(new JpegCodec());

    formatName = "ivu";
    unregisterCodec(formatName);
    registerCodec(new IVUEncoderSpi());
  }

  // The format may also be given as a file name; its extension is used then.
  public static DecodedImage createReader(String format, ImageData input, ReadOptions params)
  {
    // Example: "scan.JPG" yields "JPG", which the case-insensitive check maps to "jpeg"; "tif"
    // likewise becomes "tiff".
    int i = format.lastIndexOf('.');
    if (i >= 0) {
      format = format.substring(i + 1);
    }
    if (format.equalsIgnoreCase("jpg"))
      format = "jpeg";
    else if (format.equalsIgnoreCase("tif")) {
      format = "tiff";
    }
    return Codec.createImageDecoder(format, input, params);
  }

  public static ReadOptions createOptions() {
    return new DefaultReadOptions();
  }

  private static class DefaultReadOptions extends ReadOptions
  {
    DefaultReadOptions()
    {
    }
  }
}
