/*
 * Hash-table key over a string: equals compares the text, while hashCode returns an Adler-32
 * checksum computed once in the constructor.
 */
package com.aldalor.apps.zoom.server.LpServer.util;

import java.util.zip.Adler32;

public class CacheKey
{
  private String text;
  private int hash;

  public CacheKey(String text)
  {
    this.text = text;
    Adler32 digest = new Adler32();
    for (int i = 0; i < this.text.length(); i++) {
      // Only each char's low byte feeds the checksum, but equals still tells such keys apart.
      digest.update(this.text.charAt(i) & 0xFF);
    }
    this.hash = ((int)digest.getValue());
  }

  public boolean equals(Object obj)
  {
    boolean rtnval = false;
    if ((obj != null) && ((obj instanceof CacheKey))) {
      rtnval = this.text.equals(((CacheKey)obj).text);
    }
    return rtnval;
  }

  public int hashCode()
  {
    return this.hash;
  }
}
