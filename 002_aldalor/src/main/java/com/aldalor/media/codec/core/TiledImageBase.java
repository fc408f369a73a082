package com.aldalor.media.codec.core;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * A RenderedImage made of tiles on a regular grid; subclasses set the fields and give the tiles.
 */
public abstract class TiledImageBase implements RenderedImage
{
  protected int minX;
  protected int minY;
  protected int width;
  protected int height;
  protected int tileWidth;
  protected int tileHeight;
  protected int tileGridXOffset;
  protected int tileGridYOffset;
  protected SampleModel sampleModel;
  protected ColorModel colorModel;

  public int xToTileX(int x)
  {
    return Math.floorDiv(x - tileGridXOffset, tileWidth);
  }

  public int yToTileY(int y)
  {
    return Math.floorDiv(y - tileGridYOffset, tileHeight);
  }

  public int getMaxTileX()
  {
    return xToTileX(minX + width - 1);
  }

  public int getMaxTileY()
  {
    return yToTileY(minY + height - 1);
  }

  public Vector getSources()
  {
    return null;
  }

  public Object getProperty(String name)
  {
    return Image.UndefinedProperty;
  }

  public String[] getPropertyNames()
  {
    return null;
  }

  public ColorModel getColorModel()
  {
    return colorModel;
  }

  public SampleModel getSampleModel()
  {
    return sampleModel;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  public int getMinX()
  {
    return minX;
  }

  public int getMinY()
  {
    return minY;
  }

  public int getNumXTiles()
  {
    return getMaxTileX() - getMinTileX() + 1;
  }

  public int getNumYTiles()
  {
    return getMaxTileY() - getMinTileY() + 1;
  }

  public int getMinTileX()
  {
    return xToTileX(minX);
  }

  public int getMinTileY()
  {
    return yToTileY(minY);
  }

  public int getTileWidth()
  {
    return tileWidth;
  }

  public int getTileHeight()
  {
    return tileHeight;
  }

  public int getTileGridXOffset()
  {
    return tileGridXOffset;
  }

  public int getTileGridYOffset()
  {
    return tileGridYOffset;
  }

  public Raster getData()
  {
    return getData(new Rectangle(minX, minY, width, height));
  }

  public WritableRaster copyData(WritableRaster raster)
  {
    if (raster == null) {
      raster = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(width, height), new Point(minX, minY));
    }
    raster.setRect(getData(raster.getBounds().intersection(new Rectangle(minX, minY, width, height))));
    return raster;
  }
}
