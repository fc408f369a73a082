package com.aldalor.media.codec.core;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Writes an image to an output stream.
 */
public interface ImageEncoder
{
  void write(RenderedImage image) throws IOException;
}
