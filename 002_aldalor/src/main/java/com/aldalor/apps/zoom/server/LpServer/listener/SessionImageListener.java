package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.ImageHolder;
import com.aldalor.apps.zoom.server.LpServer.api.ImageSessionHolder;

import java.util.EventListener;

/**
 * Session image start and end arrive as ImageHolder; a user set arrives as ImageSessionHolder.
 */
public abstract interface SessionImageListener extends EventListener
{
  public abstract void fireSessionImageEnded(ImageHolder symbol);

  public abstract void fireSessionImageStarted(ImageHolder symbol);

  public abstract void fireSessionImageUserSet(ImageSessionHolder symbolSet);
}
