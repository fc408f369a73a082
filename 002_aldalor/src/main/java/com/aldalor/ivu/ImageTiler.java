package com.aldalor.ivu;

import com.aldalor.codecs.IVUEncodeParam;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGDecodeParam;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * <p>
 * <b>ImageTiler</b> slices a <code>RenderedImage</code> into JPEG encoded
 * tiles at several resolutions.
 * </p>
 */
public class ImageTiler
{
    private RenderedImage image = null;
    private IVUEncodeParam params = null;
    private Dimension imageSize = null;
    private Dimension tileSize = null;
    private String format = null;
    private int levelCount = -1;
    private Dimension[] levelSizes = null;
    private Dimension[] tileCounts = null;
    private int currentLevel = -1;
    private JPEGEncodeParam jpegParam = null;

    private byte[] encodedData = null;

    /**
     * Creates a tiler for the given image and encoding parameters.  Copies
     * data from a <code>RenderedImage</code> into a padded <code>BufferedImage</code>.
     */
    public ImageTiler(RenderedImage image, IVUEncodeParam params)
    {
        this.image = image;

        this.params = params;
        this.imageSize = new Dimension(image.getWidth(), image.getHeight());
        this.tileSize = new Dimension(params.getTileWidth(), params.getTileHeight());
        this.format = params.getCompressionType();

        // calc # of resolutions by starting with 1 at final resolution
        // and scaling down 1/2
        this.levelCount = 1;

        // The level count comes from the longer side of the image and of the tile, so both axes
        // fit within one tile at level 0.
        int imageExtent = Math.max(imageSize.width, imageSize.height);
        int tileExtent = Math.max(tileSize.width, tileSize.height);

        Vector dimVec = new Vector();

        while( imageExtent > tileExtent )
        {
            // Halving rounds up, matching the per-level sizes below; e.g. 1000 -> 500 -> 250 with
            // a 256 tile gives three levels.
            imageExtent = (int)((imageExtent + 1) / 2);  // might need a trim?
            levelCount++;
        }

        this.tileCounts = new Dimension[levelCount];
        this.levelSizes = new Dimension[levelCount];

        Dimension procImageSize = new Dimension(imageSize.width, imageSize.height);

        // Level levelCount-1 is full resolution and level 0 is the smallest; sizes are filled from
        // the largest down.
        for( int i=levelCount-1; i>=0; i-- )
        {
            // one Dimension object per Resolution
            levelSizes[i] = new Dimension(procImageSize.width, procImageSize.height);
            // Integer division counts whole tiles only; a partial tile is added just below.
            tileCounts[i] = new Dimension(procImageSize.width/tileSize.width,
                                          procImageSize.height/tileSize.height);

            // the tileCount values give the number of complete
            // tiles.  If we have a partial tile (more than
            // tileCount full tiles) then we can add another as
            // long as the current value does not exceed the max
            // for that resolution (the last entry)
            if( tileCounts[i].width * tileSize.width != procImageSize.width )
                tileCounts[i].width++;

            if( tileCounts[i].height * tileSize.height != procImageSize.height )
                tileCounts[i].height++;

            // compute resolution size by dropping image size by 1/2
            procImageSize.width = (int)((procImageSize.width + 1) / 2);
            // Rounding up keeps odd sizes from losing a pixel; e.g. 513 becomes 257.
            procImageSize.height = (int)((procImageSize.height + 1) / 2);
        }

        // convert encoding of the source image
        BufferedImage renderedImage = new BufferedImage(tileCounts[levelCount-1].width * tileSize.width,
                                                        tileCounts[levelCount-1].height * tileSize.height,
                                                        BufferedImage.TYPE_INT_RGB);
        // The source is copied into a canvas padded to whole tiles at full resolution; the area
        // past the source stays black.
        renderedImage.getRaster().setRect(image.getData());
        this.image = renderedImage;

        // Set the initial resolution
        currentLevel = levelCount - 1;

        // create the codec params
        jpegParam = createEncodeParam(this.image);
        // The table-carrying stream is encoded from tile (0,0) of the full-resolution level,
        // because currentLevel is set to that level just before; it is then reset to -1 so a
        // resolution must be chosen before tiles are read.
        encodedData = encodeJpeg(this.image, jpegParam);

        // Clear the current resolution.
        currentLevel = -1;
    }

