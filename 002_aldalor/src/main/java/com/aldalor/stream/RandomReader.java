package com.aldalor.stream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Random-access data that is read by offset: DataInput and DataOutput with read, seek and close.
 */
public interface RandomReader extends DataInput, DataOutput
{
    int read() throws IOException;

    int read(final byte[] b) throws IOException;

    /**
     * Same contract as InputStream.read: returns the number of bytes read, or -1 at end of stream.
     */
    int read(final byte[] b, final int off, final int len) throws IOException;

    void seek(final long pos) throws IOException;

    void close() throws IOException;
}
