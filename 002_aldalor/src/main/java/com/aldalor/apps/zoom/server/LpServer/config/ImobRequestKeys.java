/*
 * Holds the literal strings and numbers of the imob request format: a version identifier,
 * seventeen short command codes from 0 to 16, and the short query-parameter names such as "wid",
 * "rgn" and "cmd" that identify each request value.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

public class ImobRequestKeys
{

/**
 * Joins "uvimob" and the value of versionNumber with a comma, so a version change has to be made
 * in both constants.
 */
public static final String uvimobVersion = "uvimob,1.0";
public static final String versionNumber = "1.0";
public static final String imobName = "imob";

/**
 * Each code's value equals its name's suffix; the codes are shorts, so comparing them with an int
 * widens them to int.
 */
public static final short commandCode0 = 0;
public static final short commandCode1 = 1;
public static final short commandCode2 = 2;
public static final short commandCode3 = 3;
public static final short commandCode4 = 4;
public static final short commandCode5 = 5;
public static final short commandCode6 = 6;
public static final short commandCode7 = 7;
public static final short commandCode8 = 8;
public static final short commandCode9 = 9;
public static final short commandCode10 = 10;
public static final short commandCode11 = 11;
public static final short commandCode12 = 12;
public static final short commandCode13 = 13;
public static final short commandCode14 = 14;
public static final short commandCode15 = 15;
public static final short commandCode16 = 16;

// parameter constants
public static final String widthParam = "wid";
public static final String heightParam = "hei";
public static final String initRegionParam = "initrgn";
public static final String regionParam = "rgn";
public static final String pageParam = "page";
public static final String commandParam = "cmd";
public static final String qualityParam = "qlt";
public static final String enablePastMaxZoomParam = "enablePastMaxZoom";
public static final String backgroundParam = "bgc";
public static final String initFrameParam = "initframe";
public static final String frameParam = "frame";
public static final String directionParam = "dir";
public static final String newFrameParam = "newframe";
public static final String newRegionParam = "newrgn";
public static final String zoomFactorParam = "zfactor";
public static final String rotationIncrementParam = "rotinc";
public static final String panPercentParam = "panpct";

}
