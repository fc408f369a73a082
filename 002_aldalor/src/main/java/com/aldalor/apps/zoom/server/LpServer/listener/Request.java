/*
 * Callback contract for handing image requests, locale changes, commands and project lifecycle
 * events to an implementation. loadLayers turns an ImageRequest with a metadata Vector, a handle,
 * a sync count and a locale into ProtocolCommands. It and runCommand may reject input with
 * BadParamException or ParameterException, and applyLocale with BadParamException. The remaining
 * methods are notifications that return nothing.
 */
package com.aldalor.apps.zoom.server.LpServer.listener;

import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;
import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;

import java.util.EventListener;
import java.util.Locale;
import java.util.Vector;

public abstract interface Request extends EventListener
{
  public abstract ProtocolCommand[] loadLayers(ImageRequest request, Vector metadata, String handle, int syncCount, Locale nativeLocale)
    throws BadParamException, ParameterException;

  public abstract void applyLocale(ServerRequest request, Locale nativeLocale)
    throws BadParamException;

  public abstract void setProjectEnabled(RequestContext maxDefinition, boolean state);

  public abstract void projectOpened(RequestContext maxDefinition);

  public abstract void projectClosed(RequestContext maxDefinition);

  public abstract void layersChanged(ImageRequest request);

  public abstract void viewChanged(ServerRequest request);

  public abstract void runCommand(String command, Locale nativeLocale)
    throws BadParamException, ParameterException;
}
