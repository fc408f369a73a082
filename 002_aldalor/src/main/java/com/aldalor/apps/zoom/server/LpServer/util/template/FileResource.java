/*
 * Loads a whole file into memory once, decoding it with the charset mapped from the given locale,
 * then serves fresh readers over the same char array; TemplateRenderer caches instances per path.
 */
package com.aldalor.apps.zoom.server.LpServer.util.template;

import com.aldalor.apps.zoom.server.LpServer.api.Identified;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class FileResource
  implements Identified
{
  private int length;
  private String path;
  private int charCount;
  private char[] chars;

  public FileResource(String filePath, Locale locale)
    throws IOException, FileNotFoundException, UnsupportedEncodingException
  {
    File file = new File(filePath);
    this.path = filePath;
    this.length = ((int)file.length());

    // The byte length is used as the buffer size, and the array is then trimmed to the chars
    // actually read.
    char[] dest = new char[this.length];
    String charset = LocaleUtil.getCharsetName(locale);
    FileInputStream fin = new FileInputStream(filePath);
    InputStreamReader inReader = new InputStreamReader(fin, charset);
    BufferedReader reader = new BufferedReader(inReader);
    this.charCount = reader.read(dest, 0, this.length);
    reader.close();
    // A -1 result from read falls back to the byte length.
    if (this.charCount < 0) this.charCount = this.length;
    this.chars = new char[this.charCount];
    System.arraycopy(dest, 0, this.chars, 0, this.charCount);
  }

  public BufferedReader asReader() {
    return new BufferedReader(new CharArrayReader(this.chars));
  }

  public String getLabel() {
    return this.path;
  }

  /**
   * Returns the decoded char count, not the byte length.
   */
  public int getIndex()
  {
    return this.charCount;
  }
}
