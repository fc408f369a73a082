package com.aldalor.media.codec.core;

import java.io.OutputStream;

/**
 * An encoder with its output stream and options.
 */
public abstract class EncoderBase implements ImageEncoder
{
  protected OutputStream output;
  protected EncodeParam param;

  public EncoderBase(OutputStream output, EncodeParam param)
  {
    this.output = output;
    this.param = param;
  }
}
