/*
 * A RandomAccessFile usable as a RandomReader; read(b) calls read(b, 0, b.length), so overriding
 * that one covers both.
 */
package com.aldalor.stream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ReadableFile extends RandomAccessFile implements RandomReader
{
    public ReadableFile(final File file, final String mode) throws IOException {
        super(file, mode);
    }
    
    @Override
    public int read(final byte[] b) throws IOException {
        return this.read(b, 0, b.length);
    }
}
