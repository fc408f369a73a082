/*
 * Exposes one file through SeekableStream by forwarding every call to a RandomAccessFile opened in
 * the constructor. The file is opened read-only when it exists but cannot be written, otherwise
 * read-write, so a missing file is created. Reads and writes share one file pointer, so
 * interleaving them needs seek calls in between.
 */
package com.aldalor.stream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileStream implements SeekableStream {

    private File file = null;
    private RandomAccessFile randomAccessFile = null;

    public FileStream(File file) {
        try {
            this.file = file;
            // A nonexistent file takes the "rw" branch, which creates it; a directory makes the
            // RandomAccessFile constructor throw.
            if (file.exists() && !file.canWrite()) {
                randomAccessFile = new RandomAccessFile(file, "r");
            } else {
                randomAccessFile = new RandomAccessFile(file, "rw");
            }
        } catch (IOException ex) {
            // Construction failures surface unchecked, carrying only the message text, so callers
            // cannot catch them as IOException.
            throw new RuntimeException("RandomAccessFileStream: " + ex.getMessage());
        }
    }

    public void close() throws IOException {
        randomAccessFile.close();
    }

    public long position() throws IOException {
        // Byte offset from the start of the file, advanced by every read and write below.
        return randomAccessFile.getFilePointer();
    }

    public int read() throws IOException {
        // Returns -1 at end of file rather than throwing.
        return randomAccessFile.read();
    }

    public int read(byte[] b) throws IOException {
        return randomAccessFile.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return randomAccessFile.read(b, off, len);
    }

    public boolean readBoolean() throws IOException {
        return randomAccessFile.readBoolean();
    }

    public byte readByte() throws IOException {
        return randomAccessFile.readByte();
    }

    public char readChar() throws IOException {
        return randomAccessFile.readChar();
    }

    public double readDouble() throws IOException {
        return randomAccessFile.readDouble();
    }

    public float readFloat() throws IOException {
        return randomAccessFile.readFloat();
    }

    public void readFully(byte[] b) throws IOException {
        // Unlike read(b), throws EOFException when the file ends before b is full.
        randomAccessFile.readFully(b);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        randomAccessFile.readFully(b, off, len);
    }

    public int readInt() throws IOException {
        return randomAccessFile.readInt();
    }

    public String readLine() throws IOException {
        // Turns each byte into one character and stops at a line terminator; returns null at end
        // of file.
        return randomAccessFile.readLine();
    }

    public long readLong() throws IOException {
        return randomAccessFile.readLong();
    }

    public short readShort() throws IOException {
        return randomAccessFile.readShort();
    }

    public String readUTF() throws IOException {
        // Expects a two-byte length followed by modified UTF-8, as produced by writeUTF.
        return randomAccessFile.readUTF();
    }

    public int readUnsignedByte() throws IOException {
        return randomAccessFile.readUnsignedByte();
    }

    public int readUnsignedShort() throws IOException {
        return randomAccessFile.readUnsignedShort();
    }

    public void seek(long pos) throws IOException {
        // Seeking past the end is allowed; the file grows only when a write follows.
        randomAccessFile.seek(pos);
    }

    public int skipBytes(int n) throws IOException {
        // May skip fewer than n bytes and never moves beyond the end of the file.
        return randomAccessFile.skipBytes(n);
    }

    public void write(int b) throws IOException {
        randomAccessFile.write(b);
    }

    public void write(byte[] b) throws IOException {
        randomAccessFile.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        randomAccessFile.write(b, off, len);
    }

    public void writeBoolean(boolean v) throws IOException {
        randomAccessFile.writeBoolean(v);
    }

    public void writeByte(int v) throws IOException {
        randomAccessFile.writeByte(v);
    }

    public void writeBytes(String s) throws IOException {
        // Writes only the low byte of each character, so characters above 255 lose their high
        // byte.
        randomAccessFile.writeBytes(s);
    }

    public void writeChar(int v) throws IOException {
        randomAccessFile.writeChar(v);
    }

    public void writeChars(String s) throws IOException {
        // Writes two bytes per character, high byte first.
        randomAccessFile.writeChars(s);
    }

    public void writeDouble(double v) throws IOException {
        randomAccessFile.writeDouble(v);
    }

    public void writeFloat(float v) throws IOException {
        randomAccessFile.writeFloat(v);
    }

    public void writeInt(int v) throws IOException {
        randomAccessFile.writeInt(v);
    }

    public void writeLong(long v) throws IOException {
        randomAccessFile.writeLong(v);
    }

    public void writeShort(int v) throws IOException {
        randomAccessFile.writeShort(v);
    }

    public void writeUTF(String str) throws IOException {
        randomAccessFile.writeUTF(str);
    }
}
