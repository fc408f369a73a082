package com.aldalor.media.codec.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * ImageData over any InputStream: the bytes read are kept in memory, so it can seek back to any of them.
 */
public class InputStreamImageData extends ImageData
{
  private InputStream input;
  private byte[] buffer = new byte[8192];
  private int count;
  private long pos;

  public InputStreamImageData(InputStream input) throws IOException
  {
    this.input = input;
  }

  public boolean isSeekable()
  {
    return true;
  }

  public long position()
  {
    return pos;
  }

  public void seek(long pos)
  {
    this.pos = pos;
  }

  // Reads from the input until the buffer holds the bytes up to end, or the input ends.
  private void fill(long end) throws IOException
  {
    while (count < end) {
      if (count == buffer.length) {
        buffer = Arrays.copyOf(buffer, (int) Math.min(Integer.MAX_VALUE - 8, Math.max(end, 2L * count)));
      }
      int n = input.read(buffer, count, buffer.length - count);
      if (n < 0) {
        return;
      }
      count += n;
    }
  }

  public int read() throws IOException
  {
    fill(pos + 1);
    return pos < count ? buffer[(int) pos++] & 0xff : -1;
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    if (len == 0) {
      return 0;
    }
    fill(pos + len);
    if (pos >= count) {
      return -1;
    }
    int n = (int) Math.min(len, count - pos);
    System.arraycopy(buffer, (int) pos, b, off, n);
    pos += n;
    return n;
  }

  public void close() throws IOException
  {
    input.close();
  }
}
