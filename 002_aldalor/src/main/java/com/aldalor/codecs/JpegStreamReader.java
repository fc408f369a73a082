/*
 * JPEG decoder that adds nothing to StreamDecoder, passing its input stream and param through.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.DecodeParam;
import com.aldalor.media.codec.core.StreamDecoder;

import java.io.InputStream;

public class JpegStreamReader extends StreamDecoder
{
  protected JpegStreamReader(InputStream inputStream, DecodeParam param)
  {
    super(inputStream, param);
  }
}
