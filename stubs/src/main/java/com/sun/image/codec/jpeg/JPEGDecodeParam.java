/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGDecodeParam, the JPEG codec of old JDKs that no registry serves
 * (see README.md): the quantization and Huffman tables of a JPEG stream (up to 4 of each) and which table each
 * component uses, with only the members the project calls.
 */
package com.sun.image.codec.jpeg;

import javax.imageio.plugins.jpeg.JPEGHuffmanTable;
import javax.imageio.plugins.jpeg.JPEGQTable;

public class JPEGDecodeParam {
    JPEGQTable[] qTables = new JPEGQTable[4];
    JPEGHuffmanTable[] dcTables = new JPEGHuffmanTable[4];
    JPEGHuffmanTable[] acTables = new JPEGHuffmanTable[4];
    // Luminance takes table 0, the chrominance components table 1.
    int[] qMap = {0, 1, 1, 1};
    int[] dcMap = {0, 1, 1, 1};
    int[] acMap = {0, 1, 1, 1};
    int numComponents;

    JPEGDecodeParam(int numComponents) {
        this.numComponents = numComponents;
    }

    JPEGDecodeParam(JPEGDecodeParam source) {
        qTables = source.qTables.clone();
        dcTables = source.dcTables.clone();
        acTables = source.acTables.clone();
        qMap = source.qMap.clone();
        dcMap = source.dcMap.clone();
        acMap = source.acMap.clone();
        numComponents = source.numComponents;
    }

    public int getNumComponents() {
        return numComponents;
    }

    public JPEGQTable getQTable(int tableNum) {
        return qTables[tableNum];
    }

    public JPEGHuffmanTable getDCHuffmanTable(int tableNum) {
        return dcTables[tableNum];
    }

    public JPEGHuffmanTable getACHuffmanTable(int tableNum) {
        return acTables[tableNum];
    }

    public int getACHuffmanComponentMapping(int component) {
        return acMap[component];
    }
}
