/*
 * Options type that the JPEG raster encoder casts to; it adds nothing to JpegEncodeOptions.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.JpegEncodeOptions;

public class JpegWriteOptions extends JpegEncodeOptions
{
}
