/*
 * Random-access stream contract joining DataInput and DataOutput with explicit position, seek and
 * close, plus InputStream-style read overloads.
 */
package com.aldalor.stream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface SeekableStream extends DataInput, DataOutput
{
    void close() throws IOException;
    
    long position() throws IOException;
    
    int read() throws IOException;
    
    int read(final byte[] p0) throws IOException;
    
    int read(final byte[] p0, final int p1, final int p2) throws IOException;
    
    void seek(final long p0) throws IOException;
}
