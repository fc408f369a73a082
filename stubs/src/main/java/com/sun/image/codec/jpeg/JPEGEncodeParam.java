/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam, the JPEG codec of old JDKs that no registry serves
 * (see README.md): the tables to encode with, and whether the encoder writes the image (image info), the tables
 * (table info) or both. Only the members the project calls.
 */
package com.sun.image.codec.jpeg;

import javax.imageio.plugins.jpeg.JPEGHuffmanTable;
import javax.imageio.plugins.jpeg.JPEGQTable;

public class JPEGEncodeParam extends JPEGDecodeParam {
    boolean imageInfoValid = true;
    boolean tableInfoValid = true;

    JPEGEncodeParam(int numComponents) {
        super(numComponents);
        dcTables[0] = JPEGHuffmanTable.StdDCLuminance;
        acTables[0] = JPEGHuffmanTable.StdACLuminance;
        dcTables[1] = JPEGHuffmanTable.StdDCChrominance;
        acTables[1] = JPEGHuffmanTable.StdACChrominance;
        setQuality(0.75f, true);
    }

    JPEGEncodeParam(JPEGDecodeParam source) {
        super(source);
    }

    /**
     * Sets tables 0 and 1 to the standard luminance and chrominance tables scaled for the quality (0..1), on
     * the scale of the IJG library (0.75 gives the standard tables halved).
     */
    public void setQuality(float quality, boolean forceBaseline) {
        float scale = quality < 0.5f ? 0.5f / Math.max(quality, 0.01f) : 2f - 2f * Math.min(quality, 1f);
        qTables[0] = JPEGQTable.K1Luminance.getScaledInstance(scale, forceBaseline);
        qTables[1] = JPEGQTable.K2Chrominance.getScaledInstance(scale, forceBaseline);
    }

    public void setImageInfoValid(boolean valid) {
        imageInfoValid = valid;
    }

    public void setTableInfoValid(boolean valid) {
        tableInfoValid = valid;
    }

    public void setQTable(int tableNum, JPEGQTable table) {
        qTables[tableNum] = table;
    }

    public void setDCHuffmanTable(int tableNum, JPEGHuffmanTable table) {
        dcTables[tableNum] = table;
    }

    public void setACHuffmanTable(int tableNum, JPEGHuffmanTable table) {
        acTables[tableNum] = table;
    }

    public void setQTableComponentMapping(int component, int tableNum) {
        qMap[component] = tableNum;
    }

    public void setDCHuffmanComponentMapping(int component, int tableNum) {
        dcMap[component] = tableNum;
    }

    public void setACHuffmanComponentMapping(int component, int tableNum) {
        acMap[component] = tableNum;
    }
}
