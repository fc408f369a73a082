/*
 * Answers image queries by writing response lines to an output stream and returning an integer
 * status. retrieveFromNative gets a reader from the shared ImageLoader and branches on the command
 * type. Object queries go through dispatchObject to one writer per object type, tile ranges go
 * through writeTiles and writeTile, size requests go to writeSizeRequest, and one type is handed
 * to IipCvtRetrieve. Text lines start with the request's query string, put a colon before the
 * value and end in CR LF; binary payloads are preceded by a slash and their byte count. The range
 * writers return 0 only after writing at least one line.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.DocumentInfo;
import com.aldalor.apps.zoom.server.LpServer.api.GraphicsState;
import com.aldalor.apps.zoom.server.LpServer.api.ImageObject;
import com.aldalor.apps.zoom.server.LpServer.api.ImageObjectAttributes;
import com.aldalor.apps.zoom.server.LpServer.api.ObjectBase;
import com.aldalor.apps.zoom.server.LpServer.api.ObjectRecord;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.SizeRequest;
import com.aldalor.apps.zoom.server.LpServer.api.StyledElement;
import com.aldalor.apps.zoom.server.LpServer.exceptions.AccessControlException;
import com.aldalor.codecs.AbstractImageReader;
import com.aldalor.codecs.AbstractTileSource;
import com.aldalor.codecs.FpxImageReader;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGDecodeParam;
import com.sun.image.codec.jpeg.JPEGEncodeParam;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

public class IipRetrieve {
  /**
   * The process-wide loader; the constructor resets its cache size, so the limit applies to every
   * user of the default loader.
   */
  private ImageLoader imageLoader = ImageLoader.getDefault();
  private int imageSizeCutoff;
  private int maxWatermarkKPixels;
  private Watermarker watermarker;
  private static final byte[] TILE_TAG = "Tile".getBytes();
  private static final byte[] VERSION_1_0 = "1.0".getBytes();
  private static final byte[] VERSION_1_65 = "1.65".getBytes();
  /**
   * Every response line ends with these two bytes.
   */
  private static final byte[] NEWLINE = "\r\n".getBytes();
  /** Byte values for ',', '/', ':', ' ', '0' and '1'. */
  private static final int COMMA = 44;
  private static final int SLASH = 47;
  private static final int COLON = 58;
  private static final int SPACE = 32;
  private static final int ZERO_CHAR = 48;
  private static final int ONE_CHAR = 49;

  /**
   * maxImages sets the shared loader's cache size, not a per-instance limit.
   */
  public IipRetrieve(int maxImages) {
    this.imageLoader.setMaxImages(maxImages);
    this.watermarker = Watermarker.getDefault();
  }

  public void closeImage(String path) {}

  public void closeImages() {}

  /**
   * Writes one tile of one level as a complete JPEG stream: for a JPEG-coded tile the level's
   * table stream without its EOI followed by the tile's abbreviated data without its SOI, for any
   * other tile its pixels encoded. Stays 900 when the level has no such tile.
   */
  private int writeSizeRequest(AbstractImageReader reader, SizeRequest request, OutputStream out)
      throws IOException {
    // Image 0 at the requested resolution level; the cast requires the reader to return a tiled
    // source.
    AbstractTileSource tiles = (AbstractTileSource) reader.readImageAt(0, request.getResolution());
    int numXTiles = tiles.getNumXTiles();
    int tileIndex = request.getTile();
    // Tile indexes run row-major from 0 to numX*numY-1, so a 4x3 grid accepts 0..11.
    if (tileIndex < 0 || tileIndex >= numXTiles * tiles.getNumYTiles())
      return 900;
    // Tile 9 of a 4-wide grid is column 1, row 2.
    int tileX = tileIndex % numXTiles;
    int tileY = tileIndex / numXTiles;
    int tableIndex = tiles.getTableIndex(tileX, tileY);
    if (tableIndex >= 0) {
      byte[] table = reader.getCompressionTableBytes(tableIndex);
      byte[] data = tiles.getRawTile(tileX, tileY);
      // Both arrays must be at least two bytes long, or write throws IndexOutOfBoundsException.
      out.write(table, 0, table.length - 2);
      out.write(data, 2, data.length - 2);
    } else {
      Raster tile = tiles.getTile(tileX, tileY);
      // The tile's samples at origin 0,0, as BufferedImage requires.
      WritableRaster raster = Raster.createWritableRaster(tile.getSampleModel(), tile.getDataBuffer(), null);
      // Default encoder settings, with the level's colour model and non-premultiplied alpha.
      JPEGCodec.createJPEGEncoder(out).encode(new BufferedImage(tiles.getColorModel(), raster, false, null));
    }
    return 0;
  }

  /**
   * Object types routed to this method and the other 900-returning stubs produce no output.
   */
  private int writeUnsupported108(AbstractImageReader reader, ObjectBase object, OutputStream out)
      throws IOException {
    return 900;
  }

  private int writeUnsupported109(AbstractImageReader reader, ObjectBase object, OutputStream out)
      throws IOException {
    return 900;
  }

  private int writeUnsupported112(AbstractImageReader reader, ObjectBase object, OutputStream out)
      throws IOException {
    return 900;
  }

  private int writeColorspace(AbstractImageReader reader, ImageObject object, OutputStream out)
      throws IOException {
    int status = 900;
    int first;
    int last;

    switch (object.getRangeType()) {
      case 0:
      case 1:
        first = object.getRangeStart();
        last = object.getRangeEnd();
        break;
      case 2:
        last = reader.getNumImages() - 1;
        first = 0;
        break;
      default:
        return 1;
    }

    // Clamping keeps the loop inside 0..numImages-1: a request for 2..20 on a 5-level image writes
    // levels 2, 3 and 4, and an inverted range writes nothing and returns 900.
    first = Math.max(first, 0);
    last = Math.min(last, reader.getNumImages() - 1);
    byte[] query = object.getQueryString().getBytes();
    for (int level = first; level <= last; level++) {
      status = 0;
      // The level is read before its line is written, so an unreadable level throws before any
      // output for it.
      writeColorspaceLine(query, level, reader.readImageAt(0, level), out);
    }
    return status;
  }

  /**
   * The casts on the 105, 106 and 129 branches require the command's concrete class to match its
   * object type.
   */
  private int dispatchObject(AbstractImageReader reader, ObjectBase object, OutputStream out) {
    int status = 0;
    try {
      switch (object.getObjType()) {
        case 101:
          status = writeVersion10(object, out);
          break;
        case 102:
          status = writeVersion165(object, out);
          break;
        case 103:
          status = writeDimensions(reader, object, out);
          break;
        case 104:
          status = writeResolutionNumber(reader, object, out);
          break;
        case 105:
          status = writeColorspace(reader, (ImageObject) object, out);
          break;
        case 106:
          status = writeCompGroup(reader, (ObjectRecord) object, out);
          break;
        case 107:
          status = writeUnsupported107(reader, object, out);
          break;
        case 108:
          status = writeUnsupported108(reader, object, out);
          break;
        case 109:
          status = writeUnsupported109(reader, object, out);
          break;
        case 110:
          status = writeUnsupportedObject(reader, object, out);
          break;
        case 111:
          status = writeUnsupported111(reader, object, out);
          break;
        case 112:
          status = writeUnsupported112(reader, object, out);
          break;
        case 129:
          status = writeMetadataTiles(reader, (DocumentInfo) object, out);
          break;
        case 113:
        case 114:
        case 115:
        case 116:
        case 117:
        case 118:
        case 119:
        case 120:
        case 121:
        case 122:
        case 123:
        case 124:
        case 125:
        case 126:
        case 127:
        case 128:
        case 130:
        default:
          // The listed types and any unknown type give 901 with no output.
          status = 901;
      }

    } catch (IOException e) {}
    return status;
  }

  /**
   * Table numbers are 1-based in the response and 0-based in the reader.
   */
  private int writeCompGroup(AbstractImageReader reader, ObjectRecord record, OutputStream out)
      throws IOException {
    // Stays 305 when the clamped range is empty.
    int status = 305;
    int tableType = record.getTableType();
    // Only table type 2 is served; any other gives 910.
    if (tableType != 2) {
      status = 910;
      return status;
    }
    int first;
    int last;
    switch (record.getRangeType()) {
      case 0:
      case 1:
        first = record.getRangeStart();
        last = record.getRangeEnd();
        break;
      case 2:
        first = 1;
        last = reader.getNumTables();
        break;
      default:
        status = 1;
        return status;
    }
    // Clamping to 1..numTables: a request for 0..99 on a reader with 3 tables writes tables 1, 2
    // and 3, fetched from reader indexes 0, 1 and 2.
    first = Math.max(first, 1);
    last = Math.min(last, reader.getNumTables());
    byte[] query = record.getQueryString().getBytes();
    for (int table = first; table <= last; table++) {
      status = 0;
      writeCompGroupLine(query, tableType, table, reader.getCompressionTableBytes(table - 1), out);
    }
    return status;
  }

  private int writeUnsupportedObject(AbstractImageReader reader, ObjectBase object, OutputStream out)
      throws IOException {
    return 900;
  }

  private int writeUnsupported111(AbstractImageReader reader, ObjectBase object, OutputStream out)
      throws IOException {
    return 900;
  }

  /**
   * Writes "query:1.0" and CR LF; the image is not read.
   */
  private int writeVersion10(ObjectBase object, OutputStream out) throws IOException {
    out.write(object.getQueryString().getBytes());
    out.write(COLON);
    out.write(VERSION_1_0);
    out.write(NEWLINE);
    return 0;
  }

  /**
   * Same form as writeVersion10 with "1.65".
   */
  private int writeVersion165(ObjectBase object, OutputStream out) throws IOException {
    out.write(object.getQueryString().getBytes());
    out.write(COLON);
    out.write(VERSION_1_65);
    out.write(NEWLINE);
    return 0;
  }

  /**
   * Reports the size of the level at index numImages-1; a 1024x768 level gives "query:1024 768".
   */
  private int writeDimensions(AbstractImageReader reader, ObjectBase object, OutputStream out)
      throws IOException {
    out.write(object.getQueryString().getBytes());
    out.write(COLON);
    RenderedImage image = reader.readImageAt(0, reader.getNumImages() - 1);
    int width = image.getWidth();
    int height = image.getHeight();

    out.write(StringUtil.intToString(width).getBytes());
    out.write(SPACE);
    out.write(StringUtil.intToString(height).getBytes());
    out.write(NEWLINE);
    return 0;
  }

  /**
   * Writes raw stream bytes from an FpxImageReader for a range of stream indexes, taking the first
   * from getSize() and the last from getCreated().
   */
  private int writeMetadataTiles(AbstractImageReader reader, DocumentInfo info, OutputStream out)
      throws IOException {
    // Any other reader class gives 900.
    if (!(reader instanceof FpxImageReader))
      return 900;
    FpxImageReader fpxReader = (FpxImageReader) reader;
    int status = 900;
    String key = info.getKey();

    // A null or blank key gives 900 with no output.
    if ((key == null) || (key.trim().equals("")))
      return 900;
    byte[] query;
    byte[] encodedKey;
    long first;
    switch (info.getVersion()) {
      case 0:
      case 1:
        first = Math.max(info.getSize(), 0L);
        // The cap keeps the int cast of the index in range.
        long last = Math.min(info.getCreated(), (long) Integer.MAX_VALUE);

        query = info.getQueryString().getBytes();
        // Uses the one-argument URLEncoder.encode, which encodes with the platform default
        // charset.
        encodedKey = URLEncoder.encode(key).getBytes();
        for (long index = first; index <= last; index += 1L) {
          byte[] streamBytes = fpxReader.getStreamBytes((int) index);
          // Indexes with no stream are skipped; if none has one, status stays 900.
          if (streamBytes == null) {
            continue;
          }
          // Line form is query,key,index/length: then the bytes; index 26 with a 5-byte stream
          // gives ",0000001a/5:" because 4294967296+26 is hex 10000001a and the leading 1 is cut
          // off.
          out.write(query);
          out.write(COMMA);
          out.write(encodedKey);
          out.write(COMMA);
          // Index as eight hex digits, zero-padded
          out.write(Long.toHexString(4294967296L + index).substring(1).getBytes());
          out.write(SLASH);
          out.write(StringUtil.intToString(streamBytes.length).getBytes());
          out.write(COLON);
          out.write(streamBytes);
          out.write(NEWLINE);
          status = 0;
        }
        break;
      default:
        return 1;
    }
    return status;
  }

  private int writeUnsupported107(AbstractImageReader reader, ObjectBase object, OutputStream out)
      throws IOException {
    return 900;
  }

  /**
   * Writes the level count as "query:N".
   */
  private int writeResolutionNumber(AbstractImageReader reader, ObjectBase object, OutputStream out)
      throws IOException {
    out.write(object.getQueryString().getBytes());
    out.write(COLON);
    out.write(StringUtil.intToString(reader.getNumImages()).getBytes());
    out.write(NEWLINE);
    return 0;
  }

  /**
   * Writes one writeTile line for each tile in the requested level range and tile range.
   */
  private int writeTiles(AbstractImageReader reader, GraphicsState state, ImageObjectAttributes attributes,
      OutputStream out)
      throws IOException {
    int status = 900;
    int rangeType = attributes.getResolutionRangeType();
    int firstLevel;
    int lastLevel;
    switch (rangeType) {
      case 0:
      case 1:
        firstLevel = attributes.getResolutionStart();
        lastLevel = attributes.getResolutionEnd();
        break;
      case 2:
        lastLevel = reader.getNumImages() - 1;
        firstLevel = 0;
        break;
      default:
        return 1;
    }

    // Clamps to the reader's levels; an empty range returns 900.
    firstLevel = Math.max(firstLevel, 0);
    lastLevel = Math.min(lastLevel, reader.getNumImages() - 1);
    for (int level = firstLevel; level <= lastLevel; level++) {
      // For a tile range type other than 0, 1 or 2 the end coordinates stay -1, so that level
      // writes no tiles.
      int tileRangeType = attributes.getTileRangeType();
      int subImage = 0;
      AbstractTileSource tiles = (AbstractTileSource) reader.readImageAt(0, level);
      int numXTiles = tiles.getNumXTiles();
      int numYTiles = tiles.getNumYTiles();
      int startX = 0;
      int startY = 0;
      int endX = -1;
      int endY = -1;
      switch (tileRangeType) {
        case 0:
        case 1:
          int lastTile = numXTiles * numYTiles - 1;
          int startTile = Math.max(attributes.getTileStart(), 0);
          int endTile = Math.min(attributes.getTileEnd(), lastTile);
          // Start and end indexes become the corners of a rectangle: with 4 tiles per row, start 1
          // and end 10 give columns 1..2 and rows 0..2, so tiles 1, 2, 5, 6, 9 and 10 are written.
          startX = startTile % numXTiles;
          startY = startTile / numXTiles;
          endX = endTile % numXTiles;
          endY = endTile / numXTiles;
          break;
        case 2:
          startX = 0;
          startY = 0;
          endX = numXTiles - 1;
          endY = numYTiles - 1;
      }

      for (int tileY = startY; tileY <= endY; tileY++)
        for (int tileX = startX; tileX <= endX; tileX++) {
          int tileIndex = tileX + tileY * numXTiles;
          // A tile that throws, including an access-control refusal, is skipped and the loop goes
          // on; status becomes 0 only after a tile succeeds.
          try {
            writeTile(state, level, subImage, tiles, tileX, tileY, tileIndex, out);
            status = 0;
          } catch (AccessControlException e) {
          } catch (Exception e) {
          }
        }
    }
    return status;
  }

  public int getImageSizeCutoff() {
    return this.imageSizeCutoff;
  }

  public int getMaxWatermarkKPixels() {
    return this.maxWatermarkKPixels;
  }

  /**
   * The cast to AbstractImageReader requires every reader the loader returns to extend it.
   */
  public int retrieveFromNative(String path, ProtocolCommand command, GraphicsState state, OutputStream out,
      Request request) {
    int status = 0;
    try {
      AbstractImageReader reader = (AbstractImageReader) this.imageLoader.getImage(path);

      switch (command.getCommandType()) {
        case 0:
          status = dispatchObject(reader, (ObjectBase) command, out);
          break;
        case 1:
          status = writeTiles(reader, state, (ImageObjectAttributes) command, out);
          break;
        case 3:
          IipCvtRetrieve cvtRetrieve = new IipCvtRetrieve(state);
          status = cvtRetrieve.execCvtRetrieve(state, reader, (StyledElement) command, out,
              request);
          break;
        case 4:
          status = writeSizeRequest(reader, (SizeRequest) command, out);
          break;
        // Type 2 and unknown types give status 1.
        case 2:
        default:
          status = 1;
      }

    } catch (IOException e) {
      // Only IOExceptions from loading the image or from writers that do not catch their own reach
      // here, giving 915.
      status = 915;
    }
    return status;
  }

  public void setImageSizeCutoff(int imageSizeCutoff) {
    this.imageSizeCutoff = imageSizeCutoff;
  }

  public void setMaxWatermarkKPixels(int maxWatermarkKPixels) {
    this.maxWatermarkKPixels = maxWatermarkKPixels;
  }

  /**
   * Writes "query,level,0:1 0 3 3 0 1 2" and CR LF, so level 2 gives "query,2,0:1 0 3 3 0 1 2".
   */
  private void writeColorspaceLine(byte[] query, int level, RenderedImage image, OutputStream out)
      throws IOException {
    out.write(query);
    out.write(COMMA);
    out.write(StringUtil.intToString(level).getBytes());
    out.write(COMMA);
    out.write(StringUtil.intToString(0).getBytes());
    out.write(COLON);
    out.write(ONE_CHAR);
    out.write(SPACE);
    out.write(ZERO_CHAR);
    out.write(SPACE);
    out.write(StringUtil.intToString(3).getBytes());
    out.write(SPACE);
    out.write(StringUtil.intToString(3).getBytes());
    out.write(SPACE);
    out.write(StringUtil.intToString(0).getBytes());
    out.write(SPACE);
    out.write(StringUtil.intToString(1).getBytes());
    out.write(SPACE);
    out.write(StringUtil.intToString(2).getBytes());
    out.write(NEWLINE);
  }

  /**
   * A 120-byte table 1 of type 2 gives "query,2,1/120:" then the bytes; a null table writes length
   * 0 and no bytes.
   */
  private void writeCompGroupLine(byte[] query, int tableType, int tableNumber, byte[] table, OutputStream out)
      throws IOException {
    out.write(query);
    out.write(COMMA);
    out.write(StringUtil.intToString(tableType).getBytes());
    out.write(COMMA);
    out.write(StringUtil.intToString(tableNumber).getBytes());
    out.write(SLASH);
    out.write(StringUtil.intToString(table != null ? table.length : 0).getBytes());
    out.write(COLON);
    if (table != null)
      out.write(table);
    out.write(NEWLINE);
  }

  /**
   * Chooses a compression type, subtype and payload, then writes the tile header, two 4-byte words
   * and the data; the header length counts those 8 bytes plus the data.
   */
  private void writeTile(GraphicsState state, int level, int subImage, AbstractTileSource tiles, int tileX,
      int tileY, int tileIndex, OutputStream out)
      throws IOException, AccessControlException {
    int tableIndex = tiles.getTableIndex(tileX, tileY);
    byte[] data = null;
    int compressionType = 0;
    int compressionSubtype = 0;
    int handled = 0;
    // Key 7 sends a data-less type-1 tile on a grid of spacing positionX+1 by positionY+1;
    // positionX 1 and positionY 0 select every even column in every row.
    if (state.getKey() == 7) {
      if ((tileX % (state.getPositionX() + 1) == 0) && (tileY % (state.getPositionY() + 1) == 0)) {
        data = null;
        compressionType = 1;
        Color color = state.getForeground();
        // Packed blue, green, red from high to low byte: red 0x10, green 0x20, blue 0x30 give
        // 0x302010.
        compressionSubtype = color.getBlue() << 16 | color.getGreen() << 8 | color.getRed();

        handled = 1;
      }
    } else if (state.getKey() == 5) {
      // Key 5 takes a 1-based palette index into the default policy's watermark paths; 0 or less
      // sends the tile unchanged.
      int watermarkIndex = state.getPaletteIndex() - 1;
      if (watermarkIndex >= 0) {
        String[] watermarks = ServerGateway.getExtensionController().getDatabase().getRuntimeCache()
            .getDefaultPolicy().getImagePaths();

        // This exception aborts the tile, and writeTiles skips it.
        if (this.watermarker.isWatermarkBad(watermarks[watermarkIndex]))
          throw new IOException("Watermark failed: " + watermarks[watermarkIndex]);
        // The rectangle assumes 64-pixel tiles: tile 3,2 covers x 192..255 and y 128..191. A
        // watermark that misses it leaves the tile on the plain path.
        if (this.watermarker.willApplyWatermarkDoAnything(state.getPositionX(), state.getPositionY(), watermarks[watermarkIndex], level, new Rectangle(tileX * 64, tileY * 64, 64, 64))) {
          ColorModel colorModel = tiles.getColorModel();
          Object tile = tiles.getTile(tileX, tileY);

          // A read-only Raster is replaced by a writable copy so the watermark can be drawn.
          WritableRaster raster = (tile instanceof WritableRaster) ? (WritableRaster) tile : copyRaster((Raster) tile);

          this.watermarker.applyWatermark(state.getPositionX(), state.getPositionY(), watermarks[watermarkIndex], level, raster,
              colorModel);
          // The translated child moves the origin to 0,0, which BufferedImage requires.
          BufferedImage image = new BufferedImage(colorModel, raster.createWritableTranslatedChild(0, 0), false, null);

          ByteArrayOutputStream encoded = new ByteArrayOutputStream();
          // The level's table for this tile, so the data matches the table the subtype names.
          JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam((JPEGDecodeParam) tiles.getTileObject(tileX, tileY));
          JPEGCodec.createJPEGEncoder(encoded, param).encode(image);
          compressionType = 2;
          // Table index plus one goes in the top byte, so table 0 gives 0x01000000.
          compressionSubtype = tableIndex + 1 << 24 | 0x0;
          data = encoded.toByteArray();
          handled = 1;
        }
      }
    }
    // Tiles that keys 5 and 7 did not take go out as stored.
    if (handled == 0) {
      // A negative table index marks an uncompressed tile, sent as type 0 with its raw samples.
      if (tableIndex < 0) {
        compressionType = 0;
        compressionSubtype = 0;
        DataBuffer dataBuffer = tiles.getTile(tileX, tileY).getDataBuffer();

        if ((dataBuffer instanceof DataBufferByte)) {
          data = ((DataBufferByte) dataBuffer).getData();
        } else if ((dataBuffer instanceof DataBufferInt)) {
          int[] pixels = ((DataBufferInt) dataBuffer).getData();

          int pixelCount = pixels.length;
          // Three bytes per pixel (R, G, B), packed back to back.
          data = new byte[pixelCount * 3];

          int offset = 0;
          for (int p = 0; p < pixelCount; p++) {
            int pixel = pixels[p];
            // The top byte of each int is dropped, so 0xFF112233 becomes 11 22 33.
            data[(offset++)] = ((byte) (pixel >> 16));
            data[(offset++)] = ((byte) (pixel >> 8));
            data[(offset++)] = ((byte) pixel);
          }
        } else {
          // Any other buffer type aborts this tile.
          throw new IOException("!!! Unknown data type !!!");
        }
      } else {
        // A JPEG-coded tile is sent as its stored abbreviated data with type 2.
        compressionType = 2;
        compressionSubtype = tableIndex + 1 << 24 | 0x0;
        data = tiles.getRawTile(tileX, tileY);
      }
    }
    // This constant is ORed into every subtype before it is written.
    int subtypeWord = compressionSubtype | 0x12200;

    out.write(TILE_TAG);
    out.write(COMMA);
    out.write(Integer.toString(level).getBytes());
    out.write(COMMA);
    out.write(Integer.toString(tileIndex).getBytes());
    out.write(COMMA);
    out.write(Integer.toString(subImage).getBytes());
    out.write(SLASH);
    // A 1000-byte payload gives "/1008:".
    out.write(Integer.toString(8 + (data != null ? data.length : 0)).getBytes());
    out.write(COLON);
    // Two little-endian words precede the tile data
    out.write(compressionType & 0xFF);
    out.write(compressionType >>> 8 & 0xFF);
    out.write(compressionType >>> 16 & 0xFF);
    out.write(compressionType >>> 24 & 0xFF);
    // The subtype follows in the same byte order, so 0x01012200 is written as 00 22 01 01.
    out.write(subtypeWord & 0xFF);
    out.write(subtypeWord >>> 8 & 0xFF);
    out.write(subtypeWord >>> 16 & 0xFF);
    out.write(subtypeWord >>> 24 & 0xFF);
    if (data != null) {
      out.write(data);
    }
    out.write(NEWLINE);
  }

  /**
   * Returns a writable raster with the source's bounds and a compatible sample model, filled with
   * the source's samples.
   */
  private static WritableRaster copyRaster(Raster src) {
    WritableRaster copy = src.createCompatibleWritableRaster(src.getMinX(), src.getMinY(), src.getWidth(), src.getHeight());
    copy.setRect(src);
    return copy;
  }
}
