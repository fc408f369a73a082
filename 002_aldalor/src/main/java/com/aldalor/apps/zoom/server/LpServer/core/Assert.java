/*
 * Guard checks that throw DebugError when a condition is false or fail is called, but only while
 * the shared static enabled flag is on. The flag starts on. loadDebugSetting turns it off from the
 * MGIServer.Object.Debug property, and setEnabled sets it directly.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;

public class Assert {
	public static final boolean ENABLED = true;
	public static final boolean DISABLED = false;
	
	private static final String MESSAGE = "Assert Error";
    private static boolean enabled = ENABLED;
    
	private static PropertiesManager propertyController;
	
	public static void fail(String message) {
		if (enabled) {
			throw new DebugError("Assert Error: " + message);
		}
	}
	
	public static void assertTrue(boolean value) {
		if (enabled && !value) {
			throw new DebugError(MESSAGE);
		}
	}
	
	public static void assertTrue(boolean value, String message) {
		if (enabled && !value) {
			throw new DebugError("Assert Error: " + message);
		}
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	public static void loadDebugSetting(){
		
		propertyController = ServerGateway.getPropertyController();
		String val = propertyController.getProperty("MGIServer.Object.Debug");
        
        // Only an explicit OFF, in any case, disables checks; a missing or other value leaves the
        // flag unchanged.
        if((val != null) && (val.equalsIgnoreCase("OFF")))
        	 enabled = false;
	}
	
	public static void setEnabled(boolean value) {
		enabled = value;
	}
}
