package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exception.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exception.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exception.ParameterException;
import com.aldalor.apps.zoom.server.LpServer.listener.ProtocolListener;

import java.util.Locale;

/**
 * A protocol listener whose values are set per locale.
 */
public interface LocalizedResource extends ProtocolListener {
   void setLocale(Locale locale) throws BadParamException;

   /**
    * Setting a name or value can fail on the parameter itself, on its conversion, or as a bad
    * parameter, each with its own exception.
    */
   void setName(String name, Locale locale) throws BadParamException, ParameterException, ConversionException;

   /**
    * The same name may take different values under different locales, since the locale is passed
    * with each call.
    */
   void setValue(String name, String value, Locale locale) throws BadParamException, ParameterException, ConversionException;
}