    /**
     * Encodes one tile with tables but no image header, producing the shared table stream; on
     * return both flags are set valid again for later encodes.
     */
    private byte[] encodeJpeg(RenderedImage image, JPEGEncodeParam jpegParam)
    {
        jpegParam.setImageInfoValid(false);
        jpegParam.setTableInfoValid(true);
        BufferedImage firstTile = extractTile(image, 0, 0);
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        JPEGImageEncoder jpgEncoder = JPEGCodec.createJPEGEncoder(byteStream, jpegParam);

        try
        {
            jpgEncoder.encode(firstTile);
            byteStream.close();
        }
        catch( IOException ioEx )
        {
            // IOException is rethrown unchecked, so callers see no checked exception.
            throw new RuntimeException("IOException: " + ioEx.getMessage());
        }

        jpegParam.setImageInfoValid(true);
        jpegParam.setTableInfoValid(true);
        return byteStream.toByteArray();
    }

    /**
     * Create Encode parameters based on the look of the given renderedImage
     */
    private JPEGEncodeParam createEncodeParam(RenderedImage renderedImage)
    {
        BufferedImage firstTile = extractTile(renderedImage, 0, 0);
        JPEGEncodeParam jep = JPEGCodec.getDefaultJPEGEncodeParam(firstTile);

        // Copy over the Huffman and quantization tables
        JPEGDecodeParam jdp = JPEGCodec.getDefaultJPEGEncodeParam(renderedImage.getData(), 5);
        int nComps = jdp.getNumComponents();
        for( int comp=0; comp<nComps; comp++ )
        {
            int index = jdp.getACHuffmanComponentMapping(comp);
            jep.setACHuffmanComponentMapping(comp, index);
            jep.setACHuffmanTable(index, jdp.getACHuffmanTable(index));
            jep.setDCHuffmanComponentMapping(comp, index);
            jep.setDCHuffmanTable(index, jdp.getDCHuffmanTable(index));
            jep.setQTableComponentMapping(comp, index);
            jep.setQTable(index, jdp.getQTable(index));
        }
        // Set the user chosen quality level.
        jep.setQuality(params.getCompressionQuality(), true);

        return jep;
    }

    /**
     * Returns the same image when it is already sRGB; otherwise returns a converted copy.
     */
    private BufferedImage toSrgb(BufferedImage image)
    {
        ColorSpace imageCS = image.getColorModel().getColorSpace();
        if( !imageCS.isCS_sRGB() )
        {
            ColorConvertOp colorConv = new ColorConvertOp(imageCS, ColorSpace.getInstance(ColorSpace.CS_sRGB), null);
            image = colorConv.filter(image, null);
        }
        return image;
    }

