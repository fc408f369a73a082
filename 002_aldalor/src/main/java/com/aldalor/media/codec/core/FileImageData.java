package com.aldalor.media.codec.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ImageData read from a file.
 */
public class FileImageData extends ImageData
{
  private RandomAccessFile file;

  public FileImageData(File file) throws IOException
  {
    this.file = new RandomAccessFile(file, "r");
  }

  public boolean isSeekable()
  {
    return true;
  }

  public long position() throws IOException
  {
    return file.getFilePointer();
  }

  public void seek(long pos) throws IOException
  {
    file.seek(pos);
  }

  public int read() throws IOException
  {
    return file.read();
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    return file.read(b, off, len);
  }

  public void close() throws IOException
  {
    file.close();
  }
}
