package com.aldalor.media.codec.core;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * An image a codec decodes.
 */
public interface DecodedImage
{
  RenderedImage toRenderedImage() throws IOException;
}
