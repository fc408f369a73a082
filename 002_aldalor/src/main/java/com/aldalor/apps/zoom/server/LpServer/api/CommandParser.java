/*
 * Turns a command string, its argument Vector, query, MIME type and locale for a server request
 * into an array of protocol commands, or fails with one of three checked exceptions.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;

import java.util.Locale;
import java.util.Vector;

public interface CommandParser {
   ProtocolCommand[] parse(ServerRequest request, String command, Vector arguments, String query, String mimeType, Locale locale) throws BadParamException, ParameterException, ConversionException;
}
