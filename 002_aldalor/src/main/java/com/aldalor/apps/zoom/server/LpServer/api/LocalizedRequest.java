/*
 * Extends LocalizedResource with a setValue overload that also takes the ImageRequest being set,
 * and it throws the same three checked exceptions.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;

import java.util.Locale;

public interface LocalizedRequest extends LocalizedResource {
   void setValue(String name, String value, Locale locale, ImageRequest image) throws BadParamException, ParameterException, ConversionException;
}
