package com.aldalor.codecs;

import com.aldalor.storage.CompoundFileBuilder;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Test helper: a FlashPix file laid out the way FpxImageReader reads it, one JPEG table shared by all levels.
 * Tiles are 64x64; each full-size tile is JPEG ('J'), single colour ('S', the tile's first pixel) or raw RGB
 * ('R') after the letter at its index in fullKinds; the smaller levels are JPEG.
 */
public class FpxFileBuilder {
    static final int LEVELS = 0x01000000, TABLE_COUNT = 0x03000002, TABLE_1 = 0x03010001;

    public static byte[] build(BufferedImage full, int levels, String fullKinds) throws IOException {
        JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam(full);
        param.setImageInfoValid(false);
        byte[] table = encode(full, param);
        param.setImageInfoValid(true);
        param.setTableInfoValid(false);
        CompoundFileBuilder cfb = new CompoundFileBuilder(false);
        cfb.add("Data Object Store 000001/\u0005Image Contents", contents(levels, table));
        for (int level = levels - 1; level >= 0; level--) {
            int w = full.getWidth(), h = full.getHeight();
            for (int i = level; i < levels - 1; i++) {
                w = (w + 1) / 2;
                h = (h + 1) / 2;
            }
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(full, 0, 0, w, h, null);
            g.dispose();
            int across = (w + 63) / 64, down = (h + 63) / 64;
            ByteBuffer header = le(28 + 36 + across * down * 16);
            header.putInt(32, w).putInt(36, h).putInt(56, 36).putInt(60, 16);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(new byte[28]);
            for (int t = 0; t < across * down; t++) {
                BufferedImage tile = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D tg = tile.createGraphics();
                tg.drawImage(image, -(t % across) * 64, -(t / across) * 64, null);
                tg.dispose();
                char kind = level == levels - 1 && fullKinds != null ? fullKinds.charAt(t) : 'J';
                int type = kind == 'R' ? 0 : kind == 'S' ? 1 : 2;
                int subtype = kind == 'S' ? tile.getRGB(0, 0) & 0xffffff : kind == 'J' ? 1 << 24 : 0;
                byte[] bytes = kind == 'J' ? encode(tile, param) : kind == 'R' ? raw(tile) : new byte[0];
                header.position(28 + 36 + t * 16);
                header.putInt(data.size() - 28).putInt(bytes.length).putInt(type).putInt(subtype);
                data.write(bytes);
            }
            String dir = "Data Object Store 000001/Resolution " + Integer.toString(10000 + level).substring(1);
            cfb.add(dir + "/Subimage 0000 Header", header.array());
            cfb.add(dir + "/Subimage 0000 Data", data.toByteArray());
        }
        return cfb.build();
    }

    private static byte[] contents(int levels, byte[] table) {
        byte[] clsid = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        ByteBuffer b = le(48 + 8 + 3 * 8 + 8 + 8 + 8 + table.length);
        b.putShort((short) 0xfffe).position(8);
        b.put(clsid).putInt(1).put(clsid).putInt(48);
        b.putInt(48, b.capacity() - 48).putInt(52, 3);
        b.putInt(56, LEVELS).putInt(60, 32).putInt(64, TABLE_COUNT).putInt(68, 40).putInt(72, TABLE_1).putInt(76, 48);
        b.putInt(80, 19).putInt(84, levels).putInt(88, 19).putInt(92, 1).putInt(96, 65).putInt(100, table.length);
        b.position(104);
        b.put(table);
        return b.array();
    }

    private static byte[] encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JPEGCodec.createJPEGEncoder(out, param).encode(image);
        return out.toByteArray();
    }

    private static byte[] raw(BufferedImage tile) {
        byte[] rgb = new byte[64 * 64 * 3];
        for (int i = 0; i < 64 * 64; i++) {
            int p = tile.getRGB(i % 64, i / 64);
            rgb[3 * i] = (byte) (p >> 16);
            rgb[3 * i + 1] = (byte) (p >> 8);
            rgb[3 * i + 2] = (byte) p;
        }
        return rgb;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
