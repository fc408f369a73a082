package com.aldalor.media.codec.core;

import java.awt.image.RenderedImage;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An image format's codec, and the registry of the codecs by format name (case does not matter).
 */
public abstract class Codec
{
  private static final Map codecs = new HashMap();

  public static synchronized void registerCodec(Codec codec)
  {
    codecs.put(codec.getFormatName().toLowerCase(), codec);
  }

  public static synchronized void unregisterCodec(String formatName)
  {
    codecs.remove(formatName.toLowerCase());
  }

  // Null when no codec is registered for the format.
  public static DecodedImage createImageDecoder(String formatName, ImageData input, DecodeParam param)
  {
    Codec codec;
    synchronized (Codec.class) {
      codec = (Codec) codecs.get(formatName.toLowerCase());
    }
    return codec == null ? null : codec.createDecoder(input, param);
  }

  public abstract String getFormatName();

  public abstract boolean canEncode(RenderedImage image, EncodeParam param);

  protected abstract DecodedImage createDecoder(ImageData input, DecodeParam param);

  protected abstract ImageEncoder createWriter(OutputStream output, EncodeParam param);

  public abstract Class getDataClass();

  public abstract Class getParamClass();
}