    /**
     * Reads one tile at the current level from the full-resolution image and scales it to
     * tileSize. Requires currentLevel to be set, since the scale factor depends on it.
     */
    private BufferedImage extractTile(RenderedImage image, int x, int y)
    {
        // tile dimension in analog pixels

        Dimension analogTileSize = new Dimension(tileSize.width * (int)Math.pow(2.0, (levelCount - currentLevel -1)),
                                                 tileSize.height * (int)Math.pow(2.0, (levelCount - currentLevel -1)));
        // get image rectangle
        Rectangle tileRect = new Rectangle(x * analogTileSize.width,
                                           y * analogTileSize.height,
                                           analogTileSize.width,
                                           analogTileSize.height);

        Rectangle fillAreaRect = new Rectangle(tileRect);

        // clip tiles that reach past the image
        if( fillAreaRect.x + fillAreaRect.width > image.getWidth())
            fillAreaRect.width = image.getWidth() - fillAreaRect.x;

        if( fillAreaRect.y + fillAreaRect.height > image.getHeight())
            fillAreaRect.height = image.getHeight() - fillAreaRect.y;

        // compute scaling
        Raster subRaster = image.getData(fillAreaRect);
        WritableRaster tileRaster = subRaster.createCompatibleWritableRaster(tileSize.width, tileSize.height);
        AffineTransform aft = new AffineTransform();
        // Scale factors are at most 1; e.g. 256/1024 = 0.25 at a coarse level.
        double kx = (double)tileSize.width / analogTileSize.width;
        double ky = (double)tileSize.height / analogTileSize.height;
        aft.scale(kx, ky);

        AffineTransformOp afto = new AffineTransformOp(aft, AffineTransformOp.TYPE_BILINEAR);

        afto.filter(subRaster, tileRaster);

        // create an entire new tile
        BufferedImage tile = new BufferedImage(tileSize.width, tileSize.height, BufferedImage.TYPE_INT_RGB);
        tile.setData(tileRaster);

        // Padding must happen before colour conversion, because it copies pixels inside the tile.
        return toSrgb(padTile(tile, fillAreaRect, tileRect, kx, ky));
    }

    /**
     * Fills the part of the tile beyond the clipped source by repeating the last valid column,
     * then the last valid row, rightward and downward.
     */
    private BufferedImage padTile(BufferedImage tile, Rectangle fillAreaRect, Rectangle tileRect, double kx, double ky)
    {
        int dstX;
        int dstY;
        // padding algorithm for expand right border
        if( tileRect.width > fillAreaRect.width )
        {
            // dstX is the first scaled column with no source data; column dstX-1 is copied into
            // every column to its right.
            dstX = (int)(fillAreaRect.width * kx);
            int imWidth = tile.getWidth();
            int imHeight = tile.getHeight();
            // copying right borderline (tileSize.width-dstX) time
            for( int j=dstX; j<=imWidth; j++ )
                tile.createGraphics().copyArea(dstX-1, 0, 1, imHeight, j-dstX+1, 0);
        }
        if( tileRect.height > fillAreaRect.height )
        {
            dstY = (int)(fillAreaRect.height * ky);
            int imWidth = tile.getWidth();
            int imHeight = tile.getHeight();
            // copying bottom borderline (tileSize.height-dstY) time
            for( int j=dstY; j<=imHeight; j++ )
                tile.createGraphics().copyArea(0, dstY-1, imWidth, 1, 0, j-dstY+1);
        }

        return tile;
    }

    /**
     * Returns the data encoded from the first tile of the lowest resolution,
     * including the tables, as an array of bytes.
     */
    public byte[] getEncodedData()
    {
        checkResolutionSet();
        return encodedData;
    }

    /**
     *  Returns the number of resolutions that this image has.
     */
    public int getCompressionTableCount()
    {
        return levelCount;
    }

    /**
     *  Returns the number of Levels that this image has.
     */
    public int getLevelCount()
    {
        return levelCount;
    }

    /**
     * Returns the index of the current compression table.
     */
    public int getCurrentLevel(){
        // Throws until nextResolution has been called at least once.
        if(currentLevel >= 0)
        {
            return currentLevel;
        }
        throw new RuntimeException("Error: getCurrentCompressionTableIndex(): must call nextResolution() method first.");
    }

    /**
     * Returns the index of the <CODE>currentResolution</CODE>.
     */
    public int getCurrentResolution()
    {
        if( currentLevel >= 0 )
        {
            return currentLevel;
        }
        throw new RuntimeException("Error: getCurrentResolution(): must call nextResolution() method first.");
    }

    public int getResolutionCount()
    {
        return levelCount;
    }

    /**
     * Returns the size of the <CODE>currentResolution</CODE>.
     */
    public Dimension getCurrentLevelSize()
    {
        checkResolutionSet();
        return levelSizes[currentLevel];
    }

