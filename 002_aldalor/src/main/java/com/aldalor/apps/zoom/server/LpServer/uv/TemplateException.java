package com.aldalor.apps.zoom.server.LpServer.uv;

/**
 * This class extends Exception and is used to signal template errors.
 */
public class TemplateException extends Exception {
  /**
   * Constructs a TemplateException object with the given String.
   *
   * @param msg the error message describing the Exception.
   */
  public TemplateException( String msg ) {
    // The message is passed unchanged to Exception.
    super(msg);
  }

}
