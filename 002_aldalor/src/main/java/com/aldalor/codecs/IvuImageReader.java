/*
 * Reader that delegates to an IVUImage engine built in the constructor, exposing the engine's
 * resolution levels as the levels of a single-page image. The level to read comes from the
 * argument, then from the ResolutionOptions setting, then a fallback.
 */
package com.aldalor.codecs;

import com.aldalor.ivu.IVUImage;
import com.aldalor.media.codec.core.DecodeParam;
import com.aldalor.media.codec.core.ImageData;
import com.aldalor.stream.StreamAdapter;

import java.awt.image.RenderedImage;
import java.io.IOException;

public class IvuImageReader extends AbstractImageReader
{
  private ImageData input = null;
  private ResolutionOptions params = null;
  private IVUImage engine = null;

  public IvuImageReader(ImageData ivuInputStreamAdapter, DecodeParam ivuParam)
  {
    super(ivuInputStreamAdapter, ivuParam);
    this.input = ivuInputStreamAdapter;
    // A non-null param must be a ResolutionOptions, or the cast throws ClassCastException; null
    // gives default options whose resolution is -1.
    if (ivuParam != null)
      this.params = ((ResolutionOptions)ivuParam);
    else {
      this.params = new ResolutionOptions();
    }

    this.engine = new IVUImage(new StreamAdapter(ivuInputStreamAdapter), this.params);
  }

  /**
   * With no resolution set, readImage picks the last level (count - 1), whereas readImageAt given
   * -1 with no setting picks level 0.
   */
  public RenderedImage readImage(int imageIndex) throws IOException {
    int resolution = this.params.getResolution();
    if (resolution < 0) {
      resolution = this.engine.getResolutionCount() - 1;
    }

    return readImageAt(imageIndex, resolution);
  }

  public RenderedImage readImageAt(int imageNum, int resolution)
    throws IOException
  {
    // Only page 0 exists; other pages are reached as resolutions, not image numbers.
    if (imageNum != 0) {
      throw new IOException("IVU Images have only one page...use resolution# in param instead");
    }

    if (resolution < 0) {
      resolution = this.params.getResolution();
      if (resolution < 0) {
        resolution = 0;
      }
    }

    return this.engine.getResolution(resolution);
  }

  /**
   * Table bytes come from the engine's tile bytes at the same index, matching getNumTables, which
   * reports the tile count.
   */
  public byte[] getCompressionTableBytes(int tableIndex) throws IOException
  {
    return this.engine.getTileBytes(tableIndex);
  }

  public int getImageHeight() throws IOException {
    return this.engine.getImageHeight();
  }

  public int getImageWidth() throws IOException {
    return this.engine.getImageWidth();
  }

  public int getNumTables() throws IOException
  {
    return this.engine.getTileCount();
  }

  public int getNumImages()
    throws IOException
  {
    return this.engine.getResolutionCount();
  }
}
