/*
 * Stores named properties and returns them as raw strings or as boolean, float, int, long or
 * string values; the typed reads can fail with PropertyException, and listeners can watch all
 * properties or a single name.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.listener.PropertyListener;

import java.util.Enumeration;

public interface PropertyController {
   void addListener(PropertyListener listener);

   void addListener(String name, PropertyListener listener);

   boolean getBooleanProperty(String name) throws PropertyException;

   float getFloatProperty(String name) throws PropertyException;

   int getIntProperty(String name) throws PropertyException;

   long getLongProperty(String name) throws PropertyException;

   /**
    * Declares no exception, unlike the typed getters around it.
    */
   String getProperty(String name);

   Enumeration getPropertyNames(String prefix);

   String getStringProperty(String name) throws PropertyException;

   String getStringProperty(String name, boolean flag) throws PropertyException;

   void removeProperty(String name);

   boolean removeListener(PropertyListener listener);

   boolean removeListener(String name, PropertyListener listener);

   void setProperty(String name, Object value);

   void clearProperties();
}
