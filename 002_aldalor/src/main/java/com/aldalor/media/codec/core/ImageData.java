package com.aldalor.media.codec.core;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A seekable input stream that an image is decoded from, with big-endian DataInput readers.
 */
public abstract class ImageData extends InputStream implements DataInput
{
  public abstract long position() throws IOException;

  public abstract void seek(long pos) throws IOException;

  public boolean isSeekable()
  {
    return false;
  }

  public void readFully(byte[] b) throws IOException
  {
    readFully(b, 0, b.length);
  }

  // A read that gives nothing, -1 or 0, is the end of the data.
  public void readFully(byte[] b, int off, int len) throws IOException
  {
    for (int n = 0; n < len; ) {
      int count = read(b, off + n, len - n);
      if (count <= 0) {
        throw new EOFException();
      }
      n += count;
    }
  }

  public int skipBytes(int n) throws IOException
  {
    return (int) skip(n);
  }

  public boolean readBoolean() throws IOException
  {
    return readUnsignedByte() != 0;
  }

  public byte readByte() throws IOException
  {
    return (byte) readUnsignedByte();
  }

  public int readUnsignedByte() throws IOException
  {
    int b = read();
    if (b < 0) {
      throw new EOFException();
    }
    return b;
  }

  public short readShort() throws IOException
  {
    return (short) readUnsignedShort();
  }

  public int readUnsignedShort() throws IOException
  {
    return readUnsignedByte() << 8 | readUnsignedByte();
  }

  public char readChar() throws IOException
  {
    return (char) readUnsignedShort();
  }

  public int readInt() throws IOException
  {
    return readUnsignedShort() << 16 | readUnsignedShort();
  }

  public long readLong() throws IOException
  {
    return (long) readInt() << 32 | (readInt() & 0xffffffffL);
  }

  public float readFloat() throws IOException
  {
    return Float.intBitsToFloat(readInt());
  }

  public double readDouble() throws IOException
  {
    return Double.longBitsToDouble(readLong());
  }

  // A line ends at LF, CR or CR LF; null at the end of the data.
  public String readLine() throws IOException
  {
    StringBuilder line = new StringBuilder();
    int c = read();
    if (c < 0) {
      return null;
    }
    while (c >= 0 && c != '\n') {
      if (c == '\r') {
        long pos = position();
        if (read() != '\n') {
          seek(pos);
        }
        break;
      }
      line.append((char) c);
      c = read();
    }
    return line.toString();
  }

  public String readUTF() throws IOException
  {
    return DataInputStream.readUTF(this);
  }
}
