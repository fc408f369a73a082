/*
 * Writer that hands each image to an IVUImage engine, which writes through a TempFileStream
 * wrapping the output stream.
 */
package com.aldalor.codecs;

import com.aldalor.ivu.IVUImage;
import com.aldalor.media.codec.core.EncodeParam;
import com.aldalor.stream.TempFileStream;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

public class JpegWriter extends AbstractJpegWriter
{
  private OutputStream output = null;
  private IVUEncodeParam options = null;
  private IVUImage engine = null;

  public JpegWriter(OutputStream ostream, EncodeParam param)
  {
    super(ostream, param);
    this.output = ostream;
    // A non-null param must be an IVUEncodeParam; null gets defaults, and either way the inherited
    // param field is set to that object.
    if (param != null)
      this.options = ((IVUEncodeParam)param);
    else {
      this.options = new IVUEncodeParam();
    }
    this.param = this.options;
    this.engine = new IVUImage(new TempFileStream(this.output), this.options);
  }

  public void write(RenderedImage im) throws IOException {
    this.engine.encode(im);
  }
}