    /**
     * Returns the number of tiles within the <CODE>currentResolution</CODE>.
     */
    public Dimension getCurrentTileCount()
    {
        checkResolutionSet();
        return tileCounts[currentLevel];
    }

    /**
     * Returns the tile at location <CODE>(tileX, tileY)</CODE> as an array of Bytes.
     * The tile is JPEG encoded without the tables.
     */
    public byte[] getTileJpeg(int tileX, int tileY)
    {
        checkResolutionSet();
        validateTileRange(tileX, tileY);
        BufferedImage tile = extractTile(image, tileX, tileY);
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        try
        {
            // mark the tables as invalid to avoid writing the huffman tables
            jpegParam.setImageInfoValid(true);
            jpegParam.setTableInfoValid(false);
            JPEGImageEncoder jpgEncoder = JPEGCodec.createJPEGEncoder(byteStream, jpegParam);
            jpgEncoder.encode(tile);
            byteStream.flush();
            byteStream.close();
        }
        catch( IOException ioEx )
        {
            throw new RuntimeException("IOException: getTileAsCompres(): " + ioEx.getMessage());
        }
        finally
        {
            jpegParam.setImageInfoValid(true);
            jpegParam.setTableInfoValid(true);
        }

        return byteStream.toByteArray();
    }

    /**
     * Returns the tile encoded with the current parameters as an array of Bytes.
     */
    public byte[] getTileBytes(int tileX, int tileY)
    {
        checkResolutionSet();
        validateTileRange(tileX, tileY);
        BufferedImage tile = extractTile(image, tileX, tileY);
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        try
        {
            JPEGImageEncoder jpgEncoder = JPEGCodec.createJPEGEncoder(byteStream, jpegParam);
            jpgEncoder.encode(tile);
            byteStream.flush();
            byteStream.close();
        }
        catch( IOException ioEx )
        {
            throw new RuntimeException("IOException: getTileAsCompres(): " + ioEx.getMessage());
        }

        return byteStream.toByteArray();
    }

    /**
     * Returns the unencoded tile as a <CODE>RenderedImage</CODE>.
     */
    public RenderedImage getTileImage(int tileX, int tileY)
    {
        checkResolutionSet();
        validateTileRange(tileX, tileY);
        return extractTile(image, tileX, tileY);
    }

    /**
     * Returns the index of the resolution based on the current tile.
     */
    public int getTileResolution(int tileX, int tileY)
    {
        checkResolutionSet();
        validateTileRange(tileX, tileY);
        return currentLevel;
    }

    /**
     *  Returns the size of a tile in this image.
     */
    public Dimension getTileSize()
    {
        checkResolutionSet();
        return tileSize;
    }

    /**
     * Determine if there is another Resolution.
     */
    public boolean hasNextResolution()
    {
        // True before the first resolution is chosen and at every level above 0; level 0 is the
        // last.
        if( currentLevel == -1 || currentLevel > 0 )
            return true;
        else
            return false;
    }

    /**
     * Use the next Resolution for subsequent calls.
     */
    public void nextResolution()
    {
        if( currentLevel < 0 )
        {
            currentLevel = levelCount - 1;
        }
        else if( currentLevel > 0 )
        {
            currentLevel--;
        }
        else
        {
            throw new RuntimeException("Error: nextResolution(): no more resolution.");
        }
    }

    private void checkResolutionSet()
    {
        if( currentLevel < 0 )
        {
            throw new RuntimeException("Error: nextResolution(): no such resolution...try calling nextResolution() method.");
        }
    }

    private void validateTileRange(int tileX, int tileY)
    {
        // Tile indices must be within the current level's tile counts, which include the partial
        // edge tile.
        if( tileX < 0 || tileX >= tileCounts[currentLevel].width ||
            tileY < 0 || tileY >= tileCounts[currentLevel].height )
        {
            throw new RuntimeException("IVURenderedImageSlicerDicer: validateResolutionTileRange() tile range("
                                       + tileX + "," + tileY + ") is out of range.");
        }
    }
}
