/*
 * Presents an ImageData as a RandomReader that can read, seek, mark and reset but refuses every
 * write. Each read-side call is forwarded unchanged to the wrapped object, so position,
 * end-of-file results and exceptions all come from it. The wrapper keeps no state of its own
 * beyond that reference.
 */
package com.aldalor.stream;

import com.aldalor.media.codec.core.ImageData;

import java.io.IOException;

public class ReadOnlyStream implements RandomReader
{
    /**
     * The same object the caller passed in; reads and seeks here move its position for any other
     * holder too.
     */
    private ImageData delegate;
    
    public ReadOnlyStream(final ImageData delegate) {
        // No null check, so a null delegate fails only on first use, with NullPointerException.
        this.delegate = delegate;
    }
    
    public int available() throws IOException {
        return this.delegate.available();
    }
    
    public void close() throws IOException {
        // Closing the wrapper also closes the wrapped ImageData.
        this.delegate.close();
    }
    
    public void mark(final int n) {
        // Whether marking works, and how far the mark survives, is decided by the delegate; check
        // markSupported first.
        this.delegate.mark(n);
    }
    
    public boolean markSupported() {
        return this.delegate.markSupported();
    }
    
    public int read() throws IOException {
        return this.delegate.read();
    }
    
    public int read(final byte[] b) throws IOException {
        return this.delegate.read(b);
    }
    
    public int read(final byte[] b, final int off, final int len) throws IOException {
        return this.delegate.read(b, off, len);
    }
    
    public boolean readBoolean() throws IOException {
        return this.delegate.readBoolean();
    }
    
    public byte readByte() throws IOException {
        return this.delegate.readByte();
    }
    
    public char readChar() throws IOException {
        return this.delegate.readChar();
    }
    
    public double readDouble() throws IOException {
        return this.delegate.readDouble();
    }
    
    public float readFloat() throws IOException {
        return this.delegate.readFloat();
    }
    
    public void readFully(final byte[] b) throws IOException {
        this.delegate.readFully(b);
    }
    
    public void readFully(final byte[] b, final int off, final int len) throws IOException {
        this.delegate.readFully(b, off, len);
    }
    
    public int readInt() throws IOException {
        return this.delegate.readInt();
    }
    
    public String readLine() throws IOException {
        return this.delegate.readLine();
    }
    
    public long readLong() throws IOException {
        return this.delegate.readLong();
    }
    
    public short readShort() throws IOException {
        return this.delegate.readShort();
    }
    
    public String readUTF() throws IOException {
        return this.delegate.readUTF();
    }
    
    public int readUnsignedByte() throws IOException {
        return this.delegate.readUnsignedByte();
    }
    
    public int readUnsignedShort() throws IOException {
        return this.delegate.readUnsignedShort();
    }
    
    public void reset() throws IOException {
        // Returns to the last mark only as far as the delegate supports marking; its exception
        // propagates otherwise.
        this.delegate.reset();
    }
    
    public void seek(final long pos) throws IOException {
        // Goes straight to the delegate, so whether a backward seek works depends on that object.
        this.delegate.seek(pos);
    }
    
    public int skipBytes(final int n) throws IOException {
        // The result is the count the delegate actually skipped, which may be fewer than n.
        return this.delegate.skipBytes(n);
    }
    
    public void write(final int b) throws IOException {
        // Every write overload fails with the same checked IOException before reaching the
        // delegate, leaving its contents and position untouched.
        throw new IOException("Writing not supported");
    }
    
    public void write(final byte[] b) throws IOException {
        throw new IOException("Writing not supported");
    }
    
    public void write(final byte[] b, final int off, final int len) throws IOException {
        throw new IOException("Writing not supported");
    }
    
    public void writeBoolean(final boolean v) throws IOException {
        throw new IOException("Writing not supported");
    }
    
    public void writeByte(final int v) throws IOException {
        throw new IOException("Writing not supported");
    }
    
    public void writeBytes(final String s) throws IOException {
        // Refused even for an empty string.
        throw new IOException("Writing not supported");
    }
    
    public void writeChar(final int v) throws IOException {
        throw new IOException("Writing not supported");
    }
    
    public void writeChars(final String s) throws IOException {
        throw new IOException("Writing not supported");
    }
    
    public void writeDouble(final double v) throws IOException {
        throw new IOException("Writing not supported");
    }
    
    public void writeFloat(final float v) throws IOException {
        throw new IOException("Writing not supported");
    }
    
    public void writeInt(final int v) throws IOException {
        throw new IOException("Writing not supported");
    }
    
    public void writeLong(final long v) throws IOException {
        throw new IOException("Writing not supported");
    }
    
    public void writeShort(final int v) throws IOException {
        throw new IOException("Writing not supported");
    }
    
    public void writeUTF(final String str) throws IOException {
        // No length prefix is written either, though readUTF still reads such data already in the
        // source.
        throw new IOException("Writing not supported");
    }
}
