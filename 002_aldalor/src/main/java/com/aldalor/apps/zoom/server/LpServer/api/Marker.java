package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Empty marker interface
 */       
public interface Marker {}
