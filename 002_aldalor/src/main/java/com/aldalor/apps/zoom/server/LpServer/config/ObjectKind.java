/*
 * Integer codes 0 to 5 for object kinds, from typeNone up to typeAll.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

public class ObjectKind {
    public static final int typeNone = 0;
    public static final int typeTile = 1;
    public static final int typeView = 2;
    public static final int typeSub = 3;
    public static final int typeMask = 4;
    public static final int typeAll = 5;
}
