/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageDecoder, the JPEG codec of old JDKs that no registry serves
 * (see README.md), over javax.imageio. It decodes full streams, tables-only streams (they give their tables and
 * no image) and abbreviated streams (no tables of their own) with the tables of a given param. Images come back
 * as TYPE_INT_RGB.
 */
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGHuffmanTable;
import javax.imageio.plugins.jpeg.JPEGImageReadParam;
import javax.imageio.plugins.jpeg.JPEGQTable;
import javax.imageio.stream.MemoryCacheImageInputStream;
import org.w3c.dom.NodeList;

public class JPEGImageDecoder {
    private final InputStream input;
    private JPEGDecodeParam param;

    JPEGImageDecoder(InputStream input, JPEGDecodeParam param) {
        this.input = input;
        this.param = param;
    }

    public JPEGDecodeParam getJPEGDecodeParam() {
        return param;
    }

    /** The decoded samples without colour conversion; null for a tables-only stream. */
    public Raster decodeAsRaster() throws IOException, ImageFormatException {
        return (Raster) decode(true);
    }

    public BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException {
        BufferedImage image = (BufferedImage) decode(false);
        if (image == null || image.getType() == BufferedImage.TYPE_INT_RGB) {
            return image;
        }
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return rgb;
    }

    private Object decode(boolean raster) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
        try {
            byte[] bytes = input.readAllBytes();
            reader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(bytes)));
            JPEGImageReadParam readParam = new JPEGImageReadParam();
            if (param != null) {
                int n = count(param.qTables);
                int h = Math.min(count(param.dcTables), count(param.acTables));
                readParam.setDecodeTables(java.util.Arrays.copyOf(param.qTables, n),
                        java.util.Arrays.copyOf(param.dcTables, h), java.util.Arrays.copyOf(param.acTables, h));
            }
            IIOMetadata tables;
            Object result = null;
            if (!hasScan(bytes)) {
                tables = reader.getStreamMetadata();
            } else {
                result = raster ? reader.readRaster(0, readParam) : reader.read(0, readParam);
                tables = reader.getImageMetadata(0);
            }
            readTables(tables);
            return result;
        } catch (IIOException e) {
            throw new ImageFormatException(e.getMessage());
        } finally {
            reader.dispose();
        }
    }

    /** Takes the tables the stream itself carries into the param, keeping the given ones it does not replace. */
    private void readTables(IIOMetadata metadata) {
        if (metadata == null) {
            return;
        }
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(metadata.getNativeMetadataFormatName());
        JPEGDecodeParam found = param != null ? new JPEGDecodeParam(param) : new JPEGDecodeParam(0);
        NodeList nodes = root.getElementsByTagName("dqtable");
        for (int i = 0; i < nodes.getLength(); i++) {
            IIOMetadataNode node = (IIOMetadataNode) nodes.item(i);
            found.qTables[Integer.parseInt(node.getAttribute("qtableId"))] = (JPEGQTable) node.getUserObject();
        }
        nodes = root.getElementsByTagName("dhtable");
        for (int i = 0; i < nodes.getLength(); i++) {
            IIOMetadataNode node = (IIOMetadataNode) nodes.item(i);
            JPEGHuffmanTable[] tables = "0".equals(node.getAttribute("class")) ? found.dcTables : found.acTables;
            tables[Integer.parseInt(node.getAttribute("htableId"))] = (JPEGHuffmanTable) node.getUserObject();
        }
        nodes = root.getElementsByTagName("componentSpec");
        if (nodes.getLength() > 0) {
            found.numComponents = nodes.getLength();
            for (int i = 0; i < nodes.getLength(); i++) {
                found.qMap[i] = Integer.parseInt(((IIOMetadataNode) nodes.item(i)).getAttribute("QtableSelector"));
            }
        }
        nodes = root.getElementsByTagName("scanComponentSpec");
        for (int i = 0; i < nodes.getLength() && i < 4; i++) {
            IIOMetadataNode node = (IIOMetadataNode) nodes.item(i);
            found.dcMap[i] = Integer.parseInt(node.getAttribute("dcHuffTable"));
            found.acMap[i] = Integer.parseInt(node.getAttribute("acHuffTable"));
        }
        param = found;
    }

    /** Whether the marker segments after SOI reach a scan (SOS) before EOI; a tables-only stream has none. */
    private static boolean hasScan(byte[] b) {
        int i = 2;
        while (i + 3 < b.length) {
            int marker = b[i + 1] & 0xff;
            if (b[i] != (byte) 0xff || marker == 0xff) {
                i++;
            } else if (marker == 0xda || marker == 0xd9) {
                return marker == 0xda;
            } else {
                i += 2 + ((b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff));
            }
        }
        return false;
    }

    /** The number of tables set, from table 0 up to the first unset one. */
    static int count(Object[] tables) {
        int n = 0;
        while (n < tables.length && tables[n] != null) {
            n++;
        }
        return n;
    }
}
