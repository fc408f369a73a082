/*
 * Holds the constants for delivery requests: a tag and a version, a RETRIEVE command with its code
 * 100, a zero status, and map keys for the command, the filename, the image data and a table of
 * tags.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

public class DeliveryConstants {
    public static final String deliveryTag = "delivery,1.0";
    public static final String deliveryVersion = "1.0";
    public static final String fifTagDelivery = "fif";
    public static final short statusZero = 0;
    public static final String cmdKey = "CMD";
    public static final short retrieveCode = 100;
    public static final String retrieveCmd = "RETRIEVE";
    public static final String filenameKey = "filename";
    public static final String imageDataKey = "ImageData";
    public static final String deliveryTagsKey = "DeliveryTagsHashtable";
}
