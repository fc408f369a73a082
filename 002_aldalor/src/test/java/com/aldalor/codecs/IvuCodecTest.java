/*
 * Checks a tiled, multi-resolution image format end to end. A 130x40 gradient is written through
 * JpegWriter with an IVUEncodeParam into a temporary file, then opened through CodecRegistry as an
 * IvuImageReader, and its pixels are compared within a margin. One test edits tiles of a written
 * file through IVUEncoderSpi before reading it back. Another drives SimpleStreamStorage directly
 * over a FileStream. The image field and the temporary folder are shared by the helpers and the
 * assertions.
 */
package com.aldalor.codecs;

import static com.aldalor.codecs.FpxImageReaderTest.assertClose;
import static com.aldalor.codecs.FpxImageReaderTest.gradient;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.aldalor.ivu.IVUImage;
import com.aldalor.ivu.SimpleStreamStorage;
import com.aldalor.stream.CachedStream;
import com.aldalor.stream.FileStream;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IvuCodecTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built once per test instance: write encodes it and the assertions compare decoded pixels
     * against it, so its size fixes the level sizes checked below.
     */
    private final BufferedImage image = gradient(130, 40);

    /** storage null keeps the default ("IVU."). */
    private File write(String storage) throws Exception {
        IVUEncodeParam param = new IVUEncodeParam();
        if (storage != null) {
            param.setStorageOrganization(storage);
        }
        File file = tmp.newFile();
        new JpegWriter(new FileOutputStream(file), param).write(image);
        return file;
    }

    private IvuImageReader read(File file) throws Exception {
        // The registry gets the file's path with ".ivu" appended, while the bytes come from the
        // file itself; the cast fails the test if any other reader type comes back.
        return (IvuImageReader) CodecRegistry.createReader(file.getPath() + ".ivu", new CachedStream(file), null);
    }

    /**
     * Written under one locale, read under another, in both storages. 130x40 needs more chunks than the
     * "IVU." index is first made for.
     */
    @Test
    public void writesAndReadsBackInBothStorages() throws Exception {
        // The default locale is JVM-wide, so the finally block restores it even when an assertion
        // fails; otherwise later tests would inherit whichever locale was set last.
        Locale locale = Locale.getDefault();
        try {
            for (String storage : new String[] {"IVU~", null}) {
                // The French locale writes decimals with a comma and the US one with a point, so a
                // file that depended on the default locale for numbers would be read under other
                // rules than it was written with.
                Locale.setDefault(Locale.FRANCE);
                File file = write(storage);
                Locale.setDefault(Locale.US);
                // The first four bytes name the storage, and a null storage must give the default
                // "IVU.".
                assertEquals(storage == null ? "IVU." : storage, new String(Files.readAllBytes(file.toPath()), 0, 4));
                IvuImageReader reader = read(file);
                // There are three levels. readImageAt's second argument counts from the smallest,
                // 0, up to the full size, 2, and each level halves with rounding up: 130/2 = 65,
                // and 65/2 = 32.5 gives the width 33 checked below.
                assertEquals(3, reader.getNumImages());
                assertEquals(3, reader.getNumTables());
                assertEquals(130, reader.readImageAt(0, 2).getWidth());
                assertEquals(20, reader.readImageAt(0, 1).getHeight());
                assertEquals(33, reader.readImageAt(0, 0).getWidth());
                Raster full = reader.readImageAt(0, 2).getData();
                assertClose(image.getRGB(10, 10), full, 10, 10, 10);
                assertClose(image.getRGB(120, 35), full, 120, 35, 10);
                // Level 0 is a quarter of the full size, so full pixel (64, 20) lands at (16, 5);
                // the margin is wider here, 12 against 10.
                assertClose(image.getRGB(64, 20), reader.readImageAt(0, 0).getData(), 16, 5, 12);
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void editsTilesInPlace() throws Exception {
        File file = write(null);
        // The edits are checked only by reading the same file again, with no save or close call,
        // so they must reach the file as they are made.
        IVUImage edit = new IVUEncoderSpi().createFileSource(file);
        BufferedImage tile = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // Every row is the same: column c gets 0x3060c0 + c. Since 0xc0 + 63 = 0xff, the blue byte
        // never carries into green.
        for (int i = 0; i < 64 * 64; i++) {
            tile.setRGB(i % 64, i / 64, 0x3060c0 + i % 64);
        }
        // The assertions place this tile at x 64..127 of the full level 2: full pixel (69, 30)
        // must read back as tile column 5, that is 0x3060c0 + 5.
        edit.setTile(2, 1, 0, tile);
        // The next tile column, from x 128, covers only the last two columns of the 130-wide
        // image; pixel (129, 39) must match exactly, with a margin of 0.
        edit.setSolidColorTile(2, 2, 0, new Color(0x10e020));

        IvuImageReader reader = read(file);
        // A file written with the defaults reads back with 3 tables in the first test; after the
        // two edits it must have 4.
        assertEquals(4, reader.getNumTables());
        Raster full = reader.readImageAt(0, 2).getData();
        assertClose(0x3060c0 + 5, full, 69, 30, 8);
        assertClose(0x10e020, full, 129, 39, 0);
        // A tile left untouched must still hold the original gradient.
        assertClose(image.getRGB(10, 10), full, 10, 10, 10);
    }

    /** "IVU~": streams rewritten longer and shorter, and new ones, all read back after a reopen. */
    @Test(timeout = 5000)
    public void simpleStorageKeepsEveryStreamAfterRewrites() throws Exception {
        // Each run holds key and length pairs, written in order. Run one rewrites key 1 from 2000
        // bytes down to 100. Run two grows key 1 from 1000 to 2000 and then shrinks it to 300. The
        // other keys are new streams of several sizes.
        int[][] runs = {{1, 2000, 2, 10, 1, 100, 3, 500, 4, 700, 5, 3000}, {1, 1000, 2, 10, 1, 2000, 1, 300, 3, 50}};
        for (int[] run : runs) {
            File file = tmp.newFile();
            FileStream fs = new FileStream(file);
            fs.write("IVU~".getBytes());
            SimpleStreamStorage storage = new SimpleStreamStorage(fs, 4);
            Map<Integer, byte[]> expected = new HashMap<>();
            for (int i = 0; i < run.length; i += 2) {
                byte[] b = new byte[run[i + 1]];
                for (int j = 0; j < b.length; j++) {
                    // The fill depends on the pair's index, so each rewrite of a key has different
                    // bytes: index 0 gives j, and index 4 gives 124 + j. A reader that returns an
                    // older version therefore fails.
                    b[j] = (byte) (i * 31 + j);
                }
                OutputStream out = storage.openOutput(run[i]);
                out.write(b);
                out.close();
                // Later writes replace earlier ones in the map, so only the last contents of each
                // key are expected.
                expected.put(run[i], b);
            }
            // The first FileStream is closed and a new storage is built over a fresh one, so the
            // reads rely only on what reached the file.
            fs.close();
            FileStream reopened = new FileStream(file);
            SimpleStreamStorage read = new SimpleStreamStorage(reopened, 4);
            for (Map.Entry<Integer, byte[]> e : expected.entrySet()) {
                assertArrayEquals("key " + e.getKey(), e.getValue(), read.openInput(e.getKey()).readAllBytes());
            }
            reopened.close();
        }
    }
}
