/*
 * Decode options holding a flag word and a colour mode; FpxImageReader reads the flags and always
 * sets bit 1 itself.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.DecodeParam;

public class ReadOptions implements DecodeParam
{
  public static final int MODE_DEFAULT = 0;
  public static final int MODE_ALTERNATE = 1;
  private int flags;
  private int colorMode;

  public int getFlags()
  {
    return this.flags;
  }

  public int getColorMode() {
    return this.colorMode;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public void setColorMode(int colorMode) {
    this.colorMode = colorMode;
  }
}
