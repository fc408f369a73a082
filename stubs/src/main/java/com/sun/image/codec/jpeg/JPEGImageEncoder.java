/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder, the JPEG codec of old JDKs that no registry serves
 * (see README.md), over javax.imageio. With image and table info valid it writes a full JPEG stream; with only
 * table info valid a tables-only stream (SOI, DQT, DHT, EOI); with only image info valid an abbreviated image
 * (no DQT/DHT), to be decoded with the tables of the same param.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGHuffmanTable;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Encodes a BufferedImage as JPEG through the javax.imageio writer, putting the param's
 * quantization and Huffman tables and their per-component selectors into the image metadata.
 * Unlike the JDK's JPEGImageEncoder, which is an interface that also offers getJPEGEncodeParam,
 * setJPEGEncodeParam and encode(Raster), this stub is a class with a package-private constructor
 * and encode(BufferedImage) as its only public method.
 */
public class JPEGImageEncoder {
    private final OutputStream output;
    private final JPEGEncodeParam param;

    JPEGImageEncoder(OutputStream output, JPEGEncodeParam param) {
        this.output = output;
        this.param = param;
    }

    public void encode(BufferedImage image) throws IOException, ImageFormatException {
        JPEGEncodeParam p = param != null ? param : JPEGCodec.getDefaultJPEGEncodeParam(image);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageOutputStream out = new MemoryCacheImageOutputStream(output);
        try {
            writer.setOutput(out);
            JPEGImageWriteParam writeParam = new JPEGImageWriteParam(null);
            // Made before the tables are set in writeParam, so that it has DQT and DHT nodes to fill.
            IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), writeParam);
            int h = Math.min(JPEGImageDecoder.count(p.dcTables), JPEGImageDecoder.count(p.acTables));
            writeParam.setEncodeTables(Arrays.copyOf(p.qTables, JPEGImageDecoder.count(p.qTables)),
                    Arrays.copyOf(p.dcTables, h), Arrays.copyOf(p.acTables, h));
            if (!p.imageInfoValid) {
                writer.prepareWriteSequence(writer.getDefaultStreamMetadata(writeParam));
                writer.endWriteSequence();
                return;
            }
            String format = metadata.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
            NodeList nodes = root.getElementsByTagName("dqtable");
            for (int i = 0; i < nodes.getLength(); i++) {
                IIOMetadataNode node = (IIOMetadataNode) nodes.item(i);
                node.setUserObject(p.qTables[Integer.parseInt(node.getAttribute("qtableId"))]);
            }
            nodes = root.getElementsByTagName("dhtable");
            for (int i = 0; i < nodes.getLength(); i++) {
                IIOMetadataNode node = (IIOMetadataNode) nodes.item(i);
                JPEGHuffmanTable[] tables = "0".equals(node.getAttribute("class")) ? p.dcTables : p.acTables;
                node.setUserObject(tables[Integer.parseInt(node.getAttribute("htableId"))]);
            }
            nodes = root.getElementsByTagName("componentSpec");
            for (int i = 0; i < nodes.getLength(); i++) {
                ((IIOMetadataNode) nodes.item(i)).setAttribute("QtableSelector", Integer.toString(p.qMap[i]));
            }
            nodes = root.getElementsByTagName("scanComponentSpec");
            for (int i = 0; i < nodes.getLength(); i++) {
                ((IIOMetadataNode) nodes.item(i)).setAttribute("dcHuffTable", Integer.toString(p.dcMap[i]));
                ((IIOMetadataNode) nodes.item(i)).setAttribute("acHuffTable", Integer.toString(p.acMap[i]));
            }
            if (!p.tableInfoValid) {
                Node markers = root.getElementsByTagName("markerSequence").item(0);
                for (String name : new String[] {"dqt", "dht"}) {
                    NodeList tables = root.getElementsByTagName(name);
                    for (int i = 0; i < tables.getLength(); i++) {
                        markers.removeChild(tables.item(i));
                    }
                }
            }
            metadata.setFromTree(format, root);
            writer.write(null, new IIOImage(image, null, metadata), writeParam);
        } finally {
            out.close();
            writer.dispose();
        }
    }
}
