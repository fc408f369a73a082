package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.api.ImageHolder;
import com.aldalor.apps.zoom.server.LpServer.api.ImageSessionHolder;

import java.util.EventListener;

/**
 * Single symbols arrive as ImageHolder; a whole set change arrives as ImageSessionHolder.
 */
public abstract interface SessionImageListener extends EventListener
{
  public abstract void symbolRemoved(ImageHolder symbol);

  public abstract void symbolChanged(ImageHolder symbol);

  public abstract void symbolSetChanged(ImageSessionHolder symbolSet);
}
