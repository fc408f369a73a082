package com.aldalor.apps.zoom.server.LpServer.Module;

/**
 * class CommunicationException
 *
 *  Indicates a problem with starting or stopping communication.  
 *
 */

public class CommunicationException extends ModuleException {

  static final String messagePrefix="Communication Exception";

  /** Constructor to create a new CommunicationException, with no specific message.
   */
  public CommunicationException() {
    // The message is always prefixed, for example "Communication Exception: details".
    super(messagePrefix);
  }

  /** A constructor to create a new CommunicationException with the specified notes
   */
  public CommunicationException(String misc) {
    super(messagePrefix+": "+misc);
  }
}
