package com.aldalor.codecs;

import com.aldalor.media.codec.core.DecodeParam;
import com.aldalor.media.codec.core.ImageData;
import com.aldalor.stream.ReadOnlyStream;
import com.aldalor.storage.CompoundFileReader;
import com.aldalor.storage.PropertySet;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class FpxImageReader extends AbstractImageReader
{
  private CompoundFileReader document;
  private int resolutionCount;
  private int tableCount;
  private FpxSubimage[] subimages;
  private byte[][] jpegTableData;
  private JPEGEncodeParam[] jpegTableParams;
  private int flags;
  private PropertySet contents;

  protected FpxImageReader(ImageData inputStream, DecodeParam param)
  {
    super(inputStream, param);
  }

  public RenderedImage readImageAt(int imageNum, int resolutionNum) throws IOException {
    if (imageNum != 0) {
      throw new IOException("FXP has only one page, use resolution in param instead");
    }
    if (this.document == null) {
      ensureLoaded();
    }
    if (resolutionNum < 0) {
      resolutionNum = this.resolutionCount - 1;
    }
    if ((resolutionNum < 0) || (resolutionNum >= this.resolutionCount)) {
      throw new IOException("Invalid resolution: " + resolutionNum);
    }
    return this.subimages[resolutionNum];
  }

  public Object getCompressionTable(int tableIndex) throws IOException {
    ensureLoaded();
    return this.jpegTableParams[tableIndex];
  }

  public byte[] getCompressionTableBytes(int tableIndex) throws IOException
  {
    ensureLoaded();
    return this.jpegTableData[tableIndex];
  }

  public int getImageHeight() throws IOException {
    ensureLoaded();
    return this.subimages[(this.resolutionCount - 1)].getHeight();
  }

  public int getImageWidth() throws IOException {
    ensureLoaded();
    return this.subimages[(this.resolutionCount - 1)].getWidth();
  }

  public int getNumTables() throws IOException {
    ensureLoaded();
    return this.tableCount;
  }

  public int getNumImages()
    throws IOException
  {
    ensureLoaded();
    return this.resolutionCount;
  }

  public byte[] getStreamBytes(int key) throws IOException
  {
    ensureLoaded();
    return this.contents.getBytes(key);
  }

  public int getStreamLength(int key)
  {
    return this.contents.getInt(key);
  }

  private synchronized void ensureLoaded() throws IOException {
    if (this.document != null) return;

    DecodeParam param = getParam();

    if ((param instanceof ReadOptions)) {
      this.flags = ((ReadOptions)param).getFlags();
    }
    // Bit 1 (decode to RGB images) is always set.
    this.flags |= 1;

    this.document = new CompoundFileReader(new ReadOnlyStream(getStream()));

    this.contents = this.document.getPropertySet("Data Object Store 000001/\u0005Image Contents");

    // Number of resolution levels
    this.resolutionCount = this.contents.getInt(16777216);
    if (this.resolutionCount < 0) {
      throw new IOException("Invalid resolution count: " + this.resolutionCount);
    }

    // Number of JPEG tables
    this.tableCount = this.contents.getInt(50331650);

    if (this.tableCount > 0) {
      this.jpegTableData = new byte[this.tableCount][];
      this.jpegTableParams = new JPEGEncodeParam[this.tableCount];
      for (int i = 0; i < this.tableCount; i++) {
        byte[] b2 = this.contents.getBytes(50331649 + (i + 1 << 16));

        if (b2 != null) {
          this.jpegTableData[i] = b2;
          JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(new ByteArrayInputStream(this.jpegTableData[i]));
          try
          {
            decoder.decodeAsRaster();
            this.jpegTableParams[i] = JPEGCodec.getDefaultJPEGEncodeParam(decoder.getJPEGDecodeParam());
          }
          catch (IOException e)
          {
          }
        }
      }
    }

    this.subimages = new FpxSubimage[this.resolutionCount];

    for (int i = 0; i < this.resolutionCount; i++)
      this.subimages[i] = new FpxSubimage(i);
  }

  private static String dataStreamName(int resolution)
  {
    return "Data Object Store 000001/Resolution " + Integer.toString(10000 + resolution).substring(1) + "/Subimage 0000 Data";
  }

  private static String headerStreamName(int resolution)
  {
    return "Data Object Store 000001/Resolution " + Integer.toString(10000 + resolution).substring(1) + "/Subimage 0000 Header";
  }

  public class FpxSubimage extends AbstractTileSource
  {
    private int index;
    private int tilesAcross;
    private int tilesDown;
    private int tileCount;
    private int[] tileOffsets;
    private int[] tileSizes;
    private int[] tileTypes;
    private int[] tileValues;
    private String streamName;

    FpxSubimage(int resolution)
      throws IOException
    {
      this.index = resolution;

      this.tileHeight = 64;
      this.tileWidth = 64;

      String streamName = FpxImageReader.headerStreamName(this.index);
      int size = FpxImageReader.this.document.sizeOf(streamName);
      if (size < 64) {
        throw new IOException("Invalid subimage header");
      }
      byte[] buffer = new byte[size];
      FpxImageReader.this.document.read(streamName, buffer, 0, size);
      this.width = CompoundFileReader.readInt(buffer, 32);
      this.height = CompoundFileReader.readInt(buffer, 36);

      if ((this.width < 0) || (this.height < 0)) {
        throw new IOException("Invalid subimage dimensions");
      }

      this.tilesAcross = (int)((this.width + (long)this.tileWidth - 1) / this.tileWidth);
      this.tilesDown = (int)((this.height + (long)this.tileHeight - 1) / this.tileHeight);
      long tiles = (long)this.tilesAcross * this.tilesDown;

      int tableOffset = CompoundFileReader.readInt(buffer, 56);
      int tableSize = CompoundFileReader.readInt(buffer, 60);

      if ((tiles > 0) && ((tableOffset < 0) || (tableSize < 16) || (28L + tableOffset + (tiles - 1) * tableSize + 16 > size))) {
        throw new IOException("Invalid tile table");
      }
      this.tileCount = (int)tiles;

      this.tileOffsets = new int[this.tileCount];
      this.tileSizes = new int[this.tileCount];
      this.tileTypes = new int[this.tileCount];
      this.tileValues = new int[this.tileCount];

      for (int i = 0; i < this.tileCount; i++) {
        this.tileOffsets[i] = CompoundFileReader.readInt(buffer, 28 + tableOffset + i * tableSize);

        this.tileSizes[i] = CompoundFileReader.readInt(buffer, 28 + tableOffset + i * tableSize + 4);

        this.tileTypes[i] = CompoundFileReader.readInt(buffer, 28 + tableOffset + i * tableSize + 8);

        this.tileValues[i] = CompoundFileReader.readInt(buffer, 28 + tableOffset + i * tableSize + 12);
      }

      this.streamName = FpxImageReader.dataStreamName(this.index);

      if ((FpxImageReader.this.flags & 0x1) != 0) {
        BufferedImage bi = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);

        this.sampleModel = bi.getSampleModel();
        this.colorModel = bi.getColorModel();
      } else {
        this.sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, this.tileWidth, this.tileHeight, 3, 3 * this.tileWidth, new int[]{ 0, 1, 2 });

        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);

        this.colorModel = new ComponentColorModel(cs, new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
      }
    }

    public Object getTileObject(int tileX, int tileY)
      throws IOException
    {
      int tableNum = getTableIndex(tileX, tileY);

      return tableNum >= 0 ? FpxImageReader.this.jpegTableParams[tableNum] : null;
    }

    public byte[] getTileAuxData(int tileX, int tileY) throws IOException
    {
      int tableNum = getTableIndex(tileX, tileY);

      return tableNum >= 0 ? FpxImageReader.this.jpegTableData[tableNum] : null;
    }

    public int getTableIndex(int tileX, int tileY)
      throws IOException
    {
      int tileNum = tileX + tileY * this.tilesAcross;

      if (this.tileTypes[tileNum] == 2) {
        int tableNum = (this.tileValues[tileNum] >> 24) - 1;
        if (tableNum >= FpxImageReader.this.tableCount) {
          throw new IOException("Invalid JPEG table index: " + tableNum);
        }
        return tableNum;
      }
      return -1;
    }

    public Raster getData(Rectangle rectangle)
    {
      int firstCol = xToTileX(rectangle.x);
      int firstRow = yToTileY(rectangle.y);
      int lastCol = xToTileX(rectangle.x + rectangle.width - 1);
      int lastRow = yToTileY(rectangle.y + rectangle.height - 1);

      WritableRaster raster = Raster.createWritableRaster(this.sampleModel.createCompatibleSampleModel(rectangle.width, rectangle.height), rectangle.getLocation());

      for (int tileY = firstRow; tileY <= lastRow; tileY++) {
        for (int tileX = firstCol; tileX <= lastCol; tileX++)
          try {
            Raster tile = getTile(tileX, tileY);

            if (tile != null) {
              Rectangle tileRect = rectangle.intersection(tile.getBounds());

              raster.setDataElements(tileRect.x, tileRect.y, tile.createChild(tileRect.x, tileRect.y, tileRect.width, tileRect.height, 0, 0, null));
            }
          }
          catch (ImageFormatException e) {
          }
      }
      return raster;
    }

    public byte[] getRawTile(int tileX, int tileY) throws IOException
    {
      int tileNum = tileX + tileY * this.tilesAcross;

      int size = this.tileSizes[tileNum];
      int offset = this.tileOffsets[tileNum];
      if ((size < 0) || (offset < 0) || (28L + offset + size > FpxImageReader.this.document.sizeOf(this.streamName))) {
        throw new IOException("Invalid tile data location");
      }
      byte[] buffer = new byte[size];

      FpxImageReader.this.document.read(this.streamName, buffer, 28 + offset, size);

      return buffer;
    }

    public Color getTileColor(int tileX, int tileY)
      throws IOException
    {
      int tileNum = tileX + tileY * this.tilesAcross;

      if (this.tileTypes[tileNum] == 1) {
        return new Color(this.tileValues[tileNum]);
      }
      return null;
    }

    public Raster getTile(int tileX, int tileY)
    {
      try
      {
        byte[] buffer = getRawTile(tileX, tileY);
        int tileNum = tileX + tileY * this.tilesAcross;

        // Tile types: 0 raw pixels, 1 single colour, 2 JPEG
        switch (this.tileTypes[tileNum]) {
        case 2:
          int tableNum = (this.tileValues[tileNum] >> 24) - 1;
          JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(new ByteArrayInputStream(buffer), FpxImageReader.this.jpegTableParams[tableNum]);

          if ((FpxImageReader.this.flags & 0x1) != 0) {
            BufferedImage image = decoder.decodeAsBufferedImage();
            if (image.getSampleModel().getDataType() != DataBuffer.TYPE_INT) {
              BufferedImage iimage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
              Graphics2D g = iimage.createGraphics();
              g.drawImage(image, new AffineTransform(), null);
              g.dispose();
              image = iimage;
            }
            return image.getData().createTranslatedChild(tileX * 64, tileY * 64);
          }

          return decoder.decodeAsRaster().createTranslatedChild(tileX * 64, tileY * 64);
        case 1:
        {
          BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
          Graphics g = image.createGraphics();
          g.setColor(new Color(this.tileValues[tileNum]));
          g.fillRect(0, 0, 64, 64);
          g.dispose();
          return image.getRaster().createTranslatedChild(tileX * 64, tileY * 64);
        }
        case 0:
          if ((FpxImageReader.this.flags & 0x1) != 0) {
            DataBufferByte dataBuf = new DataBufferByte(buffer, buffer.length);

            WritableRaster raster = Raster.createWritableRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, this.tileWidth, this.tileHeight, 3, 3 * this.tileWidth, new int[]{ 0, 1, 2 }), dataBuf, null);

            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);

            ColorModel cm = new ComponentColorModel(cs, new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

            BufferedImage image = new BufferedImage(cm, raster, false, null);

            BufferedImage oImage = new BufferedImage(this.tileWidth, this.tileHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = oImage.createGraphics();
            g2.drawRenderedImage(image, null);
            return oImage.getRaster().createTranslatedChild(tileX * 64, tileY * 64);
          }

          DataBufferByte dataBuf = new DataBufferByte(buffer, buffer.length);

          WritableRaster raster = Raster.createWritableRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, this.tileWidth, this.tileHeight, 3, 3 * this.tileWidth, new int[]{ 0, 1, 2 }), dataBuf, new Point(tileX * 64, tileY * 64));
          return raster;
        default:
          System.out.println("Unknown compression type: " + this.tileTypes[tileNum]);
        }
      }
      catch (IOException e) {
      }
      catch (Throwable e) {
      }
      return null;
    }
  }
}
