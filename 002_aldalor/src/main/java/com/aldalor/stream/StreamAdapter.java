/*
 * Adapts any InputStream to SeekableStream for reading only. A seekable ImageData is used
 * directly; anything else is wrapped in InputStreamImageData, and all reads, seeks and skips then
 * go to that one delegate. Every write method throws IOException, so the adapter never changes the
 * source.
 */
package com.aldalor.stream;

import com.aldalor.media.codec.core.ImageData;
import com.aldalor.media.codec.core.InputStreamImageData;

import java.io.IOException;
import java.io.InputStream;

public class StreamAdapter implements SeekableStream {

    private InputStream stream = null;
    /**
     * Either the caller's stream itself or a new InputStreamImageData around it, chosen once in
     * the constructor.
     */
    private ImageData delegate = null;

    public StreamAdapter(InputStream stream) {
        try {
            this.stream = stream;
            // A CachedStream reports isSeekable() true and is used as is; a FileInputStream, or an
            // ImageData answering false, gets wrapped.
            if (stream instanceof ImageData && ((ImageData) stream).isSeekable()) {
                delegate = (ImageData) stream;
            } else {
                delegate = new InputStreamImageData(stream);
            }
        } catch (IOException ex) {
            // Any IOException while choosing the delegate is rethrown unchecked, carrying only its
            // message.
            throw new RuntimeException("RandomAccessFileStream: " + ex.getMessage());
        }
    }

    public void close() throws IOException {
        // In the direct case this closes the very stream the caller passed in.
        delegate.close();
    }

    public long position() throws IOException {
        return delegate.position();
    }

    public int read() throws IOException {
        return delegate.read();
    }

    public int read(byte[] b) throws IOException {
        // Reaches the delegate's read(byte[]), which as an InputStream routes to the
        // three-argument read unless it overrides that.
        return delegate.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return delegate.read(b, off, len);
    }

    public boolean readBoolean() throws IOException {
        return delegate.readBoolean();
    }

    public byte readByte() throws IOException {
        return delegate.readByte();
    }

    public char readChar() throws IOException {
        return delegate.readChar();
    }

    public double readDouble() throws IOException {
        return delegate.readDouble();
    }

    public float readFloat() throws IOException {
        return delegate.readFloat();
    }

    public void readFully(byte[] b) throws IOException {
        delegate.readFully(b);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        delegate.readFully(b, off, len);
    }

    public int readInt() throws IOException {
        return delegate.readInt();
    }

    public String readLine() throws IOException {
        return delegate.readLine();
    }

    public long readLong() throws IOException {
        return delegate.readLong();
    }

    public short readShort() throws IOException {
        return delegate.readShort();
    }

    public String readUTF() throws IOException {
        return delegate.readUTF();
    }

    public int readUnsignedByte() throws IOException {
        return delegate.readUnsignedByte();
    }

    public int readUnsignedShort() throws IOException {
        return delegate.readUnsignedShort();
    }

    public void seek(long pos) throws IOException {
        // Whether seeking back works is up to the delegate chosen in the constructor.
        delegate.seek(pos);
    }

    public int skipBytes(int n) throws IOException {
        // Returns what the delegate skipped, possibly less than n.
        return delegate.skipBytes(n);
    }

    public void write(int b) throws IOException {
        // Writes always fail with a checked IOException; nothing is passed to the delegate, so the
        // source stays untouched.
        throw new IOException("Writing not supported");
    }

    public void write(byte[] b) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void write(byte[] b, int off, int len) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void writeBoolean(boolean v) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void writeByte(int v) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void writeBytes(String s) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void writeChar(int v) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void writeChars(String s) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void writeDouble(double v) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void writeFloat(float v) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void writeInt(int v) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void writeLong(long v) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void writeShort(int v) throws IOException {
        throw new IOException("Writing not supported");
    }

    public void writeUTF(String str) throws IOException {
        // Refused like the rest, even for an empty string.
        throw new IOException("Writing not supported");
    }
}
