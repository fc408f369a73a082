/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, the JPEG codec of old JDKs that no registry serves
 * (see README.md): the factory of decoders, encoders and params, with only the members the project calls.
 * The work is done over javax.imageio (JPEGImageDecoder, JPEGImageEncoder).
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.InputStream;
import java.io.OutputStream;

public class JPEGCodec {
    private JPEGCodec() {
    }

    public static JPEGImageDecoder createJPEGDecoder(InputStream src) {
        return new JPEGImageDecoder(src, null);
    }

    /** A decoder that takes the tables the stream lacks from the param. */
    public static JPEGImageDecoder createJPEGDecoder(InputStream src, JPEGDecodeParam param) {
        return new JPEGImageDecoder(src, param);
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new JPEGImageEncoder(dest, null);
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest, JPEGEncodeParam param) {
        return new JPEGImageEncoder(dest, param);
    }

    /** The standard tables at quality 0.75, for the image's components. */
    public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        return new JPEGEncodeParam(image.getColorModel().getNumColorComponents());
    }

    /** The standard tables at quality 0.75, for the raster's bands; the colour id is not needed for them. */
    public static JPEGEncodeParam getDefaultJPEGEncodeParam(Raster raster, int colorID) {
        return new JPEGEncodeParam(raster.getNumBands());
    }

    /** An encode param with the tables and table mappings of the decode param. */
    public static JPEGEncodeParam getDefaultJPEGEncodeParam(JPEGDecodeParam param) {
        return new JPEGEncodeParam(param);
    }
}
