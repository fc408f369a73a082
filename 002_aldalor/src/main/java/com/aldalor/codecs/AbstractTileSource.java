/*
 * Tiled-image base whose per-tile hooks default to no data: null objects, bytes and colours, and a
 * table index of -1.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.TiledImageBase;

import java.awt.Color;
import java.io.IOException;

public abstract class AbstractTileSource extends TiledImageBase
{
  public Object getTileObject(int tileX, int tileY) throws IOException
  {
    return null;
  }

  public byte[] getTileAuxData(int tileX, int tileY) throws IOException {
    return null;
  }

  /**
   * -1 is the no-table value; FpxSubimage also returns it for tiles whose type is not 2.
   */
  public int getTableIndex(int tileX, int tileY) throws IOException {
    return -1;
  }

  public byte[] getRawTile(int tileX, int tileY) throws IOException {
    return null;
  }

  public Color getTileColor(int tileX, int tileY) throws IOException {
    return null;
  }
}
