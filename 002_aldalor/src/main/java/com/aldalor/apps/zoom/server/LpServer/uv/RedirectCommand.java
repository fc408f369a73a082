package com.aldalor.apps.zoom.server.LpServer.uv;

import com.aldalor.apps.zoom.server.LpServer.api.Configurable;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;

/**
 * Special ProtocolCommand implementation to generate redirect responses.
 */
public class RedirectCommand implements ProtocolCommand {
  private String location;

  /**
   * Constructs a RedirectCommand object for the specified URL string.
   *
   * @param url the fully-qualified URL to the redirect destination.
   */
  public RedirectCommand( String url ) {
    // The URL is written to the Location header unchanged.
    location = url;
  }

  /**
   * Returns the command type 0.
   *
   * @return 0
   */
  public int getCommandType() {
    return 0;
  }

  /**
   * Always returns "text/html" to describe the entity body which is ignored.
   *
   * @return "text/html".
   */
  public String getMimeType() {
    return "text/html";
  }

  /**
   * Sets the 302 redirection status code and the Location header on the response.
   *
   * @param request the request whose response is redirected.
   * @return null - the redirect status code does not have an entity body.
   */
  public byte[] implement( Request request ) {
    ServerRequest response = request.getResponse().getStateView();
    Configurable attributes = response.getOutputInfo();

    // Status and header go on the response view, and the method returns no body, so getMimeType
    // has nothing to describe.
    response.setStatus(302);
    attributes.setNameAndValue("Location", location);
    return null;
  }

  /**
   * The protocol to which the command is specific.
   */
  public String getProtocolName() {
    return "uv,1.0";
  }

  /**
   * This command has no hash key.
   *
   * @return null.
   */
  public String hashKey() {
    // A null hash key is returned because this command has no hash key.
    return null;
  }
}
