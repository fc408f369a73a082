/*
 * Codec for the jpeg format that recognises JPEG data by its first three bytes, builds
 * JpegStreamReader decoders from streams or files and JpegRasterEncoder writers, and resolves its
 * data and parameter classes by name on first use.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.Codec;
import com.aldalor.media.codec.core.DecodeParam;
import com.aldalor.media.codec.core.DecodedImage;
import com.aldalor.media.codec.core.EncodeParam;
import com.aldalor.media.codec.core.ImageData;
import com.aldalor.media.codec.core.ImageEncoder;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JpegCodec extends Codec
{
  /**
   * Cached Class lookups, filled on the first call to getParamClass or getDataClass and returned
   * directly afterwards.
   */
  static Class jpegEncodeParamClass;
  static Class objectClass;

  protected JpegCodec()
  {
  }

  public String getFormatName()
  {
    return "jpeg";
  }

  public int getSignatureLength() {
    return 3;
  }
  // JPEG streams start with an SOI marker followed by another marker.
  public boolean matchesSignature(byte[] signature) {
    // Bytes are signed, so -1 is 0xFF and -40 is 0xD8, giving FF D8 FF.
    return (signature[0] == -1) && (signature[1] == -40) && (signature[2] == -1);
  }
  public boolean canEncode(RenderedImage image, EncodeParam param) {
    return true;
  }

  /**
   * A missing class is rethrown as NoClassDefFoundError, an Error, so callers need not handle a
   * checked exception.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  protected DecodedImage createDecoder(ImageData inputStream, DecodeParam param)
  {
    return new JpegStreamReader(inputStream, null);
  }

  protected DecodedImage createFileDecoder(File inputFile, DecodeParam param) throws IOException {
    return new JpegStreamReader(new FileInputStream(inputFile), null);
  }

  protected DecodedImage createStreamDecoder(InputStream inputStream, DecodeParam param)
  {
    return new JpegStreamReader(inputStream, null);
  }

  protected ImageEncoder createWriter(OutputStream outputStream, EncodeParam param)
  {
    // The param is cast to JpegWriteOptions in the encoder's constructor, so other EncodeParam
    // types fail there.
    return new JpegRasterEncoder(outputStream, param);
  }

  public Class getDataClass() {
    if (objectClass != null)
      return objectClass;
    objectClass = classForName("java.lang.Object");
    return objectClass;
  }

  public Class getParamClass() {
    if (jpegEncodeParamClass != null)
      return jpegEncodeParamClass;
    jpegEncodeParamClass = classForName("com.aldalor.sun.image.codec.JPEGEncodeParam");
    return jpegEncodeParamClass;
  }
}
