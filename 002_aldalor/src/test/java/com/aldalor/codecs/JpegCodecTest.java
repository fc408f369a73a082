/*
 * Checks two JPEG paths. A file written by ImageIO must load at full size through the zoom
 * server's ImageLoader. JpegRasterEncoder must honour the quality set in JpegWriteOptions, judged
 * by pixel error at 0.95 and by output size at 0.1.
 */
package com.aldalor.codecs;

import static com.aldalor.codecs.FpxImageReaderTest.assertClose;
import static com.aldalor.codecs.FpxImageReaderTest.gradient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldalor.apps.zoom.server.LpServer.Module.ImageLoader;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JpegCodecTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BufferedImage image = gradient(80, 50);

    /** A watermark source: the image loader opens it through the registry, and it decodes whole. */
    @Test
    public void readsJpegAsWatermarkSource() throws Exception {
        File file = tmp.newFile("mark.jpg");
        ImageIO.write(image, "jpeg", file);
        RenderedImage decoded = new ImageLoader().getImage(file.getPath()).toRenderedImage();
        assertEquals(80, decoded.getWidth());
        assertClose(image.getRGB(40, 25), decoded.getData(), 40, 25, 10);
    }

    private byte[] encode(float quality) throws Exception {
        JpegWriteOptions options = new JpegWriteOptions();
        options.setQuality(quality);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JpegRasterEncoder(out, options).write(image);
        return out.toByteArray();
    }

    @Test
    public void encodesRasterAtTheQualityGiven() throws Exception {
        byte[] good = encode(0.95f);
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(good));
        // At quality 0.95, a pixel near the right edge must stay within 6 of the source.
        assertClose(image.getRGB(70, 5), decoded.getRaster(), 70, 5, 6);
        // The 0.1 encoding must be under two thirds of the 0.95 size, since len*3 < good*2. For
        // example, a 3000-byte good file allows at most 1999 bytes.
        assertTrue(encode(0.1f).length * 3 < good.length * 2);
    }
}
