/*
 * Registry of protocols and their commands and parameters: protocols are added with a
 * LocalizedResource and commands with a CommandParser, and listeners and short-typed options can
 * be set per name; lookups by name throw ProtocolException.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.CommandException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolParameterException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolSendException;
import com.aldalor.apps.zoom.server.LpServer.listener.Request;

public interface ProtocolController {
   String[] getCommandNames(String name) throws ProtocolException;

   String[] getProtocolNames();

   String[] getParameterNames(String name) throws ProtocolException;

   /**
    * The single-type import of the listener-package Request shadows this package's Request, so
    * listeners must be of the imported type.
    */
   void addListener(String name, Request listener) throws ProtocolException;

   boolean removeListener(String name, Request listener) throws ProtocolException;

   /**
    * Declares ProtocolSendException alongside ProtocolException, while addProtocol declares only
    * CommandException.
    */
   void addCommand(String name, String value, CommandParser parser) throws ProtocolException, ProtocolSendException;

   void addProtocol(String name, String value, LocalizedResource resource) throws CommandException;

   void setOption(String name, String value, short option) throws ProtocolException, ProtocolParameterException;
}
