/*
 * Stand-in for com.sun.image.codec.jpeg.ImageFormatException, the JPEG codec of old JDKs that no registry serves
 * (see README.md). Unchecked, as in the original.
 */
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException {
    public ImageFormatException(String message) {
        super(message);
    }
}
