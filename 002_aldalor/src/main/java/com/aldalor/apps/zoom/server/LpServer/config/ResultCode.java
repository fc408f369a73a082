/*
 * Three-way int results: 1 ok, 0 none, -1 error.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

public class ResultCode {
    public static final int resultOk = 1;
    public static final int resultNone = 0;
    public static final int resultError = -1;
}
