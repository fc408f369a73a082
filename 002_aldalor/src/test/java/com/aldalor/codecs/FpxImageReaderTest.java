/*
 * Builds a two-level FlashPix file in memory with FpxFileBuilder from a 192x64 gradient, writes it
 * to a temporary file, and reads it back through CodecRegistry. The full level mixes a JPEG tile,
 * a single-colour tile and a raw tile. The test checks the level sizes, the shared JPEG table,
 * per-tile table use and colours, and then compares decoded pixels against the source image with a
 * tolerance for JPEG.
 */
package com.aldalor.codecs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldalor.stream.CachedStream;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FpxImageReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Red rises with x, green rises with y, and blue stays at 128; for a 192x64 image, pixel 30,40
     * gets red 30*255/192 = 39 and green 40*255/64 = 159.
     */
    static BufferedImage gradient(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 128);
            }
        }
        return image;
    }

    /**
     * The expected and actual channels may each differ by at most the tolerance; the raster's
     * bands are read as red, green, blue.
     */
    static void assertClose(int expectedRgb, Raster raster, int x, int y, int tolerance) {
        int[] p = raster.getPixel(x, y, (int[]) null);
        Color e = new Color(expectedRgb);
        String msg = "pixel " + x + "," + y + ": " + e + " vs " + p[0] + "," + p[1] + "," + p[2];
        assertTrue(msg, Math.abs(e.getRed() - p[0]) <= tolerance && Math.abs(e.getGreen() - p[1]) <= tolerance
                && Math.abs(e.getBlue() - p[2]) <= tolerance);
    }

    /** Two levels; the full one has a JPEG, a single-colour and a raw tile. */
    @Test
    public void readsLevelsTablesTilesAndProperties() throws Exception {
        BufferedImage image = gradient(192, 64);
        // The middle 64x64 tile is filled with one colour, so the 'S' tile stores exactly that
        // colour.
        for (int x = 64; x < 128; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0xee1980);
            }
        }
        // A single pixel in the third tile, stored raw, shows whether raw data keeps exact values.
        image.setRGB(150, 10, 0xee1980);
        File file = tmp.newFile("test.fpx");
        // JSR makes tile 0 a JPEG tile, tile 1 a single-colour tile and tile 2 a raw tile.
        Files.write(file.toPath(), FpxFileBuilder.build(image, 2, "JSR"));

        FpxImageReader reader = (FpxImageReader) CodecRegistry.createReader(file.getPath(), new CachedStream(file), null);
        assertEquals(2, reader.getNumImages());
        assertEquals(192, reader.getImageWidth());
        assertEquals(64, reader.getImageHeight());
        // Level 0 is the half-size level: (192+1)/2 = 96.
        assertEquals(96, reader.readImageAt(0, 0).getWidth());
        assertEquals(1, reader.getNumTables());
        assertArrayEquals(reader.getCompressionTableBytes(0), reader.getStreamBytes(FpxFileBuilder.TABLE_1));
        // The LEVELS property reads back as 2, the level count passed to build.
        assertEquals(2, reader.getStreamLength(FpxFileBuilder.LEVELS));

        AbstractTileSource full = (AbstractTileSource) reader.readImageAt(0, 1);
        assertEquals(3, full.getNumXTiles());
        // The JPEG tile uses table 0, and the single-colour tile uses none, reported as -1.
        assertEquals(0, full.getTableIndex(0, 0));
        assertEquals(-1, full.getTableIndex(1, 0));
        assertEquals(new Color(0xee1980), full.getTileColor(1, 0));
        Raster data = full.getData();
        // JPEG pixels are allowed an error of 8, while the single-colour and raw tiles must match
        // exactly.
        assertClose(image.getRGB(30, 40), data, 30, 40, 8);
        assertClose(0xee1980, data, 100, 20, 0);
        // raw tiles are sRGB, drawn unchanged
        assertClose(0xee1980, data, 150, 10, 0);
        assertClose(image.getRGB(170, 50), data, 170, 50, 0);
        // Pixel 50,10 at level 0 samples the single-colour region, but it comes from a JPEG tile,
        // so tolerance 8 applies.
        assertClose(0xee1980, reader.readImageAt(0, 0).getData(), 50, 10, 8);
    }
}
