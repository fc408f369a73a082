/*
 * Encoder base for JPEG writers that passes the output stream and encode parameters unchanged to
 * EncoderBase.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.EncodeParam;
import com.aldalor.media.codec.core.EncoderBase;

import java.io.OutputStream;

public abstract class AbstractJpegWriter extends EncoderBase
{
  public AbstractJpegWriter(OutputStream outputStream, EncodeParam param)
  {
    super(outputStream, param);
  }
}
