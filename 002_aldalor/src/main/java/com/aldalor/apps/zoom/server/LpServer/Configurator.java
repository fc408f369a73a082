/*
 * configure ignores its port argument and only prints a not-implemented notice.
 */
package com.aldalor.apps.zoom.server.LpServer;

public class Configurator {
    public static void configure(int port) {
        System.out.println("Configurator not implemented yet");
    }
}
