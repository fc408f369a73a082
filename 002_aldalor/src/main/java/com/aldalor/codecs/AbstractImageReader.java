/*
 * Base for image readers built on DecoderBase: subclasses supply per-resolution image access,
 * dimensions and image counts, while compression-table access defaults to none and the input
 * stream can be replaced at any time.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.DecodeParam;
import com.aldalor.media.codec.core.DecoderBase;
import com.aldalor.media.codec.core.ImageData;

import java.awt.image.RenderedImage;
import java.io.IOException;

public abstract class AbstractImageReader extends DecoderBase
{
  public AbstractImageReader(ImageData ivuInputStreamAdapter, DecodeParam ivuParam)
  {
    super(ivuInputStreamAdapter, ivuParam);
  }

  /**
   * Ignores imageIndex and always asks for image 0 at resolution -1, leaving the subclass to
   * choose its default level; IvuImageReader overrides this to honour its options.
   */
  public RenderedImage readImage(int imageIndex) throws IOException {
    return readImageAt(0, -1);
  }

  public abstract RenderedImage readImageAt(int imageNum, int resolution) throws IOException;

  /**
   * Readers without compression tables fail here, and getNumTables returning 0 tells callers not
   * to ask.
   */
  public Object getCompressionTable(int tableIndex) throws IOException {
    throw new IOException("Compression tables not available");
  }
  public byte[] getCompressionTableBytes(int tableIndex) throws IOException {
    throw new IOException("Compression tables not available");
  }
  public abstract int getImageHeight() throws IOException;

  public abstract int getImageWidth() throws IOException;

  public int getNumTables() throws IOException {
    return 0;
  }

  public abstract int getNumImages() throws IOException;

	  // Replaces the input and returns the previous one.
	  public ImageData swapInput(ImageData newStream)
	  {
	    ImageData previous = this.stream;
	    this.stream = newStream;
	    return previous;
	  }
}
