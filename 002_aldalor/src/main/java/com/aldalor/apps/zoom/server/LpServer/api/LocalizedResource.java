/*
 * A Request that accepts a locale, a name and name-value pairs, each resolved against a Locale;
 * parsing failures surface as BadParamException, ParameterException or ConversionException.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;
import com.aldalor.apps.zoom.server.LpServer.listener.Request;

import java.util.Locale;

/**
 * Request here is the listener-package type imported above, which shadows this package's own
 * Request.
 */
public interface LocalizedResource extends Request {
   void setLocale(Locale locale) throws BadParamException;

   void setName(String name, Locale locale) throws BadParamException, ParameterException, ConversionException;

   void setValue(String name, String value, Locale locale) throws BadParamException, ParameterException, ConversionException;
}
