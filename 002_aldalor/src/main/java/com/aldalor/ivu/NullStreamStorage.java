package com.aldalor.ivu;

import com.aldalor.stream.SeekableStream;
import com.aldalor.stream.StreamProvider;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * NullStreamStorage is a stream provider that stores no data.
 * </p>
 *
 * @see com.aldalor.stream.StreamProvider
 */
public class NullStreamStorage implements StreamProvider
{
    private SeekableStream stream = null;

    private int offset = 0;

    /**
     * <p>
     * Creates a StreamStorage that keeps the given stream and offset but
     * provides no data streams.
     * </p>
     */
    public NullStreamStorage( SeekableStream stream, int offset )
    {
        this.stream = stream;
        this.offset = offset;
    }

    public InputStream openInput(int streamIndex)
    {
         return null;
    }

    public int getSize(int streamIndex)
    {
        // -1 signals that no size is known for any index.
        return -1;
    }

    /**
     * <p>
     * Provides no OutputStream; always returns null.
     * </p>
     */
    public OutputStream openOutput(int streamIndex)
    {
        return null;
    }
}
