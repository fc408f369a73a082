/*
 * Holds constants for the uv command set: a tag joined to its version, short command codes 0 to
 * 11, and upper-case parameter keys such as WID, HEI, RECT and ZFACTOR.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

public class UvCommands {
    public static final String uvTag = "uv,1.0";
    public static final String uvVersion = "1.0";
    public static final String fifTagUv = "fif";
    /**
     * The codes are shorts, so comparing one with an int widens it. No constant is defined for 3,
     * which leaves a gap between uvCmd2 and uvCmd4.
     */
    public static final short uvCmd0 = 0;
    public static final short uvCmd1 = 1;
    public static final short uvCmd2 = 2;
    public static final short uvCmd4 = 4;
    public static final short uvCmd5 = 5;
    public static final short uvCmd6 = 6;
    public static final short uvCmd7 = 7;
    public static final short uvCmd8 = 8;
    public static final short uvCmd9 = 9;
    public static final short uvCmd10 = 10;
    public static final short uvCmd11 = 11;
    /**
     * All keys are upper-case, so a case-sensitive lookup with lower-case parameter names won't
     * find them.
     */
    public static final String keyWid = "WID";
    public static final String keyHei = "HEI";
    public static final String keyInit = "INIT";
    public static final String keyRect = "RECT";
    public static final String keyPage = "PAGE";
    public static final String keyCmd = "CMD";
    public static final String keyQlt = "QLT";
    public static final String keyEnablePastMaxZoom = "ENABLEPASTMAXZOOM";
    public static final String keyBgc = "BGC";
    public static final String keyZFactor = "ZFACTOR";
}
