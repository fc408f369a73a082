/*
 * Codec for the fpx format that only decodes: canEncode is false, createWriter gives null and no
 * data or param class is reported.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.Codec;
import com.aldalor.media.codec.core.DecodeParam;
import com.aldalor.media.codec.core.DecodedImage;
import com.aldalor.media.codec.core.EncodeParam;
import com.aldalor.media.codec.core.ImageData;
import com.aldalor.media.codec.core.ImageEncoder;

import java.awt.image.RenderedImage;
import java.io.OutputStream;

public class FpxCodec extends Codec
{
  protected FpxCodec()
  {
  }

  public String getFormatName()
  {
    return "fpx";
  }

  public boolean canEncode(RenderedImage im, EncodeParam param)
  {
    return false;
  }

  /**
   * Each call builds a new FpxImageReader; that reader does not parse the stream until it first
   * needs the contents.
   */
  public DecodedImage createDecoder(ImageData inputStream, DecodeParam param) {
    return new FpxImageReader(inputStream, param);
  }

  protected ImageEncoder createWriter(OutputStream outputStream, EncodeParam param)
  {
    return null;
  }

  public Class getDataClass()
  {
    return null;
  }

  public Class getParamClass() {
    return null;
  }
}
