/*
 * Event whose source is always the PropertiesManager firing it.
 */
package com.aldalor.apps.zoom.server.LpServer.properties;

import com.aldalor.apps.zoom.server.LpServer.api.Marker;

import java.util.EventObject;

public class PropertiesEvent extends EventObject implements Marker
{
	public PropertiesEvent(PropertiesManager source)
	{
		super(source);
	}
}
