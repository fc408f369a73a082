package com.aldalor.apps.zoom.server.LpServer.listener;

import java.util.EventListener;

/**
 * Marker interface for server listeners.
 */
public abstract interface ServerListener extends EventListener
{
}
