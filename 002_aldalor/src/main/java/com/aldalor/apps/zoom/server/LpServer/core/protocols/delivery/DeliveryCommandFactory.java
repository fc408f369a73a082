package com.aldalor.apps.zoom.server.LpServer.core.protocols.delivery;

import com.aldalor.apps.zoom.server.LpServer.api.CommandParser;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;

import java.util.Locale;
import java.util.Vector;

/**
 * CommandParser for the "delivery" protocol. Resolves the "retrieve" command to a FileRetrieveCommand object.
 */
public class DeliveryCommandFactory implements CommandParser {

  /**
   * Parses the request command and instantiates the matching ProtocolCommand object.
   *
   * @param key the command name, compared in upper case.
   * @throws BadParamException if the command is unknown.
   */
  public ProtocolCommand[] parse(ServerRequest renderPolicy, String key, Vector attributes, String tok, String holdId, Locale locale)
          throws BadParamException {
    // Matching ignores case, so "retrieve" and "Retrieve" both select FileRetrieveCommand.
    key = key.toUpperCase();
    if (key.equals("RETRIEVE")) {
      return new ProtocolCommand[]{new FileRetrieveCommand()};
    }
    // Any other name is thrown as a localized BadParamException whose parameter is the upper-cased
    // key.
    throw FileDeliveryProtocol.createException("File.Error.unknownCommand",
            new Object[]{key},
            locale);
  }

}
