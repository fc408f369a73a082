/*
 * Key/value pair sent to property listeners, with no setters. PropertiesManager.setProperty fills
 * in the key's previous value, not the new one.
 */
package com.aldalor.apps.zoom.server.LpServer.properties;

import com.aldalor.apps.zoom.server.LpServer.api.NamedValue;

public class PropertyChange implements NamedValue
{

	private String key;
	private Object value;

	public PropertyChange(String key,Object value)
	{
	this.key = key;
	this.value = value;
	}
	public String getName()
	{
		return this.key;
	}
	
	public Object getValue()
	{
		return this.value;
	}
	
}
