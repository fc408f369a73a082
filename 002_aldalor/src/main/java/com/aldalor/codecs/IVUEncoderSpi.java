/*
 * Plugs the ivu format into the codec base class: canEncode accepts any image and param, and the
 * factory methods build the reader, JPEG writer and file source. The two parameter classes are
 * loaded by name on first request and cached in static fields.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.Codec;
import com.aldalor.media.codec.core.DecodeParam;
import com.aldalor.media.codec.core.DecodedImage;
import com.aldalor.media.codec.core.EncodeParam;
import com.aldalor.media.codec.core.ImageData;
import com.aldalor.media.codec.core.ImageEncoder;
import com.aldalor.ivu.IVUImage;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.OutputStream;

public final class IVUEncoderSpi
    extends Codec
{
  public static final String FORMAT_NAME = "ivu";

  /**
   * Filled on the first call to getDataClass or getParamClass; null means not yet loaded.
   */
  static Class decodeParamClass;
  static Class encodeParamClass;


  public boolean canEncode(RenderedImage image, EncodeParam param)
  {
    return true;
  }


  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so callers need no
   * checked-exception handling.
   */
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


  protected DecodedImage createDecoder(ImageData source, DecodeParam param)
  {
    return (new IvuImageReader(source, param));
  }


  protected IVUImage createFileSource(File file)
  {
    return (new IVUImage(file));
  }


  protected ImageEncoder createWriter(OutputStream dest,
      EncodeParam param)
  {
    return (new JpegWriter(dest, param));
  }


  public Class getDataClass()
  {
    return
        decodeParamClass != null ?
        decodeParamClass :
        (decodeParamClass = classForName(
            "com.aldalor.image.codec.IVUDecodeParam"));
  }


  /**
   * Names a class in com.aldalor.image.codec, not this class's package.
   */
  public Class getParamClass()
  {
    return
        encodeParamClass != null ?
        encodeParamClass :
        (encodeParamClass = classForName(
            "com.aldalor.image.codec.IVUEncodeParam"));
  }


  public String getFormatName()
  {
    return FORMAT_NAME;
  }
}
