/*
 * Creates option handles and merges a template, given as a String or a BufferedReader, with a
 * Hashtable of values into bytes for a locale, with or without a CommandHandle.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

public interface MergeEngineController {
   CommandHandle createOptions();

   byte[] encode(Locale locale, String template, Hashtable values) throws IOException;

   byte[] encode(Locale locale, String template, Hashtable values, CommandHandle handle) throws IOException;

   byte[] encode(Locale locale, BufferedReader reader, Hashtable values) throws IOException;

   byte[] encode(Locale locale, BufferedReader reader, Hashtable values, CommandHandle handle) throws IOException;
}
