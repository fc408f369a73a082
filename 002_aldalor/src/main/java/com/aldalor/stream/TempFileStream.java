/*
 * Gives an OutputStream random-access behavior by collecting everything in a scratch file first.
 * Writes, reads and seeks all act on that file through one shared pointer, so data can be
 * overwritten or read back before it is sent. Nothing reaches the output until close(), which
 * copies the whole file from offset 0, deletes it and closes the output.
 */
package com.aldalor.stream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Buffers all data in a temporary file and copies it to the output stream on close.
 */
public class TempFileStream implements SeekableStream {

    /**
     * Receives nothing until close(), which also closes it.
     */
    private OutputStream output = null;
    private RandomAccessFile tempRaf = null;
    /**
     * Kept so that close() can delete the file once its contents have been copied.
     */
    private File tempFile = null;

    public TempFileStream(OutputStream out) {
        try {
            this.output = out;
            // The scratch file exists on disk from here until close(); a failure to create it is
            // rethrown unchecked with only its message.
            tempRaf = createTempFile();
        } catch (IOException ex) {
            throw new RuntimeException("RandomAccessFileStream: " + ex.getMessage());
        }
    }

    public void close() throws IOException {
        // Copies from the start regardless of the current pointer, so bytes rewritten after a
        // backward seek replace earlier ones instead of being appended. A second close() fails
        // here because the file is already closed.
        tempRaf.seek(0);
        // Output is buffered in 102400-byte blocks while the file is read 10240 bytes at a time.
        BufferedOutputStream bos = new BufferedOutputStream(output, 0x19000);
        byte[] temp = new byte[10240];
        // Stops when read returns -1 at end of file; an empty scratch file copies nothing, but the
        // output is still closed.
        for (int i = tempRaf.read(temp); i > 0; i = tempRaf.read(temp)) {
            bos.write(temp, 0, i);
        }
        tempRaf.close();
        // Deleted before flushing, since every byte is already held by bos or the output; an
        // exception during copying skips this and leaves the file on disk.
        tempFile.delete();
        // Closing the buffer flushes it and closes output as well, so the next call closes output
        // a second time.
        bos.close();
        output.close();
    }

    private RandomAccessFile createTempFile() throws IOException {
        RandomAccessFile retval;
        // Created empty in the default temporary directory under a generated name.
        tempFile = File.createTempFile("IVU", ".tmp");
        if (tempFile.canWrite()) {
            retval = new RandomAccessFile(tempFile, "rw");
        } else {
            throw new IOException("Error: createTempFile(" + tempFile + ") Cannot Write to this file!");
        }
        return retval;
    }

    /**
     * The same pointer serves reads and writes; after writing, seek back before reading what was
     * written.
     */
    public long position() throws IOException {
        return tempRaf.getFilePointer();
    }

    public int read() throws IOException {
        return tempRaf.read();
    }

    public int read(byte[] b) throws IOException {
        return tempRaf.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return tempRaf.read(b, off, len);
    }

    public boolean readBoolean() throws IOException {
        return tempRaf.readBoolean();
    }

    public byte readByte() throws IOException {
        return tempRaf.readByte();
    }

    public char readChar() throws IOException {
        return tempRaf.readChar();
    }

    public double readDouble() throws IOException {
        return tempRaf.readDouble();
    }

    public float readFloat() throws IOException {
        return tempRaf.readFloat();
    }

    public void readFully(byte[] b) throws IOException {
        tempRaf.readFully(b);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        tempRaf.readFully(b, off, len);
    }

    public int readInt() throws IOException {
        return tempRaf.readInt();
    }

    public String readLine() throws IOException {
        return tempRaf.readLine();
    }

    public long readLong() throws IOException {
        return tempRaf.readLong();
    }

    public short readShort() throws IOException {
        return tempRaf.readShort();
    }

    public String readUTF() throws IOException {
        return tempRaf.readUTF();
    }

    public int readUnsignedByte() throws IOException {
        return tempRaf.readUnsignedByte();
    }

    public int readUnsignedShort() throws IOException {
        return tempRaf.readUnsignedShort();
    }

    public void seek(long pos) throws IOException {
        tempRaf.seek(pos);
    }

    public int skipBytes(int n) throws IOException {
        return tempRaf.skipBytes(n);
    }

    public void write(int b) throws IOException {
        // Writes extend the scratch file as needed, and overwriting inside it changes what close()
        // will copy.
        tempRaf.write(b);
    }

    public void write(byte[] b) throws IOException {
        tempRaf.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        tempRaf.write(b, off, len);
    }

    public void writeBoolean(boolean v) throws IOException {
        tempRaf.writeBoolean(v);
    }

    public void writeByte(int v) throws IOException {
        tempRaf.writeByte(v);
    }

    public void writeBytes(String s) throws IOException {
        tempRaf.writeBytes(s);
    }

    public void writeChar(int v) throws IOException {
        tempRaf.writeChar(v);
    }

    public void writeChars(String s) throws IOException {
        tempRaf.writeChars(s);
    }

    public void writeDouble(double v) throws IOException {
        tempRaf.writeDouble(v);
    }

    public void writeFloat(float v) throws IOException {
        tempRaf.writeFloat(v);
    }

    public void writeInt(int v) throws IOException {
        tempRaf.writeInt(v);
    }

    public void writeLong(long v) throws IOException {
        tempRaf.writeLong(v);
    }

    public void writeShort(int v) throws IOException {
        tempRaf.writeShort(v);
    }

    public void writeUTF(String str) throws IOException {
        tempRaf.writeUTF(str);
    }
}
