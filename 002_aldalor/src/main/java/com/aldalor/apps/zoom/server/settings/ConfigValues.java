/*
 * Shared string constants for configuration values; User.toString writes the Enabled attribute as
 * YES or NO using these.
 */
package com.aldalor.apps.zoom.server.settings;

/**
	* ConfigValues.java
	*/
public class ConfigValues {

public final static String EXTENSION_CLASS_NAME=
		"com.aldalor.apps.zoom.server.LpServer.Access.Extension";
		
	public static final String PATH_SEPARATOR = "/";
	public static final String ON="ON";
	public static final String OFF="OFF";
	public static final String YES="YES";
	public static final String NO="NO";
	public static final String IMAGE="IMAGE";
	public static final String WATERMARK="WATERMARK";
	public static final String OVERLAY="OVERLAY";
	public static final String ERROR="ERROR";
	public static final String HIDDEN="HIDDEN";

}
